/*
 * Holds a record with two parallel sets of content fields, the plain names and the same names
 * suffixed with 2, plus shared fields such as the follow flag, time, profile image, rank and two
 * index strings. The long constructor fills only date and the id, name, count, image URL and video
 * URL of both sets; everything else comes from setters or from readFromParcel. Parcel reading and
 * writing follow the BaseData part in three blocks: user_idx, date and the first set, then the 2
 * set, then the shared fields. Both methods keep the same order and types.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class MyVideosInfo extends BaseData {
    private int user_idx;
    /**
     * date is a String while dateTime is a long. They are separate fields, and neither is derived
     * from the other here.
     */
    private String date;
    private String id;
    private String name;

    private int count;
    /**
     * projectName, country and lastest_badge belong to the first block and have no 2 counterpart.
     */
    private String imgUrl;
    private String videoUrl;
    private String tomorrow_yn;
    private String curated_yn;
    private String projectName;

    private String deleted_yn;
    /**
     * The *_yn and *_yn2 fields are plain Strings; nothing here reads or checks their contents.
     */
    private String best_yn;
    private int check_state;
    /**
     * like_count is an int, while like_yn beside it is a String, and each keeps that type in the
     * Parcel.
     */
    private int like_count;
    private String like_yn;
    private String thankmsg;
    private String country;
    private String lastest_badge;

    /**
     * Second set: it mirrors the first set's id, name, count, image and video URL, flags and
     * counters, but has no projectName, country or badge of its own.
     */
    private String id2;
    private String name2;
    private int count2;
    private String imgUrl2;
    private String videoUrl2;
    private String tomorrow_yn2;
    private String curated_yn2;
    private String deleted_yn2;
    private String best_yn2;
    private int check_state2;
    private int like_count2;
    private String like_yn2;
    private String thankmsg2;

    /**
     * The shared fields start here. isFallow starts at 0 and is parcelled as an int.
     */
    private int isFallow = 0;
    private long dateTime;
    private String profileImgUrl;
    private int rank;
    private String battle_idx;
    /**
     * battle_idx and content_idx are the last values in the Parcel, so new fields added at the end
     * must go into both methods after them.
     */
    private String content_idx;


    /**
     * Leaves every String null and every number 0, ready for setters or readFromParcel.
     */
    public MyVideosInfo() {
    }

    /**
     * Fills only date and the id, name, count, imgUrl and videoUrl of both sets; user_idx, the
     * flags, the counters and the shared fields keep their defaults until set.
     */
    public MyVideosInfo(String date, String id, String name, int count, String imgUrl, String videoUrl,
                        String id2, String name2, int count2, String imgUrl2, String videoUrl2) {
        this.date = date;
        this.id = id;
        this.name = name;
        this.count = count;
        this.imgUrl = imgUrl;
        this.videoUrl = videoUrl;

        this.id2 = id2;
        this.name2 = name2;
        this.count2 = count2;
        this.imgUrl2 = imgUrl2;
        this.videoUrl2 = videoUrl2;
    }

    public String getBattle_idx() {
        return battle_idx;
    }

    public String getBest_yn() {
        return best_yn;
    }

    public String getBest_yn2() {
        return best_yn2;
    }

    public int getCheck_state() {
        return check_state;
    }

    public int getCheck_state2() {
        return check_state2;
    }

    public String getContent_idx() {
        return content_idx;
    }

    public int getCount() {
        return count;
    }

    public int getCount2() {
        return count2;
    }

    public String getCountry() {
        return country;
    }

    public String getCurated_yn() {
        return curated_yn;
    }

    public String getCurated_yn2() {
        return curated_yn2;
    }

    public String getDate() {
        return date;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getDeleted_yn() {
        return deleted_yn;
    }

    public String getDeleted_yn2() {
        return deleted_yn2;
    }

    public String getId() {
        return id;
    }

    public String getId2() {
        return id2;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    /**
     * Returns the int as stored, which is 0 unless it was set or read from a Parcel.
     */
    public int getIsFallow() {
        return isFallow;
    }

    public String getLastest_badge() {
        return lastest_badge;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getLike_count2() {
        return like_count2;
    }

    public String getLike_yn() {
        return like_yn;
    }

    public String getLike_yn2() {
        return like_yn2;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public int getRank() {
        return rank;
    }

    public String getThankmsg() {
        return thankmsg;
    }

    public String getThankmsg2() {
        return thankmsg2;
    }

    public String getTomorrow_yn() {
        return tomorrow_yn;
    }

    public String getTomorrow_yn2() {
        return tomorrow_yn2;
    }

    public int getUser_idx() {
        return user_idx;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Null unless it was given through the long constructor, setVideoUrl2 or a Parcel.
     */
    public String getVideoUrl2() {
        return videoUrl2;
    }

    /**
     * After the BaseData part, reads three blocks in the write order: user_idx, date and the first
     * set with its extras, then the 2 set, then the shared fields. Changing the order or a read
     * type on only one side puts later values into the wrong fields.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        user_idx = source.readInt();
        date = source.readString();
        id = source.readString();
        name = source.readString();
        count = source.readInt();
        imgUrl = source.readString();
        videoUrl = source.readString();
        tomorrow_yn = source.readString();
        curated_yn = source.readString();
        projectName = source.readString();
        deleted_yn = source.readString();
        best_yn = source.readString();
        // check_state and like_count are ints in the Parcel, like count above; each pairs with a
        // writeInt in writeToParcel.
        check_state = source.readInt();
        like_count = source.readInt();
        like_yn = source.readString();
        thankmsg = source.readString();
        country = source.readString();
        lastest_badge = source.readString();

        // The 2 set starts here, directly after lastest_badge, matching writeToParcel.
        id2 = source.readString();
        name2 = source.readString();
        count2 = source.readInt();
        imgUrl2 = source.readString();
        videoUrl2 = source.readString();
        tomorrow_yn2 = source.readString();
        curated_yn2 = source.readString();
        deleted_yn2 = source.readString();
        best_yn2 = source.readString();
        check_state2 = source.readInt();
        like_count2 = source.readInt();
        like_yn2 = source.readString();
        thankmsg2 = source.readString();

        // Shared fields: isFallow as an int, dateTime as a long, profileImgUrl, rank as an int,
        // then the two index Strings last.
        isFallow = source.readInt();
        dateTime = source.readLong();
        profileImgUrl = source.readString();
        rank = source.readInt();
        battle_idx = source.readString();
        content_idx = source.readString();
    }

    /**
     * Writes super first, then the same three blocks. writeString stores null as null, so unset
     * Strings come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(user_idx);
        dest.writeString(date);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(imgUrl);
        dest.writeString(videoUrl);
        dest.writeString(tomorrow_yn);
        dest.writeString(curated_yn);
        dest.writeString(projectName);
        dest.writeString(deleted_yn);
        dest.writeString(best_yn);
        dest.writeInt(check_state);
        dest.writeInt(like_count);
        dest.writeString(like_yn);
        dest.writeString(thankmsg);
        dest.writeString(country);
        dest.writeString(lastest_badge);

        // The 2 set is written right after lastest_badge, and readFromParcel reads it at the same
        // point.
        dest.writeString(id2);
        dest.writeString(name2);
        dest.writeInt(count2);
        dest.writeString(imgUrl2);
        dest.writeString(videoUrl2);
        dest.writeString(tomorrow_yn2);
        dest.writeString(curated_yn2);
        dest.writeString(deleted_yn2);
        dest.writeString(best_yn2);
        dest.writeInt(check_state2);
        dest.writeInt(like_count2);
        dest.writeString(like_yn2);
        dest.writeString(thankmsg2);

        dest.writeInt(isFallow);
        dest.writeLong(dateTime);
        dest.writeString(profileImgUrl);
        dest.writeInt(rank);
        dest.writeString(battle_idx);
        dest.writeString(content_idx);

    }

    /**
     * isEmpty is public and is neither written nor read by the Parcel methods, so after
     * readFromParcel it keeps whatever the instance already held (false for a new object).
     */
    public boolean isEmpty;

    /**
     * Setters store values as given with no checks; this setter and the ones below cover every
     * private field.
     */
    public void setBattle_idx(String battle_idx) {
        this.battle_idx = battle_idx;
    }

    public void setBest_yn(String best_yn) {
        this.best_yn = best_yn;
    }

    public void setBest_yn2(String best_yn2) {
        this.best_yn2 = best_yn2;
    }

    public void setCheck_state(int check_state) {
        this.check_state = check_state;
    }

    public void setCheck_state2(int check_state2) {
        this.check_state2 = check_state2;
    }

    public void setContent_idx(String content_idx) {
        this.content_idx = content_idx;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurated_yn(String curated_yn) {
        this.curated_yn = curated_yn;
    }

    public void setCurated_yn2(String curated_yn2) {
        this.curated_yn2 = curated_yn2;
    }

    /**
     * setDate takes the String date; the long time goes through setDateTime.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeleted_yn(String deleted_yn) {
        this.deleted_yn = deleted_yn;
    }

    public void setDeleted_yn2(String deleted_yn2) {
        this.deleted_yn2 = deleted_yn2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgUrl2(String imgUrl2) {
        this.imgUrl2 = imgUrl2;
    }

    public void setIsFallow(int isFallow) {
        this.isFallow = isFallow;
    }

    public void setLastest_badge(String lastest_badge) {
        this.lastest_badge = lastest_badge;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setLike_count2(int like_count2) {
        this.like_count2 = like_count2;
    }

    public void setLike_yn(String like_yn) {
        this.like_yn = like_yn;
    }

    public void setLike_yn2(String like_yn2) {
        this.like_yn2 = like_yn2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setThankmsg(String thankmsg) {
        this.thankmsg = thankmsg;
    }

    public void setThankmsg2(String thankmsg2) {
        this.thankmsg2 = thankmsg2;
    }

    public void setTomorrow_yn(String tomorrow_yn) {
        this.tomorrow_yn = tomorrow_yn;
    }

    public void setTomorrow_yn2(String tomorrow_yn2) {
        this.tomorrow_yn2 = tomorrow_yn2;
    }

    public void setUser_idx(int user_idx) {
        this.user_idx = user_idx;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoUrl2(String videoUrl2) {
        // Like the other setters, it replaces the value without touching the first set's videoUrl.
        this.videoUrl2 = videoUrl2;
    }
}
