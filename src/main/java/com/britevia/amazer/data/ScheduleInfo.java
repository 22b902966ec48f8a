/*
 * Holds one schedule period: an index and a name, start and end strings in two forms, next and
 * previous dates, a server time, week, month, year and type strings, a status and a current flag.
 * All dates and times are kept as strings and are never parsed here. Only idx, name, startDate,
 * endDate and status go through writeToParcel and readFromParcel, in that order after the base
 * data. The other fields exist only on the object they were set on.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class ScheduleInfo extends BaseData {


    private int idx;
    private String name;
    private String startDate;
    private String endDate;
    /**
     * end, start, next_date, previous_date, server_time, week, month, type, year and current have
     * setters but no parcel entries. A copy read from a Parcel into a new object has them null or
     * false.
     */
    private String end;
    private String next_date;
    private String previous_date;
    private String server_time;
    private String start;
    private String week;
    private String month;
    private String type;
    private String year;
    private int status;
    private boolean current;

    public String getEnd() {
        return end;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getIdx() {
        return idx;
    }

    public String getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getNext_date() {
        return next_date;
    }

    public String getPrevious_date() {
        return previous_date;
    }

    public String getServer_time() {
        return server_time;
    }

    public String getStart() {
        return start;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWeek() {
        return week;
    }

    public String getYear() {
        return year;
    }

    public boolean isCurrent() {
        return current;
    }

    @Override
    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);
        // Reads the five parceled fields in the order writeToParcel writes them, with status last
        // as an int.
        idx = parcel.readInt();
        name = parcel.readString();
        startDate = parcel.readString();
        endDate = parcel.readString();
        status = parcel.readInt();
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext_date(String next_date) {
        this.next_date = next_date;
    }

    public void setPrevious_date(String previous_date) {
        this.previous_date = previous_date;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        super.writeToParcel(dest, flags);
        // Changing which fields are written here also requires changing readFromParcel at the same
        // position, or every later read shifts.
        dest.writeInt(idx);
        dest.writeString(name);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(status);
    }
}
