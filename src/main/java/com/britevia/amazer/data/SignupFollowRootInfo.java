/*
 * Groups a curation's idx, title and description with the list of SignupFollowInfo users that
 * belong to it. Like those entries, it adds nothing to a Parcel beyond BaseData, so the curation
 * fields and the list are not carried across one.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class SignupFollowRootInfo extends BaseData {

    /**
     * Held as a String, while SignupFollowInfo holds curation_idx as an int. Convert one of them
     * before comparing the two.
     */
    private String curation_idx;

    private String title;

    private String description;

    private ArrayList<SignupFollowInfo> users;

    public String getCuration_idx() {
        return curation_idx;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<SignupFollowInfo> getUsers() {
        return users;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public void setCuration_idx(String curation_idx) {
        this.curation_idx = curation_idx;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getUsers.
     */
    public void setUsers(ArrayList<SignupFollowInfo> users) {
        this.users = users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
