/*
 * Holds a blocked-user entry (ids, nickname, profile image and registration time text) with Parcel
 * support in a fixed order that starts with user_idx. getReg_timeLong turns the time text into
 * milliseconds.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class BlockUserInfo extends BaseData{
    private String id;
    private String nickname;
    private String profile_img;
    private String reg_time;
    private String user_idx;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getReg_time() {
        return reg_time;
    }

    /**
     * Parses reg_time with a pattern whose 'Z' is a literal, so the text is read as the device
     * zone's wall-clock time. It then adds that zone's offset at the parsed instant; in a +9 hour
     * zone that adds 32,400,000 ms. Any failure, including a null or differently formatted
     * reg_time, is caught and leaves the result at -1.
     */
    public long getReg_timeLong(){
        long time = -1;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            time = timeFormat.parse(reg_time).getTime();
            time += TimeZone.getDefault().getOffset(time);
        }catch (Exception e){

        }

        return time;
    }

    public String getUser_idx() {
        return user_idx;
    }

    /**
     * user_idx comes first here, not id; writeToParcel uses the same order, and the two must
     * change together.
     */
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        user_idx = parcel.readString();
        id = parcel.readString();
        nickname = parcel.readString();
        profile_img = parcel.readString();
        reg_time = parcel.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);
        parcel.writeString(user_idx);
        parcel.writeString(id);
        parcel.writeString(nickname);
        parcel.writeString(profile_img);
        parcel.writeString(reg_time);
    }
}
