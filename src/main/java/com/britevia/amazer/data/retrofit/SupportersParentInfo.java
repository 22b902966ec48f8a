/*
 * Holds a list of RefererUserInfo supporters together with a last_key string and a GiftInfo user.
 * The object is filled and read through plain getters and setters, and it is the payload of
 * SupportersListParentInfo.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class SupportersParentInfo extends BaseData {
    private ArrayList<RefererUserInfo> users;
    private String last_key;
    private GiftInfo user;


    public String getLast_key() {
        return last_key;
    }

    public GiftInfo getUser() {
        return user;
    }

    /**
     * Returns the stored list itself, so caller changes reach this object; it is null until
     * setUsers is called.
     */
    public ArrayList<RefererUserInfo> getUsers() {
        return users;
    }

    /**
     * Reads only BaseData state; users, last_key and user are never taken from the parcel.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setLast_key(String last_key) {
        this.last_key = last_key;
    }

    public void setUser(GiftInfo user) {
        this.user = user;
    }

    public void setUsers(ArrayList<RefererUserInfo> users) {
        this.users = users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
