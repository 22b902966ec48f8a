/*
 * Bundles a ranking result: the list of ranked users, the schedule it belongs to, the caller's own
 * RankingInfo entry and a cache flag. RankingParent2Info holds it as its payload, and each part is
 * read and replaced through getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.ScheduleInfo;

import java.util.ArrayList;

public class RankingParentInfo extends BaseData {

    /**
     * Defaults to false and changes only through setCache; this class does not read it anywhere
     * itself.
     */
    private boolean cache;
    private ArrayList<RankingInfo> users;
    private ScheduleInfo schedule;
    private RankingInfo my_ranking;

    /**
     * Kept apart from the users list, so it can be read even when the caller is not among the
     * listed entries; null until setMy_ranking is called.
     */
    public RankingInfo getMy_ranking() {
        return my_ranking;
    }

    public ScheduleInfo getSchedule() {
        return schedule;
    }

    public ArrayList<RankingInfo> getUsers() {
        return users;
    }

    public boolean isCache() {
        return cache;
    }

    /**
     * Only BaseData state comes from the parcel; the four fields here are set only through their
     * setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setMy_ranking(RankingInfo my_ranking) {
        this.my_ranking = my_ranking;
    }

    public void setSchedule(ScheduleInfo schedule) {
        this.schedule = schedule;
    }

    public void setUsers(ArrayList<RankingInfo> users) {
        this.users = users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
