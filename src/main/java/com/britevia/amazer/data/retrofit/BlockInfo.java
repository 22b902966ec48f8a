/*
 * Carries two block flags, user_block_yn and target_block_yn, as raw strings with no parsing into
 * booleans. writeToParcel writes them after the base class's data, and readFromParcel reads them
 * back in the same order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class BlockInfo extends BaseData{
    private String user_block_yn;
    private String target_block_yn;

    public String getTarget_block_yn() {
        return target_block_yn;
    }

    public String getUser_block_yn() {
        return user_block_yn;
    }

    /**
     * Reads user_block_yn before target_block_yn to match writeToParcel; swapping either side
     * would exchange the two flags.
     */
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        user_block_yn = parcel.readString();
        target_block_yn = parcel.readString();
    }

    public void setTarget_block_yn(String target_block_yn) {
        this.target_block_yn = target_block_yn;
    }

    public void setUser_block_yn(String user_block_yn) {
        this.user_block_yn = user_block_yn;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);
        parcel.writeString(user_block_yn);
        parcel.writeString(target_block_yn);
    }
}
