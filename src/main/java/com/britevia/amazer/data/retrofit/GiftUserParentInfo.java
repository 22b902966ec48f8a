/*
 * Holds a list of RefererUserInfo users with the GiftContentInfo they relate to and a last_key
 * string. GiftUserListParentInfo carries it as its data.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class GiftUserParentInfo extends BaseData {
	private GiftContentInfo content;
	private String last_key;
	private ArrayList<RefererUserInfo> users;
	
	
	
	public GiftContentInfo getContent() {
		return content;
	}
	public String getLast_key() {
		return last_key;
	}
	public ArrayList<RefererUserInfo> getUsers() {
		return users;
	}
	
	public void setContent(GiftContentInfo content) {
		this.content = content;
	}
	public void setLast_key(String last_key) {
		this.last_key = last_key;
	}
	public void setUsers(ArrayList<RefererUserInfo> users) {
		this.users = users;
	}
	
	public GiftUserParentInfo() { }
	
	/**
	 * Parcels only the BaseData part, so content, last_key and users are not restored by
	 * readFromParcel.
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
