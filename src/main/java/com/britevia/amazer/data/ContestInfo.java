/*
 * Holds one contest's details, mostly as strings plus three ints, and a list of BattleItemInfo
 * entries. readFromParcel and writeToParcel handle the base class data first, then the same scalar
 * fields in the same order, so the two methods must always change together. The battle item list
 * is never parcelled, so a copy rebuilt from a Parcel starts with an empty list. Values enter
 * through the setters or addBattleItemInfo, and the getters return them unchanged.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class ContestInfo extends BaseData {	
	
	private String idx;
	private String type;

	private String title;
	private String project_title;	
	private String description;
	private String show_yn;
	
	private String banner;
	private int banner_ord;
	
	
	private int content_mark;
	
	private String startdate;
	private String enddate;
	private String created;
	
	private String challengers;
	
	private String rankTopProfileImg;
	private String rankTopUserIdx;
	
	private String info_url;
	private int myBattleCount;
	
	private String suggestion_yn;
	
	
	/**
	 * The list starts empty rather than null, so addBattleItemInfo can append straight away and
	 * getBattleItemInfos never returns null.
	 */
	private ArrayList<BattleItemInfo> battleItemInfos = new ArrayList<>();

	public void addBattleItemInfo(BattleItemInfo item) {
		this.battleItemInfos.add(item);
	}	
	
	public String getBanner() {
		return banner;
	}


	public int getBanner_ord() {
		return banner_ord;
	}


	/**
	 * Returns the list itself, not a copy, so anything a caller adds or removes changes this
	 * object's contents.
	 */
	public ArrayList<BattleItemInfo> getBattleItemInfos() {
		return battleItemInfos;
	}


	public String getChallengers() {
		return challengers;
	}


	public int getContent_mark() {
		return content_mark;
	}


	public String getCreated() {
		return created;
	}


	public String getDescription() {
		return description;
	}


	public String getEnddate() {
		return enddate;
	}


	public String getIdx() {
		return idx;
	}


	public String getInfo_url() {
		return info_url;
	}


	public int getMyBattleCount() {
		return myBattleCount;
	}


	public String getProject_title() {
		return project_title;
	}


	public String getRankTopProfileImg() {
		return rankTopProfileImg;
	}


	public String getRankTopUserIdx() {
		return rankTopUserIdx;
	}


	public String getShow_yn() {
		return show_yn;
	}


	public String getStartdate() {
		return startdate;
	}


	public String getSuggestion_yn() {
		return suggestion_yn;
	}


	public String getTitle() {
		return title;
	}


	public String getType() {
		return type;
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them. The ints banner_ord,
	 * content_mark and myBattleCount sit between strings, so moving any single read shifts every
	 * value after it.
	 */
	@Override
    public void readFromParcel(Parcel in) {
		// Base class data goes first because writeToParcel writes it first.
		super.readFromParcel(in);
		
		idx = in.readString();
		type = in.readString();
		
		title = in.readString();
		project_title = in.readString();
		
		description = in.readString();
		show_yn = in.readString();
		
		banner = in.readString();
		banner_ord = in.readInt();
		
		content_mark = in.readInt();
		
		startdate = in.readString();
		enddate = in.readString();
		created = in.readString();
		
		challengers = in.readString();
		
		rankTopProfileImg = in.readString();
		rankTopUserIdx = in.readString();
		
		info_url = in.readString();
		myBattleCount = in.readInt();
		
		suggestion_yn = in.readString();
    }


	public void setBanner(String banner) {
		this.banner = banner;
	}


	public void setBanner_ord(int banner_ord) {
		this.banner_ord = banner_ord;
	}


	public void setChallengers(String challengers) {
		this.challengers = challengers;
	}


	public void setContent_mark(int content_mark) {
		this.content_mark = content_mark;
	}


	public void setCreated(String created) {
		this.created = created;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}


	public void setIdx(String idx) {
		this.idx = idx;
	}


	public void setInfo_url(String info_url) {
		this.info_url = info_url;
	}


	public void setMyBattleCount(int myBattleCount) {
		this.myBattleCount = myBattleCount;
	}


	public void setProject_title(String project_title) {
		this.project_title = project_title;
	}


	public void setRankTopProfileImg(String rankTopProfileImg) {
		this.rankTopProfileImg = rankTopProfileImg;
	}


	public void setRankTopUserIdx(String rankTopUserIdx) {
		this.rankTopUserIdx = rankTopUserIdx;
	}


	public void setShow_yn(String show_yn) {
		this.show_yn = show_yn;
	}


	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}


	public void setSuggestion_yn(String suggestion_yn) {
		this.suggestion_yn = suggestion_yn;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Writes 15 strings and 3 ints after the base data, in the order readFromParcel expects;
	 * battleItemInfos is left out.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		
		super.writeToParcel(dest, flags);
		
		dest.writeString(idx);
		dest.writeString(type);
		
		dest.writeString(title);
		dest.writeString(project_title);

		dest.writeString(description);
		dest.writeString(show_yn);
		
		dest.writeString(banner);
		dest.writeInt(banner_ord);
		
		dest.writeInt(content_mark);
		
		dest.writeString(startdate);
		dest.writeString(enddate);
		dest.writeString(created);
		
		dest.writeString(challengers);
		
		dest.writeString(rankTopProfileImg);
		dest.writeString(rankTopUserIdx);
		
		dest.writeString(info_url);
		dest.writeInt(myBattleCount);
		
		// suggestion_yn is the last value, so a new field is safest appended after it in both
		// parcel methods.
		dest.writeString(suggestion_yn);
	}
	
}
