/*
 * Holds one live chat message: the sender's id, names, gender, language, country, profile image
 * and avatar, the chat type and text, a connect time, an idx, a timestamp, a user type, and two
 * public display flags. Both parcel methods pass only the base class data, so none of these fields
 * survive a Parcel round trip. Everything else is set and read through plain accessors, except
 * isContinue and isDate, which callers change directly.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

/**
 * 
 * 라이브 채팅 인포.
 * 
 *
 */
public class LiveChatInfo extends BaseData {
	/**
	 * user_idx is a String here, while FollowInfo keeps user_idx as an int, so comparing the two
	 * needs a conversion.
	 */
	private String user_idx;
	private String userName;
	private String fullName;

	private String gender;
	private String lang;
	private String country;
	
	private String chatType;
	private String chatMessage;
	
	private String profileImgUrl;
	private String avatar;
	
	
	/**
	 * connectTime and timeStamp are longs with no unit or epoch applied by this class. Both
	 * default to 0 when unset.
	 */
	private long connectTime;
	
	
	/**
	 * idx is an int here, unlike the String user_idx above.
	 */
	private int idx;
	

	private long timeStamp;
	
	private String usertype;
	
	/**
	 * Public flags with no getters or setters. They start false and are not parcelled.
	 */
	public boolean isContinue;
	public boolean isDate;
	
	public String getAvatar() {
		return avatar;
	}
	public String getChatMessage() {
		return chatMessage;
	}
	
	
	public String getChatType() {
		return chatType;
	}
	
	public long getConnectTime() {
		return connectTime;
	}
	
	public String getCountry() {
		return country;
	}
	public String getFullName() {
		return fullName;
	}
	public String getGender() {
		return gender;
	}
	
	public int getIdx() {
		return idx;
	}
	public String getLang() {
		return lang;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public String getUserName() {
		return userName;
	}
	public String getUser_idx() {
		return user_idx;
	}
	
	
	
	public String getUsertype() {
		return usertype;
	}
	
	/**
	 * Reads only the base data, because writeToParcel writes nothing more.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}
	
	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
	
	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setIdx(int idx) {
		this.idx = idx;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUser_idx(String user_idx) {
		this.user_idx = user_idx;
	}
	
	
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	
	/**
	 * Writes only the base data. Adding a field here needs a matching read at the same position in
	 * readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);			
	}
}
