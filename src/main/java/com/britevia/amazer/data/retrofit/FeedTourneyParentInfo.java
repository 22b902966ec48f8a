/*
 * Wraps a list of TourneySelectInfo entries with an int status and a version string, mirroring the
 * other list wrappers; its Parcel methods pass straight through to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.TourneySelectInfo;

import java.util.ArrayList;

public class FeedTourneyParentInfo extends BaseData {
    /**
     * Null until setData is called; status stays 0 and version null until their setters run.
     */
    private ArrayList<TourneySelectInfo> data;
    private int status;
    private String version;

    public FeedTourneyParentInfo() {

    }

    public ArrayList<TourneySelectInfo> getData() {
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

    public void setData(ArrayList<TourneySelectInfo> data) {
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
