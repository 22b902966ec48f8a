/*
 * Holds one notification: id, creation time string, message, type, two flags and several nested
 * objects for the sender, user, data, content, post and item. getCreatedLong turns the created
 * string into milliseconds on every call, without caching. setType converts a string to a
 * NotificationType and falls back to null. The parcel methods only call BaseData.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NotificationInfo extends BaseData {
    /**
     * Gson fills _id from the JSON key idx.
     */
    @com.google.gson.annotations.SerializedName("idx")
    private String _id;

    private String created; // readFromParcel에 미구현
    private String message;
    /**
     * Holds one of the nine NotificationType constants, or null after setType receives a string
     * that matches none of them.
     */
    private NotificationType type;
    private boolean followed;
    private boolean reaction;

    private ActivityChildUserInfo sender;

    private ActivityChildUserInfo user;

    private ActivityChildDataInfo data;

    private ActivityChildContentInfo content;

    private ActivityChildPostInfo post;

    private GiftInfo item;

    public ActivityChildContentInfo getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Parses created on each call with no cached result, using the same literal T and Z pattern
     * read in the JVM default zone, and returns -1 if parsing fails.
     */
    public long getCreatedLong() {
        long returnValue = -1;
        try {
            // A null created or text that does not fit the pattern throws here, and the empty
            // catch below turns that into the -1 return value.
            long timeMillis = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).parse(created).getTime();
            TimeZone timeZone = TimeZone.getDefault();
            int offset = timeZone.getOffset(timeMillis);
            // Example: with a default-zone offset of 3600000 at that instant, a parsed value T is
            // returned as T + 3600000.
            timeMillis += offset;
            returnValue = timeMillis;
        } catch (Exception e) {
        }

        return returnValue;
    }

    public ActivityChildDataInfo getData() {
        return data;
    }

    public GiftInfo getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public ActivityChildPostInfo getPost() {
        return post;
    }

    public ActivityChildUserInfo getSender() {
        return sender;
    }

    public NotificationType getType() {
        return type;
    }

    public ActivityChildUserInfo getUser() {
        return user;
    }

    public String get_id() {
        return _id;
    }

    public boolean isFollowed() {
        return followed;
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

    public void setData(ActivityChildDataInfo data) {
        this.data = data;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setItem(GiftInfo item) {
        this.item = item;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPost(ActivityChildPostInfo post) {
        this.post = post;
    }

    public void setReaction(boolean reaction) {
        this.reaction = reaction;
    }

    public void setSender(ActivityChildUserInfo sender) {
        this.sender = sender;
    }

    /**
     * Accepts only an exact, case-sensitive constant name: LIKE_POST becomes LIKE_POST, while
     * like_post or null makes valueOf throw and leaves type null.
     */
    public void setType(String type) {
        try {
            this.type = NotificationType.valueOf(type);
        } catch (Exception e) {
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

    /**
     * Lists the nine notification kinds that setType recognises; any other name maps to null.
     */
    public enum NotificationType {
        LIKE_USER_CONTENT,
        COMMENT_USER_CONTENT,
        RECOMMENT_USER_CONTENT,
        FEATURED_USER_CONTENT,
        COMMENT_POST,
        LIKE_POST,
        LIKE_POST_COMMENT,
        TAG_POST_COMMENT,
        FOLLOW_USER
    }
}
