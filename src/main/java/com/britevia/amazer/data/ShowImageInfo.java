/*
 * Pairs an image path with a type string and an optional cover image path. The constructors fill
 * two or all three fields. The parcel methods move type, path and cover_img in that order after
 * the BaseData part.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ShowImageInfo extends BaseData {

    private String path;

    private String type;

    private String cover_img;

    public ShowImageInfo() {
    }

    /**
     * Leaves cover_img null. The type argument comes before the path.
     */
    public ShowImageInfo(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public ShowImageInfo(String type, String path, String cover_img) {
        this.type = type;
        this.path = path;
        this.cover_img = cover_img;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads type, path and cover_img in the order writeToParcel writes them.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        type = source.readString();
        path = source.readString();
        cover_img = source.readString();
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeString(cover_img);
    }
}
