/*
 * Wraps one BattleItemInfo with a version string and an integer held in statuc. The getters and
 * setters store and return each value unchanged.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;

public class ContentDetailInfo extends BaseData{

    private String version;
    /**
     * Null until setData is called; getData returns the same BattleItemInfo instance, so edits
     * made through it affect this object.
     */
    private BattleItemInfo data;
    private int statuc;

    public BattleItemInfo getData() {
        return data;
    }

    public int getStatuc() {
        return statuc;
    }

    public String getVersion() {
        return version;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
    }

    public void setData(BattleItemInfo data) {
        this.data = data;
    }

    public void setStatuc(int statuc) {
        this.statuc = statuc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
