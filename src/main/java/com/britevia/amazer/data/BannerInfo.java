/*
 * Holds a banner's type and data, what it triggers (action type, data and value), and a content
 * value with an integer content type. It moves them through an Android Parcel after the parent's
 * values, with the six strings first and the int last, and readFromParcel keeps that same order.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class BannerInfo extends BaseData {

    private String type;
    private String data;
    private String action_type;
    private String action_data;

    private String action_value;
    private String content_value;

    /**
     * The only int field; it is 0 until set or read, and it is written after all six strings.
     */
    private int content_type;


    public String getAction_data() {
        return action_data;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_value() {
        return action_value;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getContent_value() {
        return content_value;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Reads the values in the order writeToParcel writes them: type, data, action_type,
        // action_data, action_value, content_value, content_type.
        super.readFromParcel(parcel);
        this.type = parcel.readString();
        this.data = parcel.readString();
        this.action_type = parcel.readString();
        this.action_data = parcel.readString();
        this.action_value = parcel.readString();
        this.content_value = parcel.readString();
        this.content_type = parcel.readInt();
    }

    public void setAction_data(String action_data) {
        this.action_data = action_data;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }



    public void setAction_value(String action_value) {
        this.action_value = action_value;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public void setContent_value(String content_value) {
        this.content_value = content_value;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parent values go first, matching the super call at the start of readFromParcel; moving
        // either call would misalign every value after it.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.type);
        parcel.writeString(this.data);
        parcel.writeString(this.action_type);
        parcel.writeString(this.action_data);
        parcel.writeString(this.action_value);
        parcel.writeString(this.content_value);
        // Null strings above are accepted and read back as null, while content_type always comes
        // back as the exact int written.
        parcel.writeInt(this.content_type);

    }
}
