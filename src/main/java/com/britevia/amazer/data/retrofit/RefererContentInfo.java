/*
 * Describes a piece of content through four strings: its hash, a still-cut reference, a status and
 * an index. All four are written to and read from a Parcel in one fixed order after the BaseData
 * state.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class RefererContentInfo extends BaseData {


    private String content_hash;
    private String stillcut;
    /**
     * Held as a String here, unlike the integer status in the envelope classes of this package.
     */
    private String status;
    private String content_idx;


    public String getContent_hash() {
        return content_hash;
    }

    public String getContent_idx() {
        return content_idx;
    }

    public String getStatus() {
        return status;
    }

    public String getStillcut() {
        return stillcut;
    }

    /**
     * The order must match writeToParcel exactly: content_hash, stillcut, status, content_idx. A
     * mismatch would put each value into the wrong field without any error.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        content_hash = in.readString();
        stillcut = in.readString();
        status = in.readString();
        content_idx = in.readString();
    }

    public void setContent_hash(String content_hash) {
        this.content_hash = content_hash;
    }

    public void setContent_idx(String content_idx) {
        this.content_idx = content_idx;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStillcut(String stillcut) {
        this.stillcut = stillcut;
    }

    /**
     * Writes the base state first because readFromParcel reads the base state first; the four
     * strings follow in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content_hash);
        dest.writeString(stillcut);
        dest.writeString(status);
        dest.writeString(content_idx);
    }
}
