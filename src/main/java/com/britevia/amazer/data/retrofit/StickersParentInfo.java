/*
 * Wraps a status string and a version string around one FilterGroupInfo payload, filled and read
 * through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class StickersParentInfo extends BaseData {

    /**
     * A String here, as in StickerCategoryParentInfo, rather than the int status used in most
     * other envelopes.
     */
    private String status;
    private String version;
    private FilterGroupInfo data;

    /**
     * Returns null until setData is called.
     */
    public FilterGroupInfo getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads only BaseData state; status, version and data come from the setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(FilterGroupInfo data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { super.writeToParcel(dest, flags); }
}
