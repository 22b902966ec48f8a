/*
 * Holds one user's score entry (user, name, profile image URL, score, total score, created time
 * and rank) and copies it to and from an Android Parcel after the BaseData part. The read and
 * write methods must keep the same field order and types, because a Parcel stores values without
 * names.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class AmazingInfo extends BaseData
{
    private String userIdx;
    private String userName;
    private String profileImgUrl;
    private long score;
    private long totalScore;
    private long created;
    private int rank;


    public long getCreated() {
        return created;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public int getRank() {
        return rank;
    }

    public long getScore() {
        return score;
    }

    public long getTotalScore() {
        return totalScore;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setTotalScore(long totalScore) {
        this.totalScore = totalScore;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * created is read before score, matching writeToParcel rather than the declaration order;
     * changing the order on only one side would swap the long values between fields.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        userIdx = source.readString();
        userName = source.readString();
        profileImgUrl = source.readString();
        created = source.readLong();
        score = source.readLong();
        totalScore = source.readLong();
        rank = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super runs first so the BaseData values sit ahead of these in the Parcel, where
        // readFromParcel expects them.
        super.writeToParcel(dest, flags);
        dest.writeString(userIdx);
        dest.writeString(userName);
        dest.writeString(profileImgUrl);
        dest.writeLong(created);
        dest.writeLong(score);
        dest.writeLong(totalScore);
        dest.writeInt(rank);
    }

}
