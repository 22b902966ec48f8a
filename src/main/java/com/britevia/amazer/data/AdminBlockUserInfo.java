/*
 * Holds five strings and three long values describing a block record on top of the parent's data,
 * and moves them through an Android Parcel. writeToParcel writes the parent's part first and then
 * each field here in a fixed order, and readFromParcel must read them back in that same order,
 * because a Parcel holds values by position and not by name. The getters and setters are plain
 * accessors with no checks, so any string can be null and any long can be zero.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class AdminBlockUserInfo extends BaseData {

    /** user_idx */
    private String user_idx;

    /** block_register_user_idx */
    private String block_register_user_idx;

    /** text */
    private String text;

    /** bottomDesc */
    private String bottomDesc;

    /** title */
    private String title;

    /** type */
    private long type;

    /** created */
    private long created;

    /** expireTime */
    private long expireTime;

    public String getBlock_register_user_idx() {
        return block_register_user_idx;
    }

    public String getBottomDesc() {
        return bottomDesc;
    }

    public long getCreated() {
        return created;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public long getType() {
        return type;
    }

    public String getUser_idx() {
        return user_idx;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The parent reads its own values first, mirroring writeToParcel; reading a field here
        // before this call would shift every later value by one position.
        super.readFromParcel(parcel);
        this.user_idx = parcel.readString();
        this.block_register_user_idx = parcel.readString();
        this.text = parcel.readString();
        this.bottomDesc = parcel.readString();
        this.title = parcel.readString();
        // The three longs come after all five strings; a new field has to be added at the same
        // spot in both this method and writeToParcel.
        this.type = parcel.readLong();
        this.created = parcel.readLong();
        this.expireTime = parcel.readLong();
    }

    public void setBlock_register_user_idx(String block_register_user_idx) {
        this.block_register_user_idx = block_register_user_idx;
    }

    public void setBottomDesc(String bottomDesc) {
        this.bottomDesc = bottomDesc;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the format: parent part, then user_idx, block_register_user_idx, text,
        // bottomDesc, title, type, created and expireTime. Null strings are accepted and come back
        // as null.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.user_idx);
        parcel.writeString(this.block_register_user_idx);
        parcel.writeString(this.text);
        parcel.writeString(this.bottomDesc);
        parcel.writeString(this.title);
        parcel.writeLong(this.type);
        parcel.writeLong(this.created);
        parcel.writeLong(this.expireTime);
    }
}
