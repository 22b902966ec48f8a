/*
 * Carries a list of tag strings and a list of BannerInfo entries, together with an integer status
 * and a version string. The object is filled and read through getters and setters, and it is the
 * payload held by OfficialTagParentInfo.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class OfficialTagInfo extends BaseData {

    private int status;
    private String version;
    private ArrayList<String> tags;
    private ArrayList<BannerInfo> banners;

    public ArrayList<BannerInfo> getBanners() {
        return banners;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Hands back the live list, so a change made by a caller shows up in later calls; it is null
     * until setTags is called.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only BaseData state goes through the parcel here; tags and banners are set through their
     * setters.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

    }

    public void setBanners(ArrayList<BannerInfo> banners) {
        this.banners = banners;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }
}
