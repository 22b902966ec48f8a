/*
 * Wraps a list of FeedBattleInfo entries with an int status and a version string, mirroring
 * ActivityParentInfo's layout; its Parcel methods pass straight through to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.FeedBattleInfo;

import java.util.ArrayList;

public class FeedBattleParentInfo extends BaseData {
    /**
     * Null until setData is called, so callers iterating it must check for null first.
     */
    private ArrayList<FeedBattleInfo> data;
    private int status;
    private String version;

    public FeedBattleParentInfo() {

    }

    public ArrayList<FeedBattleInfo> getData() {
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

    public void setData(ArrayList<FeedBattleInfo> data) {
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
