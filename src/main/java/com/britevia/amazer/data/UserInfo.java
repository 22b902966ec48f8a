/*
 * Carries a user's profile, account and social fields, mostly as strings, and copies them through
 * an Android Parcel after BaseData's part. writeToParcel and readFromParcel both list thirty-six
 * strings in one fixed order and then the two ints follow and role, so the two methods must change
 * together. The _yn flags, follower, following and created are all held as plain strings, and any
 * parsing is left to callers. Each getter and setter reads or replaces a single field with no
 * checks.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class UserInfo extends BaseData{

    /**
     * The order of field declarations has no effect on the parcel; only the sequence inside
     * writeToParcel and readFromParcel sets the layout.
     */
    private String amazer_yn;
    private String uid;
    private String watermark_yn;
    /**
     * following and follower are strings, while follow is an int; of the three, only follow goes
     * through the parcel with writeInt and readInt.
     */
    private String following;
    private String amazer_grade;
    private String facebook;
    private String id_input_yn;
    private String nickname;
    private String profile_input_yn;
    private String cover_img;
    private String status;
    /**
     * As a primitive int, follow holds 0 rather than null when it has never been set or read.
     */
    private int follow;
    private String chat_yn;
    private String created;
    private String user_hash;
    private String followed_yn;
    private String sns_id;
    /**
     * role, like follow, is written and read as an int at the very end of the parcel data, after
     * every string field.
     */
    private int role;
    private String instagram;
    private String nick_input_yn;
    private String updated;
    private String profile_img;
    private String idx;
    private String avatar;
    private String description;
    private String thankmsg;
    private String email;
    private String id;
    private String gender;
    private String passwd;
    private String country;
    private String age;
    private String follower;

    private String type;
    private String country_input_yn;
    private String result;
    private String push_yn;

    private String data;

    public String getAge() {
        return age;
    }

    public String getAmazer_grade() {
        return amazer_grade;
    }

    public String getAmazer_yn() {
        return amazer_yn;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChat_yn() {
        return chat_yn;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_input_yn() {
        return country_input_yn;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreated() {
        return created;
    }

    public String getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    /**
     * Returns 0 for an object that was never filled, since follow cannot be null.
     */
    public int getFollow() {
        return follow;
    }

    public String getFollowed_yn() {
        return followed_yn;
    }

    public String getFollower() {
        return follower;
    }

    public String getFollowing() {
        return following;
    }

    public String getGender() {
        return gender;
    }

    /**
     * id and idx are separate fields; in the parcel, idx comes first and id third, after status.
     */
    public String getId() {
        return id;
    }

    public String getId_input_yn() {
        return id_input_yn;
    }

    public String getIdx() {
        return idx;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getNick_input_yn() {
        return nick_input_yn;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getProfile_input_yn() {
        return profile_input_yn;
    }

    public String getPush_yn() {
        return push_yn;
    }

    public String getResult() {
        return result;
    }

    public int getRole() {
        return role;
    }

    public String getSns_id() {
        return sns_id;
    }

    public String getStatus() {
        return status;
    }

    public String getThankmsg() {
        return thankmsg;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public String getWatermark_yn() {
        return watermark_yn;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // BaseData's part is read first, matching the super call at the start of writeToParcel, so
        // the fields below start at the same offset on both sides.
        super.readFromParcel(in);
        // Each read takes the next value in write order. If writeToParcel gained a string after
        // watermark_yn but this method did not, amazer_grade would get that string, avatar would
        // get amazer_grade, and follow and role would be read from the wrong positions.
        idx = in.readString();
        status = in.readString();
        id = in.readString();
        nickname = in.readString();
        email = in.readString();
        gender = in.readString();
        profile_img = in.readString();
        cover_img = in.readString();
        description = in.readString();
        thankmsg = in.readString();
        age = in.readString();
        country = in.readString();
        created = in.readString();
        updated = in.readString();
        passwd = in.readString();
        type = in.readString();
        sns_id = in.readString();
        data = in.readString();
        instagram = in.readString();
        facebook = in.readString();
        result = in.readString();
        push_yn = in.readString();
        uid = in.readString();
        amazer_yn = in.readString();
        followed_yn = in.readString();
        following = in.readString();
        follower = in.readString();
        chat_yn = in.readString();
        id_input_yn = in.readString();
        nick_input_yn = in.readString();
        country_input_yn = in.readString();
        profile_input_yn = in.readString();
        user_hash = in.readString();
        watermark_yn = in.readString();

        // amazer_grade and avatar sit after the blank line but are still strings read before the
        // two ints; new strings can go here as long as writeToParcel adds them at the same place.
        amazer_grade = in.readString();
        avatar = in.readString();
        // The two ints are read last, follow then role, mirroring the final writeInt calls.
        follow = in.readInt();
        role = in.readInt();
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAmazer_grade(String amazer_grade) {
        this.amazer_grade = amazer_grade;
    }

    public void setAmazer_yn(String amazer_yn) {
        this.amazer_yn = amazer_yn;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChat_yn(String chat_yn) {
        this.chat_yn = chat_yn;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_input_yn(String country_input_yn) {
        this.country_input_yn = country_input_yn;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    /**
     * Sets only the int field; follower and following are separate string fields that this does
     * not touch.
     */
    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setFollowed_yn(String followed_yn) {
        this.followed_yn = followed_yn;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_input_yn(String id_input_yn) {
        this.id_input_yn = id_input_yn;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setNick_input_yn(String nick_input_yn) {
        this.nick_input_yn = nick_input_yn;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setProfile_input_yn(String profile_input_yn) {
        this.profile_input_yn = profile_input_yn;
    }

    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSns_id(String sns_id) {
        this.sns_id = sns_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThankmsg(String thankmsg) {
        this.thankmsg = thankmsg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public void setWatermark_yn(String watermark_yn) {
        this.watermark_yn = watermark_yn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order as readFromParcel: idx, status and id lead, the strings run through
        // avatar, and follow and role close the data as ints.
        super.writeToParcel(dest, flags);
        dest.writeString(idx);
        dest.writeString(status);
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(profile_img);
        dest.writeString(cover_img);
        dest.writeString(description);
        dest.writeString(thankmsg);
        dest.writeString(age);
        dest.writeString(country);
        dest.writeString(created);
        dest.writeString(updated);
        dest.writeString(passwd);
        dest.writeString(type);
        dest.writeString(sns_id);
        dest.writeString(data);
        dest.writeString(instagram);
        dest.writeString(facebook);
        dest.writeString(result);
        dest.writeString(push_yn);
        dest.writeString(uid);
        dest.writeString(amazer_yn);
        dest.writeString(followed_yn);
        dest.writeString(following);
        dest.writeString(follower);
        dest.writeString(chat_yn);
        dest.writeString(id_input_yn);
        dest.writeString(nick_input_yn);
        dest.writeString(country_input_yn);
        dest.writeString(profile_input_yn);
        dest.writeString(user_hash);
        dest.writeString(watermark_yn);

        dest.writeString(amazer_grade);
        dest.writeString(avatar);
        // follow and role are stored with writeInt, so reading either back with readString would
        // misread them and everything after them.
        dest.writeInt(follow);
        dest.writeInt(role);
    }
}
