/*
 * Holds an emoji's file path and a public selection flag, and parcels both after the base class
 * data.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class EmojiInfo extends BaseData {	
	
	private String filepath;	
	public boolean isCheck;			

	public String getFilepath() {
		return filepath;
	}


	@Override
    public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		filepath = in.readString();	
		// The flag travels as an int, because writeToParcel writes 1 for true and 0 for false.
		isCheck = in.readInt() == 1 ? true : false;
    }


	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}


	@Override
    public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);

		dest.writeString(filepath);
		dest.writeInt(isCheck ? 1 : 0);	
	}

}
