/*
 * Holds one content record (ids, video and still-cut paths, thumbnail, status and creation text)
 * and moves it through an Android Parcel. The video and still-cut getters turn a stored path into
 * a full address by adding a fixed host prefix, and they write the result back into the field.
 * readFromParcel reads the fields in the same order writeToParcel writes them, each after the base
 * class's own data.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;
import android.text.TextUtils;

import com.britevia.amazer.data.BaseData;

public class ActivityChildContentInfo extends BaseData{
    private String idx;
    private String user_idx;
    private String audio_idx;
    private String video;
    private String stillcut;
    private String thumbnail;
    private String status;
    private String created;

    public String getAudio_idx() {
        return audio_idx;
    }

    public String getCreated() {
        return created;
    }

    public String getIdx() {
        return idx;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Normalizes the field in place. An empty value or the text "null" becomes null, and a
     * non-empty value without the host prefix gets it added, so "/a.jpg" becomes prefix +
     * "/a.jpg". A second call sees the prefix and returns the value unchanged, so repeated calls
     * are harmless. Once this has been called, writeToParcel writes the prefixed form.
     */
    public String getStillcut() {
        if(TextUtils.isEmpty(stillcut) || "null".equals(stillcut)){
            stillcut = null;
        }
        if(!TextUtils.isEmpty(stillcut) && !stillcut.startsWith("https://video.app.example/videos")){
            stillcut = "https://video.app.example/videos"+stillcut;
        }
        return stillcut;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUser_idx() {
        return user_idx;
    }

    /**
     * Follows the same rule as getStillcut, using the video host prefix; null, "" and "null" all
     * come back as null.
     */
    public String getVideo() {

        if(TextUtils.isEmpty(video) || "null".equals(video)){
            video = null;
        }
        if(!TextUtils.isEmpty(video) && !video.startsWith("https://video.app.example/videos")){
            video =  "https://video.app.example/videos"+ video;
        }
        return video;
    }

    /**
     * Must keep the same order as writeToParcel, or each string lands in the wrong field.
     */
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        idx = parcel.readString();
        user_idx = parcel.readString();
        audio_idx = parcel.readString();
        video = parcel.readString();
        stillcut = parcel.readString();
        thumbnail = parcel.readString();
        status = parcel.readString();
        created = parcel.readString();
    }

    public void setAudio_idx(String audio_idx) {
        this.audio_idx = audio_idx;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStillcut(String stillcut) {
        this.stillcut = stillcut;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);
        parcel.writeString(idx);
        parcel.writeString(user_idx);
        parcel.writeString(audio_idx);
        parcel.writeString(video);
        parcel.writeString(stillcut);
        parcel.writeString(thumbnail);
        parcel.writeString(status);
        parcel.writeString(created);
    }
}
