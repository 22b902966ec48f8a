/*
 * Represents one reply message: an id, the poster's index, name, profile image and country, the
 * message text, a key, a numeric view type and a time. Getters and setters give direct access to
 * the private fields. writeToParcel and readFromParcel carry all nine of them, in one shared
 * order, after the base data. The public isEmpty flag sits outside that scheme.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ReplyInfo extends BaseData {


    /**
     * Public field with no accessor and no parcel entry. readFromParcel leaves it unchanged, so it
     * reads false on a new object whatever the sender held.
     */
    public boolean isEmpty;

    private String id;
    private String  userIdx;
    private String  userName;
    private String  profileImgUrl;
    private String  message;
    private String  country;
    private String  key;
    private long viewType;
    private long time;

    public String getCountry() {
        return country;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public long getTime() {
        return time;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public String getUserName() {
        return userName;
    }

    public long getViewType() {
        return viewType;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        // Seven strings, then two longs, matching writeToParcel. viewType and time are read as
        // longs, so writing either one as an int would break this read.
        id = parcel.readString();
        userIdx = parcel.readString();
        userName = parcel.readString();
        profileImgUrl = parcel.readString();
        message = parcel.readString();
        country = parcel.readString();
        key = parcel.readString();
        viewType = parcel.readLong();
        time = parcel.readLong();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewType(long viewType) {
        this.viewType = viewType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(userIdx);
        dest.writeString(userName);
        dest.writeString(profileImgUrl);
        dest.writeString(message);
        dest.writeString(country);
        dest.writeString(key);
        dest.writeLong(viewType);
        dest.writeLong(time);
    }
}
