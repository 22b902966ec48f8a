/*
 * Wraps a response that carries a status code, a version string and a list of InAppItemInfo
 * entries. Its parcel methods only pass through to BaseData, so only what BaseData writes goes
 * into the parcel.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class InAppItemParentInfo extends BaseData {
    private int status;
    private String version;
    /**
     * Starts as null until setData or a deserializer fills it, so callers of getData need to
     * handle null.
     */
    private ArrayList<InAppItemInfo> data;

    public ArrayList<InAppItemInfo> getData() {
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

    public void setData(ArrayList<InAppItemInfo> data) {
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
