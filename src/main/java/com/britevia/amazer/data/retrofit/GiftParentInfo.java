/*
 * Wraps a list of GiftInfo items as its data, together with a status code, a version and a region
 * string, each with a getter and setter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class GiftParentInfo extends BaseData {
	
	private int status;
	private String version;
	private String region;
	private ArrayList<GiftInfo> data;
	
	public GiftParentInfo() { }

	public ArrayList<GiftInfo> getData() {
		return data;
	}

	public String getRegion() {
		return region;
	}

	public int getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public void setData(ArrayList<GiftInfo> data) {
		this.data = data;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Parcels only the BaseData part; status, version, region and the GiftInfo list are not
	 * written, and readFromParcel reads only what this method writes.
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
