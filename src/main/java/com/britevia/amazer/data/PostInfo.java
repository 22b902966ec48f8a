/*
 * Holds two growable lists, contest entries and banner entries, filled one at a time through the
 * add methods. The getters return the live lists, so changes made through them show up here.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class PostInfo extends BaseData
{

    private ArrayList<ContestInfo> contestList = new ArrayList<>();
    private ArrayList<BannerInfo> bannerInfos = new ArrayList<>();

    public void addBannerInfo(BannerInfo info){
        bannerInfos.add(info);
    }
    public void addContestInfo(ContestInfo info){
        contestList.add(info);
    }

    public ArrayList<BannerInfo> getBannerInfos() {
        return bannerInfos;
    }

    public ArrayList<ContestInfo> getContestList() {
        return contestList;
    }

    /**
     * Only the BaseData part crosses a Parcel; both lists are left as they are, which is empty on
     * a new object.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

}
