/*
 * Holds a list of BattleItemInfo contents, reached through a getter and a setter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;

public class TagEventInfo extends BaseData {

    private ArrayList<BattleItemInfo> contents;

    /**
     * Returns the live list, or null before setContents is called.
     */
    public ArrayList<BattleItemInfo> getContents() {
        return contents;
    }

    /**
     * Only BaseData state passes through the parcel; contents is set through setContents.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setContents(ArrayList<BattleItemInfo> contents) {
        this.contents = contents;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
