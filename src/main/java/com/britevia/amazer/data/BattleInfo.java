/*
 * Holds a battle's id, title, banner, info URL, project index and name, plus two lists of
 * BattleItemInfo entries, one for today's items and one general. Items are appended through the
 * add methods, or a whole list is replaced by its setter. The getters return the live lists, so
 * changes made through them alter this object. Parcel transfer writes the parent's values, then
 * the six strings, then the today list before the general list.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class BattleInfo extends BaseData {

    /** id */
    private String id;

    /** title */
    private String title;

    /** banner */
    private String banner;

    /** info_url */
    private String info_url;

    private String projectIdx;

    private String projectName;

    /** today battle item list */
    private ArrayList<BattleItemInfo> todayBattleItemInfoList = new ArrayList<BattleItemInfo>();

    /** battle item list */
    private ArrayList<BattleItemInfo> battleItemInfoList = new ArrayList<BattleItemInfo>();

    /**
     * Appends to whatever list is current, which after setBattleItemInfoList is the caller's own
     * list, so the caller sees the addition too.
     */
    public void addBattleItemInfo(BattleItemInfo battleItemInfo) {
        battleItemInfoList.add(battleItemInfo);
    }

    public void addTodayBattleItemInfo(BattleItemInfo todayBattleItemInfo) {
        todayBattleItemInfoList.add(todayBattleItemInfo);
    }

    public String getBanner() {
        return banner;
    }

    public ArrayList<BattleItemInfo> getBattleItemInfoList() {
        return battleItemInfoList;
    }

    public String getId() {
        return id;
    }

    public String getInfo_url() {
        return info_url;
    }

    public String getProjectIdx() {
        return projectIdx;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<BattleItemInfo> getTodayBattleItemInfoList() {
        return todayBattleItemInfoList;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The parent fields, six strings and then both item lists, in the order writeToParcel
        // writes them.
        super.readFromParcel(parcel);
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.banner = parcel.readString();
        this.info_url = parcel.readString();
        this.projectIdx = parcel.readString();
        this.projectName = parcel.readString();
        // readList appends to the list it is given instead of replacing it, so items already in
        // these lists before the read stay in front of the ones read; on a newly built object both
        // lists start empty.
        parcel.readList(this.todayBattleItemInfoList, BattleItemInfo.class.getClassLoader());
        parcel.readList(this.battleItemInfoList, BattleItemInfo.class.getClassLoader());
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Stores the given reference as is; callers must pass a non-null list, since addBattleItemInfo
     * and readFromParcel call methods on it and would throw NullPointerException.
     */
    public void setBattleItemInfoList(ArrayList<BattleItemInfo> battleItemInfoList) {
        this.battleItemInfoList = battleItemInfoList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    public void setProjectIdx(String projectIdx) {
        this.projectIdx = projectIdx;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodayBattleItemInfoList(ArrayList<BattleItemInfo> todayBattleItemInfoList) {
        this.todayBattleItemInfoList = todayBattleItemInfoList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.banner);
        parcel.writeString(this.info_url);
        parcel.writeString(this.projectIdx);
        parcel.writeString(this.projectName);
        // The today list is written before the general list, and the two readList calls must keep
        // that order or their contents swap.
        parcel.writeList(this.todayBattleItemInfoList);
        parcel.writeList(this.battleItemInfoList);
    }
}
