/*
 * Holds a user profile (id, username, display name, profile image, country, language and a
 * followed flag) and moves it through an Android Parcel. Gson fills the display name from any of
 * three JSON keys, and the profile image getter expands a relative path into a full address. Both
 * Parcel methods handle the base class first, then six strings and one int in matching order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;
import android.text.TextUtils;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

public class ActivityChildUserInfo extends BaseData{
    private String idx;
    private String profile_img;
    /**
     * Gson maps the JSON key "fullname1" to this field and also accepts "fullname" or "nickname",
     * so responses using any of those names fill the same value.
     */
    @SerializedName(value = "fullname1", alternate = {"fullname", "nickname"})
    private String fullname;
    private String username;
    private String country;
    private String lang;
    private boolean followed;

    public String getCountry() {
        return country;
    }

    public String getFullname() {
        return fullname;
    }

    public String getIdx() {
        return idx;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Rewrites the field in place. "" or "null" becomes null, and a path lacking the image host
     * prefix gets it added, so "/p.png" becomes prefix + "/p.png". A value that already has the
     * prefix is returned as is.
     */
    public String getProfile_img() {
        if(TextUtils.isEmpty(profile_img) || "null".equals(profile_img)){
            profile_img = null;
        }
        if(!TextUtils.isEmpty(profile_img) && !profile_img.startsWith("https://cdn.app.example/up")){
           profile_img = "https://cdn.app.example/up"+profile_img;
        }
        return profile_img;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        idx = parcel.readString();
        username = parcel.readString();
        fullname = parcel.readString();
        profile_img = parcel.readString();
        country = parcel.readString();
        lang = parcel.readString();
        // followed travels as an int: 1 reads as true, and any other value reads as false.
        followed = parcel.readInt() == 1;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(idx);
        parcel.writeString(username);
        parcel.writeString(fullname);
        parcel.writeString(profile_img);
        parcel.writeString(country);
        parcel.writeString(lang);
        parcel.writeInt(followed ? 1 : 0);
    }
}
