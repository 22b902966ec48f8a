/*
 * Holds a post summary: post id, status, main image, and the artist's id, name and three cover
 * images. Getters and setters pass values through unchanged; unlike the content and user records,
 * no path here gets a host prefix. writeToParcel writes the base class's data and then eight
 * strings, and readFromParcel reads them back in that same sequence, so the two lists must be
 * edited together.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class ActivityChildPostInfo extends BaseData{
    private String idx;
    private String artist_idx;
    private String artist_name;
    private String artist_cover_img;
    private String artist_search_cover_img;
    private String artist_wall_cover_img;
    private String status;
    private String post_main_image;

    public String getArtist_cover_img() {
        return artist_cover_img;
    }

    public String getArtist_idx() {
        return artist_idx;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getArtist_search_cover_img() {
        return artist_search_cover_img;
    }

    public String getArtist_wall_cover_img() {
        return artist_wall_cover_img;
    }

    public String getIdx() {
        return idx;
    }

    public String getPost_main_image() {
        return post_main_image;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reads idx, artist id, name, the three cover images, status, then main image, the same order
     * as writeToParcel. A field added to one method but not the other makes every later read
     * return the neighbouring field's value.
     */
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        idx = parcel.readString();
        artist_idx = parcel.readString();
        artist_name = parcel.readString();
        artist_cover_img = parcel.readString();
        artist_search_cover_img = parcel.readString();
        artist_wall_cover_img = parcel.readString();
        status = parcel.readString();
        post_main_image = parcel.readString();
    }

    public void setArtist_cover_img(String artist_cover_img) {
        this.artist_cover_img = artist_cover_img;
    }

    public void setArtist_idx(String artist_idx) {
        this.artist_idx = artist_idx;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setArtist_search_cover_img(String artist_search_cover_img) {
        this.artist_search_cover_img = artist_search_cover_img;
    }

    public void setArtist_wall_cover_img(String artist_wall_cover_img) {
        this.artist_wall_cover_img = artist_wall_cover_img;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setPost_main_image(String post_main_image) {
        this.post_main_image = post_main_image;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Any of these strings may be null; Parcel writeString and readString carry a null through as
     * null.
     */
    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);
        parcel.writeString(idx);
        parcel.writeString(artist_idx);
        parcel.writeString(artist_name);
        parcel.writeString(artist_cover_img);
        parcel.writeString(artist_search_cover_img);
        parcel.writeString(artist_wall_cover_img);
        parcel.writeString(status);
        parcel.writeString(post_main_image);
    }
}
