/*
 * Wraps an integer status and a version string around a single OfficialTagInfo payload, which in
 * turn holds the tag and banner lists.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class OfficialTagParentInfo extends BaseData {

    private int status;
    private String version;
    private OfficialTagInfo data;

    /**
     * Returns null until setData is called, so a caller reaching into tags or banners must check
     * for null first.
     */
    public OfficialTagInfo getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads only what BaseData reads; none of this class's fields come from the parcel.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(OfficialTagInfo data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
