/*
 * Wraps a list of ChatListInfo messages with a version string and an integer status. getData
 * returns the held list itself, not a copy, so callers that add or remove messages change this
 * object's contents.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class ChatListParentInfo extends BaseData{
    /**
     * Null until setData is called.
     */
    private ArrayList<ChatListInfo> data;
    private String version;
    private int status;

    public ArrayList<ChatListInfo> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
    }

    public void setData(ArrayList<ChatListInfo> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
