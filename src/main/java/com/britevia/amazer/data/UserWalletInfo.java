/*
 * Holds a user's idx and three long values, cash, diamond and point, and copies them through an
 * Android Parcel after BaseData's part. writeToParcel and readFromParcel use the same order: the
 * string first, then the three longs.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class UserWalletInfo extends BaseData {

    private String user_idx;
    private long cash;
    private long diamond;
    private long point;

    public long getCash() {
        return cash;
    }

    public long getDiamond() {
        return diamond;
    }

    public long getPoint() {
        return point;
    }

    public String getUser_idx() {
        return user_idx;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The three readLong calls must stay in cash, diamond, point order; swapping two would
        // quietly exchange them, so cash 100 and diamond 5 would come back as 5 and 100.
        super.readFromParcel(in);
        user_idx = in.readString();
        cash = in.readLong();
        diamond = in.readLong();
        point = in.readLong();
    }

    public void setCash(long cash) {
        this.cash = cash;
    }

    public void setDiamond(long diamond) {
        this.diamond = diamond;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(user_idx);
        dest.writeLong(cash);
        dest.writeLong(diamond);
        dest.writeLong(point);
    }
}
