/*
 * Stores one notification setting as three strings: a group, a value and a list name. After the
 * BaseData state, all three are written to and read from a Parcel in one fixed order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class SettingNotificationInfo extends BaseData {

    private String group;
    private String value;
    private String listName;

    public String getGroup() {
        return group;
    }

    public String getListName() {
        return listName;
    }

    public String getValue() {
        return value;
    }

    /**
     * The order group, value, listName must match writeToParcel. Because all three are strings, a
     * mismatch would not fail; it would simply swap the values.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        group = in.readString();
        value = in.readString();
        listName = in.readString();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Writes the base state first, then the three strings, in the same sequence readFromParcel
     * consumes them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(group);
        dest.writeString(value);
        dest.writeString(listName);
    }
}
