/*
 * Holds five user strings on top of the parent's data and copies them to and from an Android
 * Parcel in the fixed order userIdx, nickName, loginId, loginPwd, userImage, after the parent's
 * own values.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class AdminSelectInfo extends BaseData {

    private String userIdx;

    private String nickName;

    private String loginId;

    private String loginPwd;

    private String userImage;

    public String getLoginId() {
        return loginId;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    /**
     * The accessor pair is spelled getNickname and setNickname while the field is nickName; both
     * work on that same field.
     */
    public String getNickname() {
        return nickName;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public String getUserImage() {
        return userImage;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Must run before the reads below so the Parcel position lines up with what writeToParcel
        // wrote first.
        super.readFromParcel(parcel);
        this.userIdx = parcel.readString();
        this.nickName = parcel.readString();
        this.loginId = parcel.readString();
        this.loginPwd = parcel.readString();
        this.userImage = parcel.readString();
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.userIdx);
        parcel.writeString(this.nickName);
        parcel.writeString(this.loginId);
        parcel.writeString(this.loginPwd);
        parcel.writeString(this.userImage);
    }
}
