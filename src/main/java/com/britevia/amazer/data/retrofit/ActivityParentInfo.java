/*
 * Wraps a list of ActivityInfo entries with an int status and a version string; its Parcel methods
 * pass straight through to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class ActivityParentInfo extends BaseData {
    /**
     * Null until setData is called; no empty list is created by default.
     */
    private ArrayList<ActivityInfo> data;
    private int status;
    private String version;

    public ActivityParentInfo() {
    }

    public ArrayList<ActivityInfo> getData() {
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

    public void setData(ArrayList<ActivityInfo> data) {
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
