/*
 * Models one comment in a thread: who wrote it, its text, counters, timestamps and the like flag,
 * plus nested child replies of the same type. The child list lets replies form a tree that callers
 * grow with addChildData, prune with deleteChildData, and reset with initChildList. The scalar
 * fields are written to and read from a Parcel in one fixed order, while the child list stays
 * outside that order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostReplyInfo extends BaseData {

    private String idx;
    private String user_idx;
    private String parent_idx;
    private String comment;
    private String profile_img;
    private String username;
    private String fullname;
    private String country;
    private long likes;
    private long comments;
    private String created;
    private String deleted;
    private String updated;
    private String type;
    private String key_idx;
    private boolean like;
    /**
     * Gson fills this list from the JSON key "subs". It starts out empty, but setChildList can
     * later replace it with null, which is why getLastChildData and initChildList check for null.
     */
    @SerializedName("subs")
    private ArrayList<PostReplyInfo> childList = new ArrayList<>();

    public void addChildData(PostReplyInfo info) {
        childList.add(info);
    }

    /**
     * Inserts at pos and shifts later entries right, so pos must lie between 0 and the current
     * size. For example, on a list of 3 a pos of 3 appends, while 4 throws
     * IndexOutOfBoundsException.
     */
    public void addChildData(int pos, PostReplyInfo info) {
        childList.add(pos, info);
    }

    /**
     * Removes by index, not by object, so pos must be between 0 and size minus 1; the entries
     * after it shift left by one.
     */
    public void deleteChildData(int pos) {
        childList.remove(pos);
    }

    public ArrayList<PostReplyInfo> getChildList() {
        return childList;
    }

    public String getComment() {
        return comment;
    }

    public long getComments() {
        return comments;
    }

    public String getCountry() {
        return country;
    }

    public String getCreated() {
        return created;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getFullname() {
        return fullname;
    }

    public String getIdx() {
        return idx;
    }

    public String getKey_idx() {
        return key_idx;
    }

    /**
     * Returns null for both a missing list and an empty one. Otherwise it returns the entry at
     * size minus 1, so a list of 3 yields index 2, which is the child most recently appended by
     * addChildData.
     */
    public PostReplyInfo getLastChildData() {
        if (childList == null || childList.size() == 0) {
            return null;
        }

        return childList.get(childList.size() - 1);
    }

    public long getLikes() {
        return likes;
    }

    public String getParent_idx() {
        return parent_idx;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUser_idx() {
        return user_idx;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Clearing keeps the same list object, so a list handed out earlier by getChildList also turns
     * empty. A new list is made only when the field is null.
     */
    public void initChildList() {
        if (childList == null) {
            childList = new ArrayList<>();
        } else {
            childList.clear();
        }
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Reads sixteen values in exactly the order writeToParcel writes them: eight strings, the
     * likes and comments longs, five more strings, then the like flag. Any field added or moved
     * must change in both methods at the same position.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        idx = in.readString();
        user_idx = in.readString();
        parent_idx = in.readString();
        comment = in.readString();
        profile_img = in.readString();
        username = in.readString();
        fullname = in.readString();
        country = in.readString();
        likes = in.readLong();
        comments = in.readLong();
        created = in.readString();
        deleted = in.readString();
        updated = in.readString();
        type = in.readString();
        key_idx = in.readString();
        // The flag travels as an int, so any value other than 1 reads back as false.
        like = in.readInt() == 1;

    }

    public void setChildList(ArrayList<PostReplyInfo> childList) {
        this.childList = childList;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setKey_idx(String key_idx) {
        this.key_idx = key_idx;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public void setParent_idx(String parent_idx) {
        this.parent_idx = parent_idx;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setUser_idx(String user_idx) {
        this.user_idx = user_idx;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);


        dest.writeString(idx);
        dest.writeString(user_idx);
        dest.writeString(parent_idx);
        dest.writeString(comment);
        dest.writeString(profile_img);
        dest.writeString(username);
        dest.writeString(fullname);
        dest.writeString(country);
        dest.writeLong(likes);
        dest.writeLong(comments);
        dest.writeString(created);
        dest.writeString(deleted);
        dest.writeString(updated);
        dest.writeString(type);
        dest.writeString(key_idx);
        // Writes 1 for true and 0 for false, matching the == 1 test in readFromParcel.
        dest.writeInt(like ? 1 : 0);


    }
}
