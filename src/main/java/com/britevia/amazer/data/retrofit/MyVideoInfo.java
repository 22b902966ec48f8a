/*
 * Pairs a count with a list of BattleItemInfo entries. The count is stored separately from the
 * list, so nothing here keeps contents_count equal to contents.size(). Its parcel methods only
 * delegate to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;

public class MyVideoInfo extends BaseData {
    private int contents_count;
    private ArrayList<BattleItemInfo> contents;

    /**
     * Null until setContents or a deserializer assigns a list.
     */
    public ArrayList<BattleItemInfo> getContents() {
        return contents;
    }

    public int getContents_count() {
        return contents_count;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

    }

    public void setContents(ArrayList<BattleItemInfo> contents) {
        this.contents = contents;
    }

    public void setContents_count(int contents_count) {
        this.contents_count = contents_count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }
}
