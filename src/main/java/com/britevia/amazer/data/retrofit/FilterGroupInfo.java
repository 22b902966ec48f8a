/*
 * Groups StickerInfo items under a group_idx string. getItems and setItems pass the list reference
 * without copying it, so changes made through either are shared with the caller.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.StickerInfo;

import java.util.ArrayList;

public class FilterGroupInfo extends BaseData{
    private String group_idx;
    /**
     * Null until setItems is called, so an unset group and an empty one are different cases.
     */
    private ArrayList<StickerInfo> items;

    public String getGroup_idx() {
        return group_idx;
    }

    public ArrayList<StickerInfo> getItems() {
        return items;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);

    }

    public void setGroup_idx(String group_idx) {
        this.group_idx = group_idx;
    }

    public void setItems(ArrayList<StickerInfo> items) {
        this.items = items;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
