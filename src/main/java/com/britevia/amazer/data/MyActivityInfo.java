/*
 * Holds one activity entry made of user, content and thumbnail fields plus counters, and copies
 * every field to and from an Android Parcel after the BaseData part. Values are stored exactly as
 * given, with no checking or conversion in the setters; for example, setType accepts any int, not
 * only the declared constants. readFromParcel and writeToParcel list the fields in the same order
 * with the same Parcel types, and that pairing is what lets an object survive a round trip through
 * a Parcel.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class MyActivityInfo extends BaseData {
    /**
     * TYPE_OHTER is the starting value of type; TYPE_FALLOW and TYPE_GIFT are the other values
     * declared for it here.
     */
    public static final int TYPE_OHTER = -1;
    public static final int TYPE_FALLOW = 3;
    public static final int TYPE_GIFT = 5;

    /**
     * Starts at TYPE_OHTER, so an entry never given a type through setType or a Parcel reports -1.
     */
    private int type = TYPE_OHTER;
    /**
     * user_idx is an int, while userId and thumbnail_user_idx are Strings; each keeps its own
     * Parcel type.
     */
    private int user_idx;
    private String id;
    private String userId;
    private String name;
    private String title;
    private String desc;
    private String videoUrl;
    private String userContentIdx;
    private String projectName;
    private String contestName;
    /**
     * distance and date are longs and travel with writeLong/readLong; the other fields are ints or
     * Strings.
     */
    private long distance;
    private String profileImgUrl;
    private String groupImgUrl;
    private String thumbnail_user_idx;
    private String thumbnail_nickname;
    private String thumbnail_profile_img;
    /**
     * The *_yn fields are plain Strings, and nothing here checks their contents.
     */
    private String best_yn;
    private String reaction_yn;
    /**
     * Starts at 0 and is parcelled as an int; any int is accepted.
     */
    private int isFallow = 0;
    private long date;
    private int like_count;
    private String like_yn;
    private String thankmsg;
    private String latest_badge;
    private String country;
    private String deleted_yn;


    public int getType() {
        return type;
    }

    /**
     * There is no check against the TYPE_ constants, so unknown ints are stored and parcelled as
     * they are.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getUser_idx() {
        return user_idx;
    }

    public void setUser_idx(int user_idx) {
        this.user_idx = user_idx;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getUserContentIdx() {
        return userContentIdx;
    }

    public void setUserContentIdx(String userContentIdx) {
        this.userContentIdx = userContentIdx;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getContestName() {
        return contestName;
    }

    public void setContestName(String contestName) {
        this.contestName = contestName;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public void setGroupImgUrl(String groupImgUrl) {
        this.groupImgUrl = groupImgUrl;
    }

    public String getThumbnail_user_idx() {
        return thumbnail_user_idx;
    }

    public void setThumbnail_user_idx(String thumbnail_user_idx) {
        this.thumbnail_user_idx = thumbnail_user_idx;
    }

    public String getThumbnail_nickname() {
        return thumbnail_nickname;
    }

    public void setThumbnail_nickname(String thumbnail_nickname) {
        this.thumbnail_nickname = thumbnail_nickname;
    }

    public String getThumbnail_profile_img() {
        return thumbnail_profile_img;
    }

    public void setThumbnail_profile_img(String thumbnail_profile_img) {
        this.thumbnail_profile_img = thumbnail_profile_img;
    }

    public String getBest_yn() {
        return best_yn;
    }

    public void setBest_yn(String best_yn) {
        this.best_yn = best_yn;
    }

    public String getReaction_yn() {
        return reaction_yn;
    }

    public void setReaction_yn(String reaction_yn) {
        this.reaction_yn = reaction_yn;
    }

    public int getIsFallow() {
        return isFallow;
    }

    public void setIsFallow(int isFallow) {
        this.isFallow = isFallow;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getLike_yn() {
        return like_yn;
    }

    public void setLike_yn(String like_yn) {
        this.like_yn = like_yn;
    }

    public String getThankmsg() {
        return thankmsg;
    }

    public void setThankmsg(String thankmsg) {
        this.thankmsg = thankmsg;
    }

    public String getLatest_badge() {
        return latest_badge;
    }

    public void setLatest_badge(String latest_badge) {
        this.latest_badge = latest_badge;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeleted_yn() {
        return deleted_yn;
    }

    public void setDeleted_yn(String deleted_yn) {
        this.deleted_yn = deleted_yn;
    }


    /**
     * Reads after super so the BaseData values are consumed first, then reads the 27 fields in the
     * same order and with the same types as writeToParcel. A Parcel carries no field names, so
     * adding, removing or reordering a field on only one side shifts every later value into the
     * wrong field.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        type = source.readInt();
        user_idx = source.readInt();
        id = source.readString();
        userId = source.readString();
        name = source.readString();
        title = source.readString();
        desc = source.readString();
        videoUrl = source.readString();
        userContentIdx = source.readString();
        projectName = source.readString();
        contestName = source.readString();
        // readLong here pairs with writeLong(distance); reading it as an int would misalign every
        // read that follows.
        distance = source.readLong();
        profileImgUrl = source.readString();
        groupImgUrl = source.readString();
        thumbnail_user_idx = source.readString();
        thumbnail_nickname = source.readString();
        thumbnail_profile_img = source.readString();
        best_yn = source.readString();
        reaction_yn = source.readString();
        // isFallow, date and like_count switch between int, long and int, mirroring the writes
        // exactly.
        isFallow = source.readInt();
        date = source.readLong();
        like_count = source.readInt();
        like_yn = source.readString();
        thankmsg = source.readString();
        latest_badge = source.readString();
        country = source.readString();
        // deleted_yn is the last value read, so a new field added at the end must be added after
        // it in both methods together.
        deleted_yn = source.readString();

    }

    /**
     * Writes the BaseData part first, then the fields in the order readFromParcel expects.
     * writeString accepts null and readString gives null back for it, so unset String fields
     * survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeInt(user_idx);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(videoUrl);
        dest.writeString(userContentIdx);
        dest.writeString(projectName);
        dest.writeString(contestName);
        dest.writeLong(distance);
        dest.writeString(profileImgUrl);
        dest.writeString(groupImgUrl);
        dest.writeString(thumbnail_user_idx);
        dest.writeString(thumbnail_nickname);
        dest.writeString(thumbnail_profile_img);
        dest.writeString(best_yn);
        dest.writeString(reaction_yn);
        dest.writeInt(isFallow);
        dest.writeLong(date);
        dest.writeInt(like_count);
        dest.writeString(like_yn);
        dest.writeString(thankmsg);
        dest.writeString(latest_badge);
        dest.writeString(country);
        dest.writeString(deleted_yn);
    }
}
