/*
 * Holds one guide selection: event, curation index, title and type strings plus a list of
 * BattleItemInfo items, each with a getter and setter. GuideSelectParentInfo keeps a list of these
 * as its data.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;

public class GuideSelectInfo extends BaseData {
    private String event;
    private String curation_idx;
    private String title;
    private String type;
    private ArrayList<BattleItemInfo> items;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    public String getCuration_idx() {
        return curation_idx;
    }

    public void setCuration_idx(String curation_idx) {
        this.curation_idx = curation_idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<BattleItemInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<BattleItemInfo> items) {
        this.items = items;
    }

    /**
     * Writes only the BaseData part, so event, curation_idx, title, type and items are not carried
     * through a parcel, and readFromParcel matches this by reading only the superclass part.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }
}
