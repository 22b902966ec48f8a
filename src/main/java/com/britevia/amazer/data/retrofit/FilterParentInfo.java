/*
 * Holds a response envelope whose data is a list of FilterGroupInfo, next to an int status and a
 * version string, each exposed through a plain getter and setter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class FilterParentInfo extends BaseData {
	
	private int status;
	private String version;
	private ArrayList<FilterGroupInfo> data;
	
	public FilterParentInfo() { }
	
	
	public ArrayList<FilterGroupInfo> getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public void setData(ArrayList<FilterGroupInfo> data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	
	/**
	 * Writes only the BaseData part; status, version and data are not written, and readFromParcel
	 * reads back only that same BaseData part, so the two methods must be changed together.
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
