/*
 * Holds one sticker's source paths, its transform values (scale, rotation, translation point, z
 * value and horizontal flip), a start point, a duration and a volume gain. readFromParcel and
 * writeToParcel carry the parent's data and then these fields in one shared order. clone builds a
 * separate copy through the setters, so moving the copy's translation point leaves the original
 * untouched.
 */
package com.britevia.amazer.data;

import android.graphics.PointF;
import android.os.Parcel;

public class AnimateStickerInfo extends BaseData {


    private String id;
    private String imagePath = null;
    private String fileUrl = null;
    private String packagePath = null;

    /**
     * Until set or read from a Parcel, scale and volume gain start at 1.0, rotation and z value at
     * 0, the flip flag off, and every path and the translation null.
     */
    private float scaleFactor = 1.0f;
    private float rotation = 0.0f;
    private PointF translation = null;
    private int animateStickerZVal = 0;

    // flag to track horizontal flip
    private boolean horizFlip = false;

    private long inPoint;
    private long duration;

    private float volumeGain = 1.0f;


    public int getAnimateStickerZVal() {
        return animateStickerZVal;
    }

    public long getDuration() { return duration; }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getInPoint() {
        return inPoint;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public PointF getTranslation() {
        return translation;
    }

    public float getVolumeGain() {
        return volumeGain;
    }

    public boolean isHorizFlip() {
        return horizFlip;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.id = parcel.readString();
        this.imagePath = parcel.readString();
        this.fileUrl = parcel.readString();
        this.packagePath = parcel.readString();
        this.scaleFactor = parcel.readFloat();
        this.rotation = parcel.readFloat();
        // readParcelable gives back null when a null translation was written, so getTranslation
        // can still be null after a round trip and callers must check it.
        this.translation = parcel.readParcelable(PointF.class.getClassLoader());
        this.animateStickerZVal = parcel.readInt();
        // The flag travels as an int, 1 for true and 0 for false; any value other than 1 reads
        // back as false.
        this.horizFlip = parcel.readInt() == 1;
        this.inPoint = parcel.readLong();
        this.duration = parcel.readLong();
        this.volumeGain = parcel.readFloat();
    }

    public void setAnimateStickerZVal(int animateStickerZVal) {
        this.animateStickerZVal = animateStickerZVal;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setHorizFlip(boolean horizFlip) {
        this.horizFlip = horizFlip;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public void setVolumeGain(float volumeGain) {
        this.volumeGain = volumeGain;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.id);
        parcel.writeString(this.imagePath);
        parcel.writeString(this.fileUrl);
        parcel.writeString(this.packagePath);
        parcel.writeFloat(this.scaleFactor);
        parcel.writeFloat(this.rotation);
        // A null translation is written as a null marker, which readParcelable above turns back
        // into null.
        parcel.writeParcelable(this.translation, 0);
        parcel.writeInt(this.animateStickerZVal);
        parcel.writeInt(this.horizFlip ? 1 : 0);
        parcel.writeLong(this.inPoint);
        parcel.writeLong(this.duration);
        parcel.writeFloat(this.volumeGain);
    }

    @Override
    public AnimateStickerInfo clone() {
        // The copy starts from the no-arg constructor, so each value must be set explicitly; a
        // field added to this class but left out here keeps its default in the clone.
        AnimateStickerInfo clonedObj = new AnimateStickerInfo();
        clonedObj.setId(getId());
        clonedObj.setFileUrl(getFileUrl());
        clonedObj.setImagePath(getImagePath());
        clonedObj.setPackagePath(getPackagePath());
        clonedObj.setRotation(getRotation());
        clonedObj.setScaleFactor(getScaleFactor());
        // A new PointF is made because PointF is mutable, and sharing one instance would let
        // moving the copy move the original too; strings are shared as they are, being immutable.
        clonedObj.setTranslation(getTranslation() == null ? null : new PointF(getTranslation().x, getTranslation().y));
        clonedObj.setAnimateStickerZVal(getAnimateStickerZVal());
        clonedObj.setInPoint(getInPoint());
        clonedObj.setDuration(getDuration());
        clonedObj.setHorizFlip(isHorizFlip());
        clonedObj.setVolumeGain(this.getVolumeGain());
        return clonedObj;
    }


}
