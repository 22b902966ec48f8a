/*
 * Holds one user entry of a curated follow list: curation idx and sort positions, user idx,
 * nickname, profile image, a follow value kept as text, title, description, country, id and a
 * latest badge. The fields are filled by setters or by Gson, which takes the badge from one of
 * three JSON key spellings. Both parcel methods only delegate to BaseData, so none of these fields
 * is written to or read from a Parcel. The public isFollow flag is separate local state that
 * starts false.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class SignupFollowInfo extends BaseData {

    /**
     * Public and mutable with no accessor, so callers change it directly. Nothing here keeps it in
     * step with followed_yn.
     */
    public boolean isFollow = false;

    /**
     * Stored as an int here, while SignupFollowRootInfo keeps its curation_idx as a String.
     */
    private int curation_idx;

    private String user_idx;

    private String nickname;

    private String profile_img;

    private String followed_yn;

    private String title;

    private String description;

    private int sort_order;

    private int curation_sort_order;

    private String country;

    private String id;

    /**
     * Gson reads the badge from lastestuserbadge, or from lastest_user_badge or latest_user_badge
     * when those keys appear, and writes it back only under lastestuserbadge. If more than one of
     * these keys is present, the last value Gson reads wins.
     */
    @SerializedName(value="lastestuserbadge", alternate = {"lastest_user_badge", "latest_user_badge"})
    private String lastest_user_badge;

    public String getCountry() {
        return country;
    }

    public int getCuration_idx() {
        return curation_idx;
    }

    public int getCuration_sort_order() {
        return curation_sort_order;
    }

    public String getDescription() {
        return description;
    }

    public String getFollowed_yn() {
        return followed_yn;
    }

    public String getId() {
        return id;
    }

    public String getLastest_user_badge() {
        return lastest_user_badge;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public int getSort_order() {
        return sort_order;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_idx() {
        return user_idx;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCuration_idx(int curation_idx) {
        this.curation_idx = curation_idx;
    }

    public void setCuration_sort_order(int curation_sort_order) {
        this.curation_sort_order = curation_sort_order;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowed_yn(String followed_yn) {
        this.followed_yn = followed_yn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastest_user_badge(String lastest_user_badge) {
        this.lastest_user_badge = lastest_user_badge;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
