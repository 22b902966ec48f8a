/*
 * Wraps a GiftUserParentInfo as its data, together with a status code, a version and a region
 * string, each with a getter and setter.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class GiftUserListParentInfo extends BaseData {
	
	private int status;
	private String version;
	private String region;
	private GiftUserParentInfo data;
	
	public GiftUserParentInfo getData() {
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

	public void setData(GiftUserParentInfo data) {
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
	
	public GiftUserListParentInfo() { }

	/**
	 * Parcels only the BaseData part; status, version, region and data are not written, and
	 * readFromParcel reads only what this method writes.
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
