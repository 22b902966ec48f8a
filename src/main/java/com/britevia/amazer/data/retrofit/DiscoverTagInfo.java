/*
 * Holds one discover section: a tag, a curation id, an event string, a list of BattleItemInfo
 * contents and a view type. The view type is the only field that starts with an explicit value.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;

public class DiscoverTagInfo extends BaseData{
    /**
     * Each new instance starts with viewType set to VIEW_TYPE_NORMAL (0). VIEW_TYPE_NATIVE_AD (1)
     * applies only after setViewType is called with it.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_NATIVE_AD = 1;
    private int viewType = VIEW_TYPE_NORMAL;

    private String tag;
    private String curation_idx;
    private String event;
    /**
     * Null until setContents is called; getContents hands back the same list, not a copy.
     */
    private ArrayList<BattleItemInfo> contents;

    public ArrayList<BattleItemInfo> getContents() {
        return contents;
    }

    public String getCuration_idx() {
        return curation_idx;
    }

    public String getEvent() {
        return event;
    }

    public String getTag() {
        return tag;
    }

    public int getViewType() {
        return viewType;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
    }

    public void setContents(ArrayList<BattleItemInfo> contents) {
        this.contents = contents;
    }

    public void setCuration_idx(String curation_idx) {
        this.curation_idx = curation_idx;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
