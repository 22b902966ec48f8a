/*
 * Describes one section of a shot video: its own idx, the idx of the video it belongs to, its
 * order, the clip path, a duration, a float speed and in and out times. After the BaseData part,
 * readFromParcel reads the fields in the same sequence that writeToParcel writes them. toString
 * joins them into one line of text.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ShootVideoSectionInfo extends BaseData {

    private int idx;

    private int video_idx;

    private int order;

    private String path;

    private long duration;

    /**
     * Written with writeFloat and read with readFloat, so it keeps float precision across a
     * Parcel.
     */
    private float speed;

    private long inTime;

    private long outTime;

    public long getDuration() {
        return duration;
    }

    public int getIdx() {
        return idx;
    }

    public long getInTime() {
        return inTime;
    }

    public int getOrder() {
        return order;
    }

    public long getOutTime() {
        return outTime;
    }

    public String getPath() {
        return path;
    }

    public float getSpeed() {
        return speed;
    }

    public int getVideo_idx() {
        return video_idx;
    }

    /**
     * Reads three ints (idx, video_idx, order), then the path, the duration as a long, the speed
     * as a float, and inTime and outTime as longs, matching writeToParcel exactly.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        idx = source.readInt();
        video_idx = source.readInt();
        order = source.readInt();
        path = source.readString();
        duration = source.readLong();
        speed = source.readFloat();
        inTime = source.readLong();
        outTime = source.readLong();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVideo_idx(int video_idx) {
        this.video_idx = video_idx;
    }

    /**
     * Uses the order idx, video_idx, order, duration, speed, path, inTime, outTime, which is not
     * the parcel order. With no path set it prints, for example, 3 / 12 / 0 / 1500 / 1.0 / null /
     * 0 / 1500.
     */
    @Override
    public String toString() {
        return idx + " / " + video_idx + " / " + order + " / " + duration + " / " + speed + " / " + path + " / " + inTime + " / " + outTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(idx);
        dest.writeInt(video_idx);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeFloat(speed);
        dest.writeLong(inTime);
        dest.writeLong(outTime);
    }
}
