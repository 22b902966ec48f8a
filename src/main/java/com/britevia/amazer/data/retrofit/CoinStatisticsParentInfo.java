/*
 * Wraps a single CoinStatisticsInfo with region, status and version fields, exposed through plain
 * getters and setters; its Parcel methods pass straight through to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class CoinStatisticsParentInfo extends BaseData {
    /**
     * A single object rather than a list, unlike the other wrapper classes here, so readers get it
     * directly from getData.
     */
    private CoinStatisticsInfo data;
    private String region;
    private int status;
    private String version;

    public CoinStatisticsParentInfo() {

    }

    public CoinStatisticsInfo getData() {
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

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(CoinStatisticsInfo data) {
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
