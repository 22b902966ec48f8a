/*
 * Holds one badge's strings (user index, image URL, description, title and registration date) and
 * a public lock flag. It copies them through an Android Parcel after the parent's values, in one
 * fixed order.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class BadgeInfo extends BaseData {

    private String user_idx;
    private String badge_url;
    private String description;
    private String title;
    private String reg_date;

    /**
     * Public and used directly, without accessors; the no-arg constructor leaves it false and the
     * other constructor sets it.
     */
    public boolean isLock;

    public BadgeInfo() {
    }

    public BadgeInfo(boolean isLock) {
        this.isLock = isLock;
    }

    public String getBadge_url() {
        return badge_url;
    }

    public String getDescription() {
        return description;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_idx() {
        return user_idx;
    }


    @Override
    public void readFromParcel(Parcel parcel) {
        // Read order mirrors writeToParcel: parent fields, then user_idx, badge_url, description,
        // title, reg_date and isLock. reg_date is kept as the string it arrives as.
        super.readFromParcel(parcel);
        this.user_idx = parcel.readString();
        this.badge_url = parcel.readString();
        this.description = parcel.readString();
        this.title = parcel.readString();
        this.reg_date = parcel.readString();
        // Any nonzero byte reads as locked, matching the 1 or 0 that writeToParcel writes.
        this.isLock = parcel.readByte() != 0;
    }

    public void setBadge_url(String badge_url) {
        this.badge_url = badge_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.user_idx);
        parcel.writeString(this.badge_url);
        parcel.writeString(this.description);
        parcel.writeString(this.title);
        parcel.writeString(this.reg_date);
        // The flag is stored as one byte, 1 when locked and 0 otherwise, and must stay the last
        // value written because readFromParcel reads it last.
        parcel.writeByte((byte) (this.isLock ? 1 : 0));
    }
}
