/*
 * Describes one vote candidate: identity strings such as a hash, index, username, full name and
 * profile image, plus a type, a list of content strings, a vote count and whether it has been
 * voted for. Fields are plain getter/setter pairs. The Parcel methods append these fields after
 * BaseData's state in a fixed order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class VoteUserInfo extends BaseData {
    private ArrayList<String> contents;
    private String fullname;
    private String profile_img;
    private String type;
    private String user_hash;
    private String user_idx;
    private String username;
    private boolean voted;
    private int votes;

    /**
     * Starts contents as an empty list because readFromParcel fills this existing list in place,
     * so contents must be non-null whenever readFromParcel runs.
     */
    public VoteUserInfo() {
        contents = new ArrayList<>();
    }

    public ArrayList<String> getContents() {
        return contents;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getType() {
        return type;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public String getUsername() {
        return username;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isVoted() {
        return voted;
    }

    @Override
    public void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        type = p.readString();
        user_hash = p.readString();
        profile_img = p.readString();
        username = p.readString();
        fullname = p.readString();
        user_idx = p.readString();
        // The boolean travels as an int, 1 for true and 0 for false, so any value other than 1
        // reads back as false.
        voted = p.readInt() == 1;
        votes = p.readInt();
        // readStringList replaces the entries of the list object already held in contents rather
        // than creating a new one, so a list passed to setContents earlier receives the parcel's
        // strings.
        p.readStringList(contents);
    }

    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        p.writeString(type);
        p.writeString(user_hash);
        p.writeString(profile_img);
        p.writeString(username);
        p.writeString(fullname);
        p.writeString(user_idx);
        p.writeInt(voted ? 1 : 0);
        p.writeInt(votes);
        p.writeStringList(contents);
    }
}
