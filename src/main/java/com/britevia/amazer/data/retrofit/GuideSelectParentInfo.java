/*
 * Wraps a list of GuideSelectInfo entries as its data, together with a status code and a version
 * string, each with a getter and setter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class GuideSelectParentInfo extends BaseData {
	
	private int status;
	private String version;
	private ArrayList<GuideSelectInfo> data;
	
	public GuideSelectParentInfo() { }
	
	
	public ArrayList<GuideSelectInfo> getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public void setData(ArrayList<GuideSelectInfo> data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Parcels only the BaseData part; status, version and the selection list are not written or
	 * read back.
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
