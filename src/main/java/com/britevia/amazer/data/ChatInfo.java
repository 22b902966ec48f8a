/*
 * Holds one chat message, with sender index, profile image URL, name, type, text and a long time,
 * and copies these six fields through an Android Parcel after the BaseData part. The two public
 * flags isDate and isContinue are not parcelled, so a copy rebuilt from a Parcel has both false.
 * The read and write methods use matching order and types.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ChatInfo extends BaseData {
    private String user_idx;
    private String profileImgUrl;
    private String userName;
    private String type;
    private String msg;

    /**
     * These public flags are set directly by callers and are not part of the parcel layout.
     */
    public boolean isDate;
    public boolean isContinue;
    /**
     * Written and read with writeLong and readLong, as the last item of the layout.
     */
    private long time;

    public String getMsg() {
        return msg;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUser_idx() {
        return user_idx;
    }

    /**
     * Five strings, then one long, in the same order writeToParcel uses.
     */
    @Override
    public void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);

        user_idx = dest.readString();
        profileImgUrl = dest.readString();
        userName = dest.readString();
        type = dest.readString();
        msg = dest.readString();
        time = dest.readLong();
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    /**
     * Writes the BaseData part, then the five strings and the long time; readFromParcel depends on
     * this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(user_idx);
        dest.writeString(profileImgUrl);
        dest.writeString(userName);
        dest.writeString(type);
        dest.writeString(msg);
        dest.writeLong(time);
    }
}
