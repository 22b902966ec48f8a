/*
 * Holds one vote's details: its schedule as date strings with a timezone name and abbreviation,
 * display text such as title, banner and guide link, counters, and a list of VoteUserInfo
 * candidates. Getters and setters expose each field directly. The Parcel methods copy the string
 * and number fields after BaseData's own state, so a VoteInfo can be passed between Android
 * components.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

public class VoteInfo extends BaseData {
    private int available;
    private String banner;
    /**
     * The getter returns this same list object, so changes made through it alter this VoteInfo.
     */
    private ArrayList<VoteUserInfo> candidates;
    /**
     * Dates are kept as strings exactly as set; nothing in this class parses them or applies the
     * timezone fields.
     */
    private String current_date;
    private String description;
    private String end_date;
    private String guide_link;
    private String guide_link_text;
    private String start_date;
    private String subtitle;
    private String timezone;
    private String timezone_abbr;
    private String title;
    /**
     * Held as a long and parcelled with writeLong/readLong, so the total can exceed the int range
     * used by the per-candidate counts in VoteUserInfo.
     */
    private long total_votes;
    private String type;
    private String vote_hash;
    private int vote_limit;

    public int getAvailable() {
        return available;
    }

    public String getBanner() {
        return banner;
    }

    public ArrayList<VoteUserInfo> getCandidates() {
        return candidates;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getGuide_link() {
        return guide_link;
    }

    public String getGuide_link_text() {
        return guide_link_text;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimezone_abbr() {
        return timezone_abbr;
    }

    public String getTitle() {
        return title;
    }

    public long getTotal_votes() {
        return total_votes;
    }

    public String getType() {
        return type;
    }

    public String getVote_hash() {
        return vote_hash;
    }

    public int getVote_limit() {
        return vote_limit;
    }

    @Override
    public void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        type = p.readString();
        vote_hash = p.readString();
        timezone = p.readString();
        timezone_abbr = p.readString();
        current_date = p.readString();
        start_date = p.readString();
        end_date = p.readString();
        guide_link = p.readString();
        guide_link_text = p.readString();
        banner = p.readString();
        title = p.readString();
        subtitle = p.readString();
        description = p.readString();
        // The three numbers come last: one long, then two ints, matching the write side's
        // writeLong followed by two writeInt calls.
        total_votes = p.readLong();
        available = p.readInt();
        vote_limit = p.readInt();
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCandidates(ArrayList<VoteUserInfo> candidates) {
        this.candidates = candidates;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setGuide_link(String guide_link) {
        this.guide_link = guide_link;
    }

    public void setGuide_link_text(String guide_link_text) {
        this.guide_link_text = guide_link_text;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezone_abbr(String timezone_abbr) {
        this.timezone_abbr = timezone_abbr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_votes(long total_votes) {
        this.total_votes = total_votes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVote_hash(String vote_hash) {
        this.vote_hash = vote_hash;
    }

    public void setVote_limit(int vote_limit) {
        this.vote_limit = vote_limit;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        p.writeString(type);
        p.writeString(vote_hash);
        p.writeString(timezone);
        p.writeString(timezone_abbr);
        p.writeString(current_date);
        p.writeString(start_date);
        p.writeString(end_date);
        p.writeString(guide_link);
        p.writeString(guide_link_text);
        p.writeString(banner);
        p.writeString(title);
        p.writeString(subtitle);
        p.writeString(description);
        p.writeLong(total_votes);
        p.writeInt(available);
        p.writeInt(vote_limit);
    }
}
