/*
 * Parcelable model of one choice for a push setting, a name and its value, stored after BaseData's
 * fields in the parcel.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class PushOptionInfo extends BaseData {

    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Reads the name and then the value, the same order in which writeToParcel writes them.
        super.readFromParcel(parcel);
        this.name = parcel.readString();
        this.value = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.name);
        parcel.writeInt(this.value);
    }
}
