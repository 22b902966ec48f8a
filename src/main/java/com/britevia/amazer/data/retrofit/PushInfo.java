/*
 * Parcelable model of one push notification setting, adding its type, title, description, chosen
 * value and list of options to the base fields.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

/**
 * One push setting. value is 3 for everyone, 2 for people I follow, anything else for off; options
 * name each of those choices.
 */
public class PushInfo extends BaseData {

    private String type;
    private String title;
    private String description;
    private int value;
    private ArrayList<PushOptionInfo> options;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public ArrayList<PushOptionInfo> getOptions() {
        return options;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // super runs first because BaseData's fields sit ahead of these in the parcel; the reads
        // then follow writeToParcel's order of type, title, description, value and options.
        super.readFromParcel(parcel);
        this.type = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.value = parcel.readInt();
        // A null list is written as a null marker and read back as null.
        this.options = parcel.readArrayList(PushOptionInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeInt(this.value);
        parcel.writeList(this.options);
    }
}
