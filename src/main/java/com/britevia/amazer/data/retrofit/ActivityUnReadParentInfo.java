/*
 * Wraps a list of ActivityUnreadInfo entries with an int status and a version string, using the
 * same layout as the other list wrappers here and passing Parcel work straight through to
 * BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class ActivityUnReadParentInfo extends BaseData {
    /**
     * Null until setData is called; status likewise stays 0 until set.
     */
    private ArrayList<ActivityUnreadInfo> data;
    private int status;
    private String version;

    public ActivityUnReadParentInfo() {
    }

    public ArrayList<ActivityUnreadInfo> getData() {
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

    public void setData(ArrayList<ActivityUnreadInfo> data) {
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
