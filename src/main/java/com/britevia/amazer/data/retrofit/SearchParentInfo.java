/*
 * Holds a response envelope of an integer status, a version string and a list of SearchTagInfo
 * entries, filled and read through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.SearchTagInfo;

import java.util.ArrayList;

public class SearchParentInfo extends BaseData {

    private int status;
    private String version;
    private ArrayList<SearchTagInfo> data;

    /**
     * Returns the stored list itself, so caller changes affect this object; it is null until
     * setData is called.
     */
    public ArrayList<SearchTagInfo> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads only BaseData state; status, version and data are assigned through the setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(ArrayList<SearchTagInfo> data) {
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
