/*
 * Holds a category's idx, title, icon path and description as strings, and copies these four
 * through an Android Parcel after the BaseData part. The public isCheck flag is not parcelled, so
 * a rebuilt copy starts with it false.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class CategoryInfo extends BaseData {

    private String idx;
    private String title;
    private String icon_path;
    private String description;


    /**
     * Public flag outside both parcel methods, so it is not carried into a copy made through
     * readFromParcel.
     */
    public boolean isCheck;

    public String getDescription() {
        return description;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getIdx() {
        return idx;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: idx, title, icon_path,
     * description.
     */
    @Override
    public void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);

        idx = dest.readString();
        title = dest.readString();
        icon_path = dest.readString();
        description = dest.readString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The BaseData part goes first; the field order must match readFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(idx);
        dest.writeString(title);
        dest.writeString(icon_path);
        dest.writeString(description);
    }
}
