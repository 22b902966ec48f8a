/*
 * Holds the record for one shot video: paths for the video file, thumbnail, guide, audio, audio
 * cover, lyric file and folder, the category, message and owner, a completion flag, a timestamp, a
 * start and end on the audio and a capture type. Values arrive through the setters or by reading a
 * Parcel. After the BaseData part, writeToParcel and readFromParcel must move the same fields in
 * the same order, because a Parcel holds values back to back with no field names. idx starts at -1
 * until a value is set or read.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ShootVideoInfo extends BaseData {

    private String path;

    private String thumbnail_path;

    private String category_idx;

    private String category_name;

    private String msg;

    private String guide_path;

    private String audio_idx;

    private String audio_path;

    private String lrc_path;

    /**
     * Crosses a Parcel as an int, 1 for true and 0 for false.
     */
    private boolean complete;

    private String user_idx;

    /**
     * Starts at -1, so an object that was never given an index can be told apart from one holding
     * index 0.
     */
    private int idx = -1;

    private String audio_cover_path;

    private String dir_path;

    private long timestamp;

    private String user_tag_data;

    /**
     * The audio start and end are plain longs copied through unchanged, and the class keeps no
     * rule that the start comes before the end.
     */
    private long audio_starttime;

    private long audio_endtime;

    private int capture_type;

    public String getAudio_cover_path() {
        return audio_cover_path;
    }

    public long getAudio_endtime() {
        return audio_endtime;
    }

    public String getAudio_idx() {
        return audio_idx;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public long getAudio_starttime() {
        return audio_starttime;
    }

    public int getCapture_type() {
        return capture_type;
    }

    public String getCategory_idx() {
        return category_idx;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getDir_path() {
        return dir_path;
    }

    public String getGuide_path() {
        return guide_path;
    }

    public int getIdx() {
        return idx;
    }

    public String getLrc_path() {
        return lrc_path;
    }

    public String getMsg() {
        return msg;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public String getUser_tag_data() {
        return user_tag_data;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Reads the BaseData part first, then each field in the order writeToParcel writes it: idx,
     * user_idx, complete as an int, ten strings from path to dir_path, timestamp, user_tag_data,
     * the two audio times and capture_type. Adding, dropping or moving a field on only one side
     * shifts every later read onto the wrong bytes.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        idx = source.readInt();
        user_idx = source.readString();
        // Only 1 reads as true, so the 0 written for false comes back as false.
        complete = (source.readInt() == 1);
        path = source.readString();
        thumbnail_path = source.readString();
        category_idx = source.readString();
        category_name = source.readString();
        msg = source.readString();
        guide_path = source.readString();
        audio_idx = source.readString();
        audio_path = source.readString();
        audio_cover_path = source.readString();
        lrc_path = source.readString();
        dir_path = source.readString();
        // Read with readLong to match the writeLong below. An int read here would misalign
        // everything after it.
        timestamp = source.readLong();
        user_tag_data = source.readString();
        audio_starttime = source.readLong();
        audio_endtime = source.readLong();
        capture_type = source.readInt();
    }

    public void setAudio_cover_path(String audio_cover_path) {
        this.audio_cover_path = audio_cover_path;
    }

    public void setAudio_endtime(long audio_endtime) {
        this.audio_endtime = audio_endtime;
    }

    public void setAudio_idx(String audio_idx) {
        this.audio_idx = audio_idx;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public void setAudio_starttime(long audio_starttime) {
        this.audio_starttime = audio_starttime;
    }

    public void setCapture_type(int capture_type) {
        this.capture_type = capture_type;
    }

    public void setCategory_idx(String category_idx) {
        this.category_idx = category_idx;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setDir_path(String dir_path) {
        this.dir_path = dir_path;
    }

    public void setGuide_path(String guide_path) {
        this.guide_path = guide_path;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setLrc_path(String lrc_path) {
        this.lrc_path = lrc_path;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setUser_tag_data(String user_tag_data) {
        this.user_tag_data = user_tag_data;
    }

    /**
     * Mirrors readFromParcel field for field. The flags value is only passed on to the base class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(idx);
        dest.writeString(user_idx);
        dest.writeInt(complete ? 1 : 0);
        dest.writeString(path);
        dest.writeString(thumbnail_path);
        dest.writeString(category_idx);
        dest.writeString(category_name);
        dest.writeString(msg);
        dest.writeString(guide_path);
        dest.writeString(audio_idx);
        dest.writeString(audio_path);
        dest.writeString(audio_cover_path);
        dest.writeString(lrc_path);
        dest.writeString(dir_path);
        dest.writeLong(timestamp);
        dest.writeString(user_tag_data);
        dest.writeLong(audio_starttime);
        dest.writeLong(audio_endtime);
        dest.writeInt(capture_type);
    }
}
