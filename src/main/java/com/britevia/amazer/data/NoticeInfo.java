/*
 * Carries one notice's settings: a key, a show type and value, an excluded-country string, a sort
 * value, a start and end time, and two numeric flags. Each field has a plain getter and setter,
 * with no validation and no defaults beyond Java's zero and null. writeToParcel and readFromParcel
 * copy all nine fields through a Parcel after the base class's data, in the same order, so adding
 * a field means adding it at the same position in both.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class NoticeInfo extends BaseData {

    private String notice_key;
    private String showType;
    private String exceptCountry;
    private long showValue;
    private long sort;
    private long startTime;
    private long endTime;
    /**
     * checkboxEnable and onoff are longs, not booleans, so any value, including negatives, passes
     * through unchanged; this class does not interpret them.
     */
    private long checkboxEnable;
    private long onoff;

    public long getCheckboxEnable() {
        return checkboxEnable;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExceptCountry() {
        return exceptCountry;
    }

    public String getNotice_key() {
        return notice_key;
    }

    public long getOnoff() {
        return onoff;
    }

    public String getShowType() {
        return showType;
    }

    public long getShowValue() {
        return showValue;
    }

    public long getSort() {
        return sort;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        // Reads in exactly the order writeToParcel writes: base data, then the three strings, then
        // the six longs. A mismatch would assign values to the wrong fields without any error.
        super.readFromParcel(parcel);
        notice_key = parcel.readString();
        showType = parcel.readString();
        exceptCountry = parcel.readString();
        showValue = parcel.readLong();
        sort = parcel.readLong();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        checkboxEnable = parcel.readLong();
        onoff = parcel.readLong();
    }

    public void setCheckboxEnable(long checkboxEnable) {
        this.checkboxEnable = checkboxEnable;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExceptCountry(String exceptCountry) {
        this.exceptCountry = exceptCountry;
    }

    public void setNotice_key(String notice_key) {
        this.notice_key = notice_key;
    }

    public void setOnoff(long onoff) {
        this.onoff = onoff;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setShowValue(long showValue) {
        this.showValue = showValue;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        dest.writeString(notice_key);
        dest.writeString(showType);
        dest.writeString(exceptCountry);
        dest.writeLong(showValue);
        dest.writeLong(sort);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(checkboxEnable);
        dest.writeLong(onoff);
    }
}
