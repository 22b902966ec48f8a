/*
 * Holds twelve strings about an audio item: content and audio indexes, its type, file and cover
 * paths, the index of its origin content, a subtitle, user data, a video value and an encoding
 * flag. readFromParcel and writeToParcel move them through an Android Parcel after the parent's
 * values in the same fixed order, and that order is the only thing tying a read value to its
 * field. Nothing is validated: every field may be null, also after a round trip.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class AudioInfo extends BaseData {


    private String content_idx;
    private String audio_type;
    private String audio_idx;
    private String audio_path;
    private String audio_cover_path;
    private String audio_origin_content_idx;

    private String subtitle;
    private String user_idx;

    private String id;
    private String nickname;

    private String video;
    /**
     * Kept as a String, not a boolean, so callers compare its text themselves; nothing here
     * converts or checks it.
     */
    private String encoding_success_yn;

    public String getAudio_cover_path() {
        return audio_cover_path;
    }

    public String getAudio_idx() {
        return audio_idx;
    }

    public String getAudio_origin_content_idx() {
        return audio_origin_content_idx;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public String getAudio_type() {
        return audio_type;
    }

    public String getContent_idx() {
        return content_idx;
    }

    public String getEncoding_success_yn() {
        return encoding_success_yn;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public String getVideo() {
        return video;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Reads start after the parent's values. Since all twelve fields are strings, a mismatch
        // with the write order would not fail but would silently put one field's text into
        // another, for example the audio path into the type.
        super.readFromParcel(parcel);
        this.content_idx = parcel.readString();
        this.audio_type = parcel.readString();
        this.audio_idx = parcel.readString();
        this.audio_path = parcel.readString();
        this.audio_cover_path = parcel.readString();
        this.audio_origin_content_idx = parcel.readString();
        this.subtitle = parcel.readString();
        this.user_idx = parcel.readString();
        this.id = parcel.readString();
        this.nickname = parcel.readString();
        this.video = parcel.readString();
        this.encoding_success_yn = parcel.readString();
    }

    public void setAudio_cover_path(String audio_cover_path) {
        this.audio_cover_path = audio_cover_path;
    }

    public void setAudio_idx(String audio_idx) {
        this.audio_idx = audio_idx;
    }

    public void setAudio_origin_content_idx(String audio_origin_content_idx) {
        this.audio_origin_content_idx = audio_origin_content_idx;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public void setAudio_type(String audio_type) {
        this.audio_type = audio_type;
    }

    public void setContent_idx(String content_idx) {
        this.content_idx = content_idx;
    }

    public void setEncoding_success_yn(String encoding_success_yn) {
        this.encoding_success_yn = encoding_success_yn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order defines the read order above; a new field has to be inserted at the
        // same position in both methods.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.content_idx);
        parcel.writeString(this.audio_type);
        parcel.writeString(this.audio_idx);
        parcel.writeString(this.audio_path);
        parcel.writeString(this.audio_cover_path);
        parcel.writeString(this.audio_origin_content_idx);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.user_idx);
        parcel.writeString(this.id);
        parcel.writeString(this.nickname);
        parcel.writeString(this.video);
        parcel.writeString(this.encoding_success_yn);
    }
}
