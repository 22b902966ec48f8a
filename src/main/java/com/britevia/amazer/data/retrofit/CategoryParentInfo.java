/*
 * Wraps a list of CategoryInfo with an integer status and a version string. The list is declared
 * with its full java.util name, which is the same type as the imported ArrayList. getData and
 * setData hand over the list reference without copying it.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.CategoryInfo;

import java.util.ArrayList;

public class CategoryParentInfo extends BaseData{

    private int status;
    private String version;
    /**
     * Null until setData is called, so callers iterating it need a null check.
     */
    private java.util.ArrayList<CategoryInfo> data;

    public java.util.ArrayList<CategoryInfo> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
    }

    public void setData(java.util.ArrayList<CategoryInfo> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
