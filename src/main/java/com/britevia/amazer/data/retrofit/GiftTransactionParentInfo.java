/*
 * Groups a list of GiftTransactionInfo entries with the GiftContentInfo they concern, a GiftInfo
 * held as user, and a last_key string. GiftListParentInfo carries it as its data.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class GiftTransactionParentInfo extends BaseData {
	
	private GiftContentInfo content;
	private GiftInfo user;
	private String last_key;
	private ArrayList<GiftTransactionInfo> transactions;
	
	
	
	
	public GiftContentInfo getContent() {
		return content;
	}


	public String getLast_key() {
		return last_key;
	}


	public ArrayList<GiftTransactionInfo> getTransactions() {
		return transactions;
	}


	public GiftInfo getUser() {
		return user;
	}


	public void setContent(GiftContentInfo content) {
		this.content = content;
	}


	public void setLast_key(String last_key) {
		this.last_key = last_key;
	}


	public void setTransactions(ArrayList<GiftTransactionInfo> transactions) {
		this.transactions = transactions;
	}


	public void setUser(GiftInfo user) {
		this.user = user;
	}


	public GiftTransactionParentInfo() { }


	/**
	 * Parcels only the BaseData part; content, user, last_key and transactions are not written,
	 * and readFromParcel restores none of them.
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
