/*
 * Holds one tournament schedule record and moves it across an Android Parcel. writeToParcel lets
 * BaseData write first, then appends the schedule id, type, content limit, the previous, current,
 * next and server date strings, and the delay. readFromParcel pulls the same values back in that
 * same order. Battle items gather in a separate list through addBattleItemInfo or
 * setBattleItemInfoList and do not go into the parcel.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class TourneyInfo extends BaseData {

    private String current_date_utc;

    private long delay;

    private int limit_content;

    private String next_date_utc;

    private String prev_date_utc;

    private String schedule_idx;

    private String server_date_utc;

    /**
     * Starts empty so addBattleItemInfo can append without a null check; setBattleItemInfoList
     * puts the caller's list in its place, and after setBattleItemInfoList(null) a later add
     * throws NullPointerException.
     */
    private ArrayList<BattleItemInfo> battleItemInfoList = new ArrayList<>();
    private int type;



    public void addBattleItemInfo(BattleItemInfo battleItemInfo)
    {
        battleItemInfoList.add(battleItemInfo);
    }

    /**
     * Returns the held list itself rather than a copy, so changes made by the caller show up in
     * this object.
     */
    public ArrayList<BattleItemInfo> getBattleItemInfoList() {
        return battleItemInfoList;
    }

    public String getCurrent_date_utc() {
        return current_date_utc;
    }

    public long getDelay() {
        return delay;
    }

    public int getLimit_content() {
        return limit_content;
    }

    public String getNext_date_utc() {
        return next_date_utc;
    }

    public String getPrev_date_utc() {
        return prev_date_utc;
    }

    public String getSchedule_idx() {
        return schedule_idx;
    }

    public String getServer_date_utc() {
        return server_date_utc;
    }

    public int getType() {
        return type;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        schedule_idx = in.readString();
        type = in.readInt();
        limit_content = in.readInt();
        prev_date_utc = in.readString();
        current_date_utc = in.readString();
        next_date_utc = in.readString();
        server_date_utc = in.readString();
        delay = in.readLong();
    }

    public void setBattleItemInfoList(ArrayList<BattleItemInfo> battleItemInfoList) {
        this.battleItemInfoList = battleItemInfoList;
    }

    public void setCurrent_date_utc(String current_date_utc) {
        this.current_date_utc = current_date_utc;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setLimit_content(int limit_content) {
        this.limit_content = limit_content;
    }

    public void setNext_date_utc(String next_date_utc) {
        this.next_date_utc = next_date_utc;
    }

    public void setPrev_date_utc(String prev_date_utc) {
        this.prev_date_utc = prev_date_utc;
    }

    public void setSchedule_idx(String schedule_idx) {
        this.schedule_idx = schedule_idx;
    }

    public void setServer_date_utc(String server_date_utc) {
        this.server_date_utc = server_date_utc;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with readFromParcel; any field added here needs a read at the
        // same position and of the same type, such as readLong for the long delay.
        super.writeToParcel(dest, flags);
        dest.writeString(schedule_idx);
        dest.writeInt(type);
        dest.writeInt(limit_content);
        dest.writeString(prev_date_utc);
        dest.writeString(current_date_utc);
        dest.writeString(next_date_utc);
        dest.writeString(server_date_utc);
        dest.writeLong(delay);
    }
}
