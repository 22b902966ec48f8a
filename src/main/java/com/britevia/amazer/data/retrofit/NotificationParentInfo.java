/*
 * Holds a response envelope of an integer status, a version string and a list of NotificationInfo
 * entries, each read and replaced through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class NotificationParentInfo extends BaseData {

    private int status;
    private String version;
    private ArrayList<NotificationInfo> data;

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes entries
     * changes this object's list; it is null until setData is called.
     */
    public ArrayList<NotificationInfo> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Adds nothing to what BaseData reads, so status, version and data get values only through the
     * setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

    }

    public void setData(ArrayList<NotificationInfo> data) {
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
