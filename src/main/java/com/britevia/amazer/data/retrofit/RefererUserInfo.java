/*
 * Describes a user as a hash, a profile image, a username, a full name, an index, an integer coin
 * count, a creation string and a GiftInfo item. Seven of these values go through a Parcel in one
 * fixed order; referer_item is filled only through its setter. SupportersParentInfo holds a list
 * of these.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class RefererUserInfo extends BaseData {
    private String user_hash;
    private String profile_img;
    private String username;
    private String fullname;
    private String user_idx;
    /**
     * A plain int, so it starts at 0 when no value has been set.
     */
    private int coins;
    private String created;
    /**
     * Set and read only through its accessors; readFromParcel and writeToParcel do not touch it.
     */
    private GiftInfo referer_item;


    public int getCoins() {
        return coins;
    }

    public String getCreated() {
        return created;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public GiftInfo getReferer_item() {
        return referer_item;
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

    /**
     * Reads seven values in the order writeToParcel writes them: five strings, the coins int, then
     * created. Because coins sits between strings, moving it in only one of the two methods would
     * shift every later value into the wrong field.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        user_hash = in.readString();
        profile_img = in.readString();
        username = in.readString();
        fullname = in.readString();
        user_idx = in.readString();
        coins = in.readInt();
        created = in.readString();
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setReferer_item(GiftInfo referer_item) {
        this.referer_item = referer_item;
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

    /**
     * Must mirror readFromParcel field for field; adding a field means inserting it at the same
     * spot in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(user_hash);
        dest.writeString(profile_img);
        dest.writeString(username);
        dest.writeString(fullname);
        dest.writeString(user_idx);
        dest.writeInt(coins);
        dest.writeString(created);
    }
}
