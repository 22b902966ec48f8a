/*
 * Holds a response envelope of a status string, a version string and a list of StickerCategoryInfo
 * entries, filled and read through plain getters and setters.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class StickerCategoryParentInfo extends BaseData {

    /**
     * A String here, unlike the int status used by most other envelope classes in this package.
     */
    private String status;
    private String version;
    private ArrayList<StickerCategoryInfo> data;

    /**
     * Null until setData is called; the list is returned as is, not copied.
     */
    public ArrayList<StickerCategoryInfo> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only BaseData state passes through the parcel for this class.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setData(ArrayList<StickerCategoryInfo> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
