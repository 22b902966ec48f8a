/*
 * Holds a feed curation id, a description and a list of recommended SignupFollowInfo users. Only
 * curation_idx is parcelled after the base data, so the users and description are lost on a Parcel
 * round trip.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class FeedFollowRecommendInfo extends BaseData {

	private String curation_idx;			
	private String description;
	
	/**
	 * Starts empty, so addUser works without a prior setUsers call. setUsers swaps in the caller's
	 * own list object, which is then shared.
	 */
	private ArrayList<SignupFollowInfo> users = new ArrayList<>();

	public void addUser(SignupFollowInfo u) {
		this.users.add(u);
	}
	public String getCuration_idx() {
		return curation_idx;
	}
	public String getDescription() {
		return description;
	}
	public ArrayList<SignupFollowInfo> getUsers() {
		return users;
	}
	
	/**
	 * Reads only curation_idx, matching writeToParcel.
	 */
	@Override
    public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		curation_idx = in.readString();		
    }
	public void setCuration_idx(String curation_idx) {
		this.curation_idx = curation_idx;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUsers(ArrayList<SignupFollowInfo> users) {
		this.users = users;
	}
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(curation_idx);		
	}
}
