/*
 * Wraps one BlockInfo with a version string and an integer status, each held as set and returned
 * unchanged by its getter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class BlockParentInfo extends BaseData{
    private String version;
    /**
     * Null until setData is called, so callers of getData must allow for null; getData returns
     * this same instance, not a copy.
     */
    private BlockInfo data;
    private int status;

    public BlockInfo getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
    }

    public void setData(BlockInfo data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
