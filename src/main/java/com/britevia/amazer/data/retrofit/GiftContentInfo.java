/*
 * Holds a coin total, a content hash and a supporter count for one piece of content, with plain
 * accessors; GiftTransactionParentInfo and GiftUserParentInfo keep it as their content field.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

public class GiftContentInfo extends BaseData {
	private int coins;
	/**
	 * With Gson, the JSON key hash1 is used when writing, while hash1, content_hash or hash are
	 * each accepted when reading.
	 */
	@SerializedName(value = "hash1", alternate = {"content_hash", "hash"})
	private String content_hash;
	private int supporters;
	

	public int getCoins() {
		return coins;
	}


	public String getContent_hash() {
		return content_hash;
	}


	public int getSupporters() {
		return supporters;
	}


	public void setCoins(int coins) {
		this.coins = coins;
	}


	public void setContent_hash(String content_hash) {
		this.content_hash = content_hash;
	}


	public void setSupporters(int supporters) {
		this.supporters = supporters;
	}


	/**
	 * Parcels only the BaseData part, so coins, content_hash and supporters are not carried
	 * through a parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}

}
