/*
 * Holds a feed curation id, a description, a list of BattleItemInfo and a finish flag. Only
 * curation_idx is parcelled after the base data, so the description, contents and finish flag are
 * lost on a Parcel round trip.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class FeedBattleInfo extends BaseData {
	private String curation_idx;	
	private String description;
	
	/**
	 * Unlike other list fields, this one starts null, so getContents returns null until
	 * setContents is called.
	 */
	private ArrayList<BattleItemInfo> contents;		
	private boolean isFinish;
	
	public ArrayList<BattleItemInfo> getContents() {
		return contents;
	}
	public String getCuration_idx() {
		return curation_idx;
	}
	public String getDescription() {
		return description;
	}
	
	public boolean isFinish() {
		return isFinish;
	}
	/**
	 * Reads only curation_idx, the single field writeToParcel writes.
	 */
	@Override
    public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		curation_idx = in.readString();		
    }
	public void setContents(ArrayList<BattleItemInfo> contents) {
		this.contents = contents;
	}
	public void setCuration_idx(String curation_idx) {
		this.curation_idx = curation_idx;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(curation_idx);		
	}
}
