/*
 * Holds a count, a type and an updated string for one kind of activity. The type reuses
 * ActivityInfo.activity_type, so these entries map onto the same categories as full activity
 * entries.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class ActivityUnreadInfo extends BaseData {
    private long count;
    /**
     * Null when setType received an unknown or null name.
     */
    private ActivityInfo.activity_type type;
    private String updated;

    public ActivityUnreadInfo() {
    }

    public long getCount() {
        return count;
    }

    public ActivityInfo.activity_type getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setCount(long count) {
        this.count = count;
    }

    // type이 처음보는 타입일때는 null로 넣어줌
    public void setType(String type) {
        try {
            // The lookup is exact and case-sensitive; a null argument throws NullPointerException,
            // which is caught and also leaves type null.
            this.type = ActivityInfo.activity_type.valueOf(type);
        } catch (Exception e) {
            this.type = null;
        }
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
