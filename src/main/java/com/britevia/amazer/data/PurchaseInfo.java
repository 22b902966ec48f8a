/*
 * Holds one purchasable item as seven strings set and read through plain accessors, and copies
 * them to and from an Android Parcel after BaseData's own fields. writeToParcel and readFromParcel
 * must handle the same seven strings in the same order, because a Parcel gives values back by
 * position rather than by name.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class PurchaseInfo extends BaseData {
    /**
     * Every field is kept as a raw string, so prices and amounts are not parsed or checked here.
     */
    private String idx;
    private String ios_price;
    private String aos_price;
    private String coin;
    private String amazing;
    private String dia;
    private String status;

    public PurchaseInfo() {

    }

    public String getAmazing() {
        return amazing;
    }

    public String getAos_price() {
        return aos_price;
    }

    public String getCoin() {
        return coin;
    }

    public String getDia() {
        return dia;
    }

    public String getIdx() {
        return idx;
    }

    public String getIos_price() {
        return ios_price;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The super call must come first here and in writeToParcel so that BaseData's fields
        // occupy the same leading slots on both sides.
        super.readFromParcel(in);
        // The order idx, ios_price, aos_price, coin, amazing, dia, status must match writeToParcel
        // exactly; reordering or inserting one field shifts every later value into the wrong
        // member.
        this.idx = in.readString();
        this.ios_price = in.readString();
        this.aos_price = in.readString();
        this.coin = in.readString();
        this.amazing = in.readString();
        this.dia = in.readString();
        this.status = in.readString();
    }

    public void setAmazing(String amazing) {
        this.amazing = amazing;
    }

    public void setAos_price(String aos_price) {
        this.aos_price = aos_price;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setIos_price(String ios_price) {
        this.ios_price = ios_price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Same order as readFromParcel; adding a field means adding it at the same position in
        // both methods.
        dest.writeString(this.idx);
        dest.writeString(this.ios_price);
        dest.writeString(this.aos_price);
        dest.writeString(this.coin);
        dest.writeString(this.amazing);
        dest.writeString(this.dia);
        dest.writeString(this.status);
    }
}
