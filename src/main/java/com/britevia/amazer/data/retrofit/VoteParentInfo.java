/*
 * Wraps a VoteInfo payload with response-level fields: a status code, an error string, and name,
 * region and version strings. Each field is reachable through a plain getter and setter, and the
 * Parcel methods defer to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class VoteParentInfo extends BaseData {
    /**
     * The getter returns this same VoteInfo instance, so edits made through it change the wrapped
     * payload.
     */
    private VoteInfo data;
    private String error;
    private String name;
    private String region;
    private int status;
    private String version;

    public VoteInfo getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getName() {
        return name;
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
    public void readFromParcel(Parcel p) {
        super.readFromParcel(p);
    }

    public void setData(VoteInfo data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setName(String name) {
        this.name = name;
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
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
    }
}
