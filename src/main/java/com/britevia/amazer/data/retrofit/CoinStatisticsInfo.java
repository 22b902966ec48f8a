/*
 * Groups three RefererUserInfo values under recent, sum and top, plus one GiftContentInfo under
 * user, exposed only through plain getters and setters. Its Parcel methods pass straight through
 * to BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class CoinStatisticsInfo extends BaseData {
    /**
     * recent, sum and top share the RefererUserInfo type, so they have the same shape; each one is
     * null until set.
     */
    private RefererUserInfo recent;
    private RefererUserInfo sum;
    private RefererUserInfo top;
    private GiftContentInfo user;

    public CoinStatisticsInfo() {

    }

    public RefererUserInfo getRecent() {
        return recent;
    }

    public RefererUserInfo getSum() {
        return sum;
    }

    public RefererUserInfo getTop() {
        return top;
    }

    public GiftContentInfo getUser() {
        return user;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setRecent(RefererUserInfo recent) {
        this.recent = recent;
    }

    public void setSum(RefererUserInfo sum) {
        this.sum = sum;
    }

    public void setTop(RefererUserInfo top) {
        this.top = top;
    }

    public void setUser(GiftContentInfo user) {
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
