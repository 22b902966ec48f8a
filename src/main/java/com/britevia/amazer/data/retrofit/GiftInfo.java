/*
 * Describes one gift item by hash, icon, coin value and received coins, and parcels these four
 * fields after the BaseData part, reading them back in the same order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

public class GiftInfo extends BaseData {
	private String hash, icon;
	/**
	 * Gson writes this as coin1 and accepts coin1, coin or coins when reading.
	 */
	@SerializedName(value = "coin1", alternate = {"coin", "coins"})
	private int coin;
	private int received_coins;

	/**
	 * Public flag with no accessor that writeToParcel does not write, so an object newly filled by
	 * readFromParcel keeps the default false.
	 */
	public boolean isCheck;
	
	public String getHash() {
		return hash;
	}

	public String getIcon() {
		return icon;
	}

	public int getCoin() {
		return coin;
	}

	public int getReceived_coins() {
		return received_coins;
	}

	public void setReceived_coins(int received_coins) {
		this.received_coins = received_coins;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part goes first because readFromParcel reads it first; the fields then
		// follow as string, string, int, int, and readFromParcel must read them in exactly this
		// order.
		super.writeToParcel(dest, flags);
		dest.writeString(hash);
		dest.writeString(icon);
		dest.writeInt(coin);
		dest.writeInt(received_coins);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		hash = in.readString();
		icon = in.readString();
		coin = in.readInt();
		received_coins = in.readInt();
	}
	
}
