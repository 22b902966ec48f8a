/*
 * Models one activity entry: nested content, sender, user, item and message objects, a reaction
 * flag, an id, a creation timestamp string and a type. setType turns an incoming name into an
 * activity_type constant, and getCreatedLong derives milliseconds from the created string on each
 * call.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActivityInfo extends BaseData {

    /**
     * Constant names must match the incoming type strings exactly, because setType looks them up
     * with valueOf, which is case-sensitive.
     */
    public enum activity_type {
        ContentAmazing,
        ContentComment,
        ContentLike,
        ContentSwipe,
        TournamentPick,
        ContentFeatured,
        TournamentJoin,
        TournamentResultRanker,
        TournamentResultOther,
        LastWeekRank,
        LastMonthRank,
        YesterdayProjectRank,
        FollowUser,
        ContentReComment,
        ReAction,
        ContentUpload,
        ContentUserTag,
        CoinItemReceived
    }

    private ActivityChildContentInfo content;
    private String _id;
    private String created;
    private GiftInfo item ;
    private boolean reaction;
    private ActivityChildUserInfo sender;
    private activity_type type;
    private ActivityChildUserInfo user;
    private ActivityChildMsgInfo message;


    public ActivityInfo() {

    }

    public ActivityChildContentInfo getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Builds a new SimpleDateFormat on every call; the quoted Z is matched as a literal, so the
     * text is read as wall-clock time in the device's default zone.
     */
    public long getCreatedLong() {
        // Stays -1 when created is null or does not fit the pattern, since the parse then throws
        // and the catch leaves this value.
        long dateLong = -1;
        try{
            SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date obj = dateInputFormat.parse(created);
            // Adds the default zone's offset at that instant; in a zone nine hours ahead of UTC,
            // 32,400,000 ms is added to the parsed epoch value.
            dateLong = obj.getTime()+ TimeZone.getDefault().getOffset(obj.getTime());
        }
        catch (Exception e)
        {
        }
        return dateLong;
    }

    public GiftInfo getItem() {
        return item;
    }

    public ActivityChildMsgInfo getMessage() {
        return message;
    }

    public ActivityChildUserInfo getSender() {
        return sender;
    }

    public activity_type getType() {
        return type;
    }

    public ActivityChildUserInfo getUser() {
        return user;
    }

    public String get_id() {
        return _id;
    }

    public boolean isReaction() {
        return reaction;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setContent(ActivityChildContentInfo content) {
        this.content = content;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setItem(GiftInfo item) {
        this.item = item;
    }

    public void setMessage(ActivityChildMsgInfo msg) {
        this.message = msg;
    }

    public void setReaction(boolean reaction) {
        this.reaction = reaction;
    }

    public void setSender(ActivityChildUserInfo sender) {
        this.sender = sender;
    }

    // type이 처음보는 타입일때는 null로 넣어줌
    public void setType(String type) {
        // A null argument makes valueOf throw NullPointerException, which the same catch turns
        // into a null type, so getType callers must handle null.
        try {
            this.type = activity_type.valueOf(type);
        }
        catch (Exception e)
        {
            this.type = null;
        }
    }

    public void setUser(ActivityChildUserInfo user) {
        this.user = user;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
