/*
 * Pairs a tag string with a long count. Each has a getter and a setter, and both pass through a
 * Parcel as the string and then the long, after the base data.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class SearchTagInfo extends BaseData {

    private String tag;
    private long count;

    public long getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        tag = parcel.readString();
        count = parcel.readLong();
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        dest.writeString(tag);
        dest.writeLong(count);
    }
}
