/*
 * Wraps an integer status, a version string and a region string around one SupportersParentInfo
 * payload. That payload holds the supporter list, a last_key value and a GiftInfo user.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class SupportersListParentInfo extends BaseData {

    private int status;
    private String version;
    private String region;
    private SupportersParentInfo data;

    /**
     * Null until setData is called, so callers reaching into the supporter list must check for
     * null first.
     */
    public SupportersParentInfo getData() {
        return data;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only BaseData state comes from the parcel; the four fields here are set through the setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(SupportersParentInfo data) {
        this.data = data;
    }

    public void setRegion(String region) {
        this.region = region;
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
