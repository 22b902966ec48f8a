/*
 * Wraps an integer status and a version string around one TagDetailInfo payload, filled and read
 * through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.TagDetailInfo;

public class TagDetailParentInfo extends BaseData {

    private int status;
    private String version;
    private TagDetailInfo data;

    /**
     * Returns null until setData is called, so callers must check for null before using the
     * payload.
     */
    public TagDetailInfo getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads only BaseData state, so status, version and data get values only through the setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(TagDetailInfo data) {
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
