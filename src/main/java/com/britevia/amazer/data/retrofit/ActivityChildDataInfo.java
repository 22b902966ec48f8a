/*
 * Holds four string fields of an activity item (artist, comment and post ids and the comment text)
 * with getters, setters and Parcel support. readFromParcel reads the base class's data first, then
 * the four strings in the exact order writeToParcel writes them. Changing the order in one method
 * and not the other shifts every value by a slot.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class ActivityChildDataInfo extends BaseData{
    private String artist_idx;
    private String comment_idx;
    private String post_idx;
    private String comment;

    public String getArtist_idx() {
        return artist_idx;
    }

    public String getComment() {
        return comment;
    }

    public String getComment_idx() {
        return comment_idx;
    }

    public String getPost_idx() {
        return post_idx;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        artist_idx = parcel.readString();
        comment_idx = parcel.readString();
        post_idx = parcel.readString();
        comment = parcel.readString();
    }

    public void setArtist_idx(String artist_idx) {
        this.artist_idx = artist_idx;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_idx(String comment_idx) {
        this.comment_idx = comment_idx;
    }

    public void setPost_idx(String post_idx) {
        this.post_idx = post_idx;
    }

    /**
     * Writes super's data first so readFromParcel can consume it before the four strings.
     */
    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);
        parcel.writeString(artist_idx);
        parcel.writeString(comment_idx);
        parcel.writeString(post_idx);
        parcel.writeString(comment);
    }
}
