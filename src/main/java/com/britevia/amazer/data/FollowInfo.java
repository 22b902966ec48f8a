/*
 * Holds one user entry for follow lists: a numeric user_idx, a string id, a name, a profile image
 * URL, a country, an int follow state and an int type. All seven fields are parcelled after the
 * base data, and readFromParcel and writeToParcel use the same order: two ints, three strings, an
 * int, then a string.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class FollowInfo extends BaseData {
	
	/**
	 * Default for type. Any entry never given a type, or rebuilt from an unset one, reports -1.
	 */
	public static final int TYPE_OHTER = -1;
	
	private String id;
	private String name;
	private String profileImgUrl;
	
	private String country;
	
	
	
	/**
	 * Follow state is kept as an int that starts at 0; this class gives no other values a fixed
	 * meaning.
	 */
	private int isFallow = 0;
	private int type = TYPE_OHTER;
	
	private int user_idx;
	
	
	

	public String getCountry() {
		return country;
	}

	public String getId() {
		return id;
	}

	public int getIsFallow() {
		return isFallow;
	}

	public String getName() {
		return name;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
	
	public int getType() {
		return type;
	}

	public int getUser_idx() {
		return user_idx;
	}

	/**
	 * The order is type, user_idx, id, name, profileImgUrl, isFallow, country, exactly as in
	 * writeToParcel. Swapping two reads of the same kind would silently mix up values instead of
	 * failing.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		
		type = in.readInt();		
		user_idx = in.readInt();			
		id = in.readString();	
		name = in.readString();
		profileImgUrl = in.readString();		
		isFallow = in.readInt();		
		country = in.readString();
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsFallow(int isFallow) {
		this.isFallow = isFallow;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_idx(int user_idx) {
		this.user_idx = user_idx;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);
		
		dest.writeInt(type);
		dest.writeInt(user_idx);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(profileImgUrl);		
		dest.writeInt(isFallow);		
		dest.writeString(country);
	}

}
