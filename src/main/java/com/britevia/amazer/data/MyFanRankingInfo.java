/*
 * Holds one entry of a fan ranking list: identity, display images, a follow flag, coin totals and
 * a rank, plus a type tag that starts as TYPE_OTHER. Getters and setters expose each field
 * directly, with no checks. writeToParcel and readFromParcel move the flat fields through an
 * Android Parcel after the base class's own data, in one fixed order that both methods must keep
 * in step. The nested entries in Top2Data and Top3Data are reachable only through their accessors
 * and are never written to the parcel.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class MyFanRankingInfo extends BaseData {


    /**
     * Possible values for type. Nothing in this class compares against them, so they only matter
     * to callers reading getType().
     */
    public static final int TYPE_TOP1 = 101;
    public static final int TYPE_TOP_TWO = 102;
    public static final int TYPE_OTHER = 120;

    /**
     * Extra entries attached by setTop2Data and setTop3Data. They are held by reference only and
     * are left untouched by readFromParcel, so a copy read into a new object has them null.
     */
    private MyFanRankingInfo Top2Data;
    private MyFanRankingInfo Top3Data;

    private int type = TYPE_OTHER;

    private int idx;
    private String id;
    private String name;
    private String profileImgUrl;
    /**
     * Starts as "KR" on a new object, but readFromParcel overwrites it with whatever string was
     * written, including null.
     */
    private String countryImgUrl="KR";
    private int isFallow;
    private long coin;
    private long paid_coin;
    private long free_coin;
    private int rank;

    public long getCoin() {
        return coin;
    }

    public String getCountryImgUrl() {
        return countryImgUrl;
    }

    public long getFree_coin() {
        return free_coin;
    }

    public String getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public int getIsFallow() {
        return isFallow;
    }

    public String getName() {
        return name;
    }

    public long getPaid_coin() {
        return paid_coin;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public int getRank() {
        return rank;
    }

    public MyFanRankingInfo getTop2Data() {
        return Top2Data;
    }

    public MyFanRankingInfo getTop3Data() {
        return Top3Data;
    }

    public int getType() {
        return type;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        // The base class's data comes first because writeToParcel writes it first. Reading fields
        // in any other order than they were written shifts every later value onto the wrong field.
        super.readFromParcel(parcel);
        type = parcel.readInt();
        idx = parcel.readInt();
        id = parcel.readString();
        name = parcel.readString();
        profileImgUrl = parcel.readString();
        countryImgUrl = parcel.readString();
        isFallow = parcel.readInt();
        coin = parcel.readLong();
        paid_coin = parcel.readLong();
        free_coin = parcel.readLong();
        rank = parcel.readInt();
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setCountryImgUrl(String countryImgUrl) {
        this.countryImgUrl = countryImgUrl;
    }

    public void setFree_coin(long free_coin) {
        this.free_coin = free_coin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setIsFallow(int isFallow) {
        this.isFallow = isFallow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaid_coin(long paid_coin) {
        this.paid_coin = paid_coin;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTop2Data(MyFanRankingInfo top2Data) {
        Top2Data = top2Data;
    }

    public void setTop3Data(MyFanRankingInfo top3Data) {
        Top3Data = top3Data;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeInt(idx);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(profileImgUrl);
        dest.writeString(countryImgUrl);
        dest.writeInt(isFallow);
        dest.writeLong(coin);
        dest.writeLong(paid_coin);
        dest.writeLong(free_coin);
        dest.writeInt(rank);
    }
}
