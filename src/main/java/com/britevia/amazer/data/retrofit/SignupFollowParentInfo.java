/*
 * Holds a response envelope of an integer status, a version string and a list of
 * SignupFollowRootInfo entries, filled and read through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.SignupFollowRootInfo;

import java.util.ArrayList;

public class SignupFollowParentInfo extends BaseData {

    private int status;
    private String version;
    private ArrayList<SignupFollowRootInfo> data;

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object; it is null until setData is called.
     */
    public ArrayList<SignupFollowRootInfo> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads only BaseData state, so the three fields here come only from their setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(ArrayList<SignupFollowRootInfo> data) {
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
