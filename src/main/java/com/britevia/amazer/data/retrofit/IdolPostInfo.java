/*
 * Holds one post together with its author fields, counters, the viewer's follow, like, favorite
 * and collection flags, and the list of attached files. Gson annotations map several JSON keys to
 * fields with other names. Parcel support writes the scalar fields after the BaseData part in one
 * fixed order, and readFromParcel reads them back in that same order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IdolPostInfo extends BaseData {
    private String artist_idx;
    private String artist_name;
    private String post_idx;
    private String user_idx;
    private String created;
    /**
     * Gson mappings: username fills id, fullname fills nickname, text fills description, likes
     * fills total_likes, comments fills total_comments and contents fills fileList.
     */
    @SerializedName("username")
    private String id;
    @SerializedName("fullname")
    private String nickname;
    private String profile_img;
    @com.google.gson.annotations.SerializedName("text")
    private String description;
    private String user;
    private String hash;
    private String country;
    /**
     * Unlike the date strings, this field is a long and is passed through the parcel with
     * writeLong and readLong.
     */
    private long timestamp;
    private boolean follow;
    private boolean like;
    private boolean favorite;
    private boolean collection;
    @SerializedName("likes")
    private int total_likes;
    private int total_views;
    @SerializedName("comments")
    private int total_comments;
    @com.google.gson.annotations.SerializedName("contents")
    private ArrayList<IdolFileInfo> fileList = new ArrayList<>();
    private String lastest_badge;

    public String getArtist_idx() {
        return artist_idx;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getCountry() {
        return country;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<IdolFileInfo> getFileList() {
        return fileList;
    }

    public String getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }

    public String getLastest_badge() {
        return lastest_badge;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPost_idx() {
        return post_idx;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotal_comments() {
        return total_comments;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public int getTotal_views() {
        return total_views;
    }

    public String getUser() {
        return user;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public boolean isCollection() {
        return collection;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Reads in writeToParcel order, which puts lastest_badge right after profile_img rather than
     * where it is declared. The three counters come last as ints.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        artist_idx = in.readString();
        artist_name = in.readString();
        post_idx = in.readString();
        user_idx = in.readString();
        created = in.readString();
        id = in.readString();
        nickname = in.readString();
        profile_img = in.readString();
        lastest_badge = in.readString();
        description = in.readString();
        user = in.readString();
        hash = in.readString();
        country = in.readString();
        timestamp = in.readLong();
        // Each of the four flags is read from an int, and only 1 counts as true.
        follow = in.readInt() == 1;
        like = in.readInt() == 1;
        favorite = in.readInt() == 1;
        collection = in.readInt() == 1;
        total_likes = in.readInt();
        total_views = in.readInt();
        total_comments = in.readInt();
    }

    public void setArtist_idx(String artist_idx) {
        this.artist_idx = artist_idx;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Stores the given list reference itself, so changes the caller later makes to that list also
     * show up through getFileList.
     */
    public void setFileList(ArrayList<IdolFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastest_badge(String lastest_badge) {
        this.lastest_badge = lastest_badge;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPost_idx(String post_idx) {
        this.post_idx = post_idx;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotal_comments(int total_comments) {
        this.total_comments = total_comments;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public void setTotal_views(int total_views) {
        this.total_views = total_views;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    /**
     * The sequence must stay in step with readFromParcel: strings first, then timestamp as a long,
     * the four flags as 1 or 0, and the three counters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist_idx);
        dest.writeString(artist_name);
        dest.writeString(post_idx);
        dest.writeString(user_idx);
        dest.writeString(created);
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(profile_img);
        dest.writeString(lastest_badge);
        dest.writeString(description);
        dest.writeString(user);
        dest.writeString(hash);
        dest.writeString(country);
        dest.writeLong(timestamp);
        // Flags are written as 1 or 0 in the order follow, like, favorite, collection, the same
        // order readFromParcel reads them.
        dest.writeInt(follow ? 1 : 0);
        dest.writeInt(like ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(collection ? 1 : 0);
        dest.writeInt(total_likes);
        dest.writeInt(total_views);
        dest.writeInt(total_comments);
    }
}
