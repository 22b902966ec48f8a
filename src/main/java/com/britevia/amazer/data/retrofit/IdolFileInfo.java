/*
 * Holds the description of one image or video file attached to a post: ids, type, host and path
 * strings, timestamps as strings, pixel size, byte size and an IdolFileMetaInfo object. Gson
 * annotations map two JSON keys to differently named fields. The class is passed through a Parcel,
 * where readFromParcel and writeToParcel must use the same field order after the BaseData part.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

public class IdolFileInfo extends BaseData {
    /**
     * The two type strings this class names; nothing in this class compares type against them.
     */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    private String idx;
    private String type;
    private String post_idx;
    /**
     * Gson fills this field from the JSON key main_image, not from a key called cover_img.
     */
    @com.google.gson.annotations.SerializedName("main_image")
    private String cover_img;
    private String host;
    /**
     * Gson fills path from the JSON key content.
     */
    @com.google.gson.annotations.SerializedName("content")
    private String path;
    private String deleted;
    private String updated;
    private String created;
    /**
     * Width and height start at -1, so -1 from a getter means no dimension has been set or read
     * from a parcel.
     */
    private int width = -1;
    private int height = -1;
    private long size;
    private IdolFileMetaInfo meta;


    public String getCover_img() {
        return cover_img;
    }

    public String getCreated() {
        return created;
    }

    public String getDeleted() {
        return deleted;
    }

    public int getHeight() {
        return height;
    }

    public String getHost() {
        return host;
    }

    public String getIdx() {
        return idx;
    }

    public IdolFileMetaInfo getMeta() {
        return meta;
    }

    public String getPath() {
        return path;
    }

    public String getPost_idx() {
        return post_idx;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The order is idx, type, path, cover_img, deleted, updated, created, post_idx, host, then
     * size as a long and width and height as ints. It must match writeToParcel value for value.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        idx = in.readString();
        type = in.readString();
        path = in.readString();
        cover_img = in.readString();
        deleted = in.readString();
        updated = in.readString();
        created = in.readString();
        post_idx = in.readString();
        host = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setMeta(IdolFileMetaInfo meta) {
        this.meta = meta;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setPost_idx(String post_idx) {
        this.post_idx = post_idx;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes the same sequence readFromParcel reads, after the BaseData part.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idx);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeString(cover_img);
        dest.writeString(deleted);
        dest.writeString(updated);
        dest.writeString(created);
        dest.writeString(post_idx);
        dest.writeString(host);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }

}
