/*
 * Describes one row of a ranking list: the user's identity, display images and video, win count
 * and percentage, rank and points, follow and video counts, the viewer's own rank and score, a
 * delay and a month string, plus a type tag that starts as TYPE_OTHER. The same object can carry
 * two further rows in Top2Data and Top3Data. Only part of the state crosses a Parcel:
 * writeToParcel and readFromParcel share one order for eighteen fields after the base data, and
 * every other field stays with the Java object alone.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class RankingInfo extends BaseData {

    /**
     * Values for type, including the header variants. The class only stores and parcels type and
     * never branches on these values itself.
     */
    public static final int TYPE_TOP1 = 101;
    public static final int TYPE_TOP_TWO = 102;
    public static final int TYPE_OTHER = 120;
    public static final int TYPE_HEADER_TODAY = 121;
    public static final int TYPE_HEADER_YESTERDAY = 122;
    public static final int TYPE_HEADER_WEEK = 123;
    public static final int TYPE_HEADER_WEEK_NOW = 124;

    /**
     * Extra rows attached by setter and never parceled. readFromParcel leaves them as they were on
     * the receiving object, which means null on a fresh one.
     */
    private RankingInfo Top2Data;
    private RankingInfo Top3Data;

    private int type = TYPE_OTHER;

    private String id;
    private String name;
    /**
     * score is a String while my_score is a long. Neither is parsed here, and score is not written
     * to the parcel.
     */
    private String score;
    private String profileImgUrl;
    private String imgUrl;
    private String videoUrl;
    private int win;
    private String percentage;
    private int rank;
    private long rank_point;
    private long follow_count;
    private long video_count;
    /**
     * Not parceled, so a copy rebuilt through readFromParcel on a new object reads false here
     * regardless of the sender's value.
     */
    private boolean followed;
    private String countryImgUrl;
    private String content_idx;
    private int my_rank;
    private long my_score;
    private long delay;
    /**
     * The fields from profile_img through user_hash are settable but are left out of both parcel
     * methods. They reach the other side only if they are set again there.
     */
    private String profile_img;
    private String username;
    private String country;
    private String fullname;
    private String user_idx;
    private String user_hash;
    private String nowMonth;

    /**
     * Leaves every field at its Java default except type, which starts as TYPE_OTHER.
     */
    public RankingInfo() {
    }

    public String getContent_idx() {
        return content_idx;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryImgUrl() {
        return countryImgUrl;
    }

    public long getDelay() {
        return delay;
    }

    public long getFollow_count() {
        return follow_count;
    }

    public String getFullname() {
        return fullname;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMy_rank() {
        return my_rank;
    }

    public long getMy_score() {
        return my_score;
    }

    public String getName() {
        return name;
    }

    public String getNowMonth() {
        return nowMonth;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public int getRank() {
        return rank;
    }

    public long getRank_point() {
        return rank_point;
    }

    public String getScore() {
        return score;
    }

    public RankingInfo getTop2Data() {
        return Top2Data;
    }

    public RankingInfo getTop3Data() {
        return Top3Data;
    }

    public int getType() {
        return type;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getVideo_count() {
        return video_count;
    }

    public int getWin() {
        return win;
    }

    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        // Follows writeToParcel field for field. video_count is read before follow_count, the
        // reverse of their declaration order, because that is the order in which they are written.
        type = parcel.readInt();
        id = parcel.readString();
        name = parcel.readString();
        profileImgUrl = parcel.readString();
        imgUrl = parcel.readString();
        videoUrl = parcel.readString();
        win = parcel.readInt();
        percentage = parcel.readString();
        rank = parcel.readInt();
        rank_point = parcel.readLong();
        video_count = parcel.readLong();
        follow_count = parcel.readLong();
        countryImgUrl = parcel.readString();
        content_idx = parcel.readString();
        my_rank = parcel.readInt();
        my_score = parcel.readLong();
        delay = parcel.readLong();
        nowMonth = parcel.readString();
    }

    public void setContent_idx(String content_idx) {
        this.content_idx = content_idx;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryImgUrl(String countryImgUrl) {
        this.countryImgUrl = countryImgUrl;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setFollow_count(long follow_count) {
        this.follow_count = follow_count;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public void setMy_score(long my_score) {
        this.my_score = my_score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowMonth(String nowMonth) {
        this.nowMonth = nowMonth;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRank_point(long rank_point) {
        this.rank_point = rank_point;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTop2Data(RankingInfo top2Data) {
        Top2Data = top2Data;
    }

    public void setTop3Data(RankingInfo top3Data) {
        Top3Data = top3Data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideo_count(long video_count) {
        this.video_count = video_count;
    }

    public void setWin(int win) {
        this.win = win;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        // The order here defines the parcel layout that readFromParcel expects. Strings and
        // numbers are interleaved, so moving one write without moving the matching read misreads
        // every later field.
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(profileImgUrl);
        dest.writeString(imgUrl);
        dest.writeString(videoUrl);
        dest.writeInt(win);
        dest.writeString(percentage);
        dest.writeInt(rank);
        dest.writeLong(rank_point);
        dest.writeLong(video_count);
        dest.writeLong(follow_count);
        dest.writeString(countryImgUrl);
        dest.writeString(content_idx);
        dest.writeInt(my_rank);
        dest.writeLong(my_score);
        dest.writeLong(delay);
        dest.writeString(nowMonth);
    }

    /**
     * Builds a row from an id, name, image, win count and percentage only. type stays TYPE_OTHER
     * and every other field keeps its default, for example rank 0 and profileImgUrl null.
     */
    public RankingInfo(String id, String name, String imgUrl, int win, String percentage) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
        this.win = win;
        this.percentage = percentage;
    }
}
