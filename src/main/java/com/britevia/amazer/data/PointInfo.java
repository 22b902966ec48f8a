/*
 * Holds a user's balances as int counts: total, free and paid coin, dia and dia_coin, coin_added,
 * luckybox_coin, ticket and require_ticket. Fields are set and read directly through setters and
 * getters. Nothing checks that the parts add up to coin or that values stay non-negative.
 * writeToParcel and readFromParcel carry all nine ints, base data first, in one shared order.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class PointInfo extends BaseData {


    /**
     * Stored as int, unlike the long coin fields in MyFanRankingInfo, so values above
     * 2,147,483,647 cannot be held here. A caller converting from a long must narrow it.
     */
    private int coin;
    private int free_coin;
    private int paid_coin;
    private int dia;
    private int dia_coin;
    private int coin_added;
    private int luckybox_coin;
    private int ticket;
    private int require_ticket;

    public int getCoin() {
        return coin;
    }

    public int getCoin_added() {
        return coin_added;
    }

    public int getDia() {
        return dia;
    }

    public int getDia_coin() {
        return dia_coin;
    }

    public int getFree_coin() {
        return free_coin;
    }

    public int getLuckybox_coin() {
        return luckybox_coin;
    }

    public int getPaid_coin() {
        return paid_coin;
    }

    public int getRequire_ticket() {
        return require_ticket;
    }

    public int getTicket() {
        return ticket;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        // Read order must match writeToParcel: coin, free_coin, paid_coin, dia, dia_coin,
        // coin_added, luckybox_coin, ticket, require_ticket. Because all are ints, a swap would
        // not fail; it would silently misassign values.
        coin = parcel.readInt();
        free_coin = parcel.readInt();
        paid_coin = parcel.readInt();
        dia = parcel.readInt();
        dia_coin = parcel.readInt();
        coin_added = parcel.readInt();
        luckybox_coin = parcel.readInt();
        ticket = parcel.readInt();
        require_ticket = parcel.readInt();
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoin_added(int coin_added) {
        this.coin_added = coin_added;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDia_coin(int dia_coin) {
        this.dia_coin = dia_coin;
    }

    public void setFree_coin(int free_coin) {
        this.free_coin = free_coin;
    }

    public void setLuckybox_coin(int luckybox_coin) {
        this.luckybox_coin = luckybox_coin;
    }

    public void setPaid_coin(int paid_coin) {
        this.paid_coin = paid_coin;
    }

    public void setRequire_ticket(int require_ticket) {
        this.require_ticket = require_ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        dest.writeInt(coin);
        dest.writeInt(free_coin);
        dest.writeInt(paid_coin);
        dest.writeInt(dia);
        dest.writeInt(dia_coin);
        dest.writeInt(coin_added);
        dest.writeInt(luckybox_coin);
        dest.writeInt(ticket);
        dest.writeInt(require_ticket);
    }
}
