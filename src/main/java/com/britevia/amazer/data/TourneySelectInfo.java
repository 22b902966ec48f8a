/*
 * Holds a tournament's selection data and passes it through an Android Parcel after BaseData's own
 * part. That data is an id, title, description, flag strings, the previous, start, end, server and
 * next date strings, a schedule id and banner strings. writeToParcel and readFromParcel walk the
 * eleven strings in one fixed order and end with the banner list. The vote item and the contents
 * list are set only through their setters and are not written to the parcel. Banners can be
 * appended one at a time with addBanners or replaced whole with setBanners.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.util.ArrayList;

public class TourneySelectInfo extends BaseData {

    private BattleItemInfo vote_content;
    private String tournament_idx;
    private String title;
    private String description;
    /**
     * Created empty so that addBanners and the in-place fill in readFromParcel work on a fresh
     * object; after setBanners(null), both would throw NullPointerException.
     */
    private ArrayList<String> banners = new ArrayList<>();
    private String curation_yn;
    private String prev_date_utc;
    private String start_date_utc;
    private String end_date_utc;
    private String server_date_utc;
    private String next_date_utc;
    private String vote_yn;
    private String schedule_idx;
    /**
     * Unlike banners, this list starts null, so getContents returns null until setContents is
     * called.
     */
    private ArrayList<BattleItemInfo> contents;

    public void addBanners(String banner)
    {
        banners.add(banner);
    }
    /**
     * Returns the held list itself, so a caller that adds to it changes this object's banners and
     * what writeToParcel later writes.
     */
    public ArrayList<String> getBanners() {
        return banners;
    }

    public ArrayList<BattleItemInfo> getContents() {
        return contents;
    }

    public String getCuration_yn() {
        return curation_yn;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_date_utc() {
        return end_date_utc;
    }

    public String getNext_date_utc() {
        return next_date_utc;
    }

    public String getPrev_date_utc() {
        return prev_date_utc;
    }

    public String getSchedule_idx() {
        return schedule_idx;
    }

    public String getServer_date_utc() {
        return server_date_utc;
    }

    public String getStart_date_utc() {
        return start_date_utc;
    }

    public String getTitle() {
        return title;
    }

    public String getTournament_idx() {
        return tournament_idx;
    }

    public BattleItemInfo getVote_content() {
        return vote_content;
    }

    public String getVote_yn() {
        return vote_yn;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // BaseData's part is read before any field here, matching the super call that opens
        // writeToParcel.
        super.readFromParcel(in);
        // Reads mirror writeToParcel one to one: if title "A" and then description "B" were
        // written and description were read first, the two would swap, since a Parcel keeps no
        // field names.
        tournament_idx = in.readString();
        title = in.readString();
        description = in.readString();
        curation_yn = in.readString();
        prev_date_utc = in.readString();
        start_date_utc = in.readString();
        end_date_utc = in.readString();
        server_date_utc = in.readString();
        next_date_utc = in.readString();
        vote_yn = in.readString();
        schedule_idx = in.readString();
        // readStringList fills the existing banners list in place instead of assigning a new one.
        // It reads the count that writeStringList wrote and then that many strings, so the list
        // must be non-null here.
        in.readStringList(banners);
    }

    public void setBanners(ArrayList<String> banners) {
        this.banners = banners;
    }

    public void setContents(ArrayList<BattleItemInfo> contents) {
        this.contents = contents;
    }

    public void setCuration_yn(String curation_yn) {
        this.curation_yn = curation_yn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_date_utc(String end_date_utc) {
        this.end_date_utc = end_date_utc;
    }

    public void setNext_date_utc(String next_date_utc) {
        this.next_date_utc = next_date_utc;
    }

    public void setPrev_date_utc(String prev_date_utc) {
        this.prev_date_utc = prev_date_utc;
    }

    public void setSchedule_idx(String schedule_idx) {
        this.schedule_idx = schedule_idx;
    }

    public void setServer_date_utc(String server_date_utc) {
        this.server_date_utc = server_date_utc;
    }

    public void setStart_date_utc(String start_date_utc) {
        this.start_date_utc = start_date_utc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTournament_idx(String tournament_idx) {
        this.tournament_idx = tournament_idx;
    }

    public void setVote_content(BattleItemInfo vote_content) {
        this.vote_content = vote_content;
    }

    public void setVote_yn(String vote_yn) {
        this.vote_yn = vote_yn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tournament_idx);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(curation_yn);
        dest.writeString(prev_date_utc);
        dest.writeString(start_date_utc);
        dest.writeString(end_date_utc);
        dest.writeString(server_date_utc);
        dest.writeString(next_date_utc);
        dest.writeString(vote_yn);
        dest.writeString(schedule_idx);
        // The banner list goes last, as its size followed by its strings. Any field added later
        // has to go after it here and after readStringList in readFromParcel.
        dest.writeStringList(banners);
    }
}
