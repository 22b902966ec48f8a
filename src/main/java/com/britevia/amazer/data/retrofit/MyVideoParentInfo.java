package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

/**
 * Wraps a response with a status code, version string and a MyVideoInfo payload. Its parcel
 * methods only call BaseData and write none of these fields.
 */
public class MyVideoParentInfo extends BaseData {
    private int status;
    private String version;
    private MyVideoInfo data;

    /**
     * Null until setData or a deserializer assigns it.
     */
    public MyVideoInfo getData() {
        return data;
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

    public void setData(MyVideoInfo data) {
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
