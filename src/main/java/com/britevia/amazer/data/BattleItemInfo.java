/*
 * Holds one battle entry as a set of mostly string fields that Gson fills from JSON or that
 * callers fill through setters, and copies itself through an Android Parcel. Some fields accept
 * several JSON keys through @SerializedName. Calling setCreated parses the text into timestamp,
 * and setTimestamp then rewrites date, so these three stay in step only when they are set through
 * the setters. writeToParcel and readFromParcel move the same fields in the same order after the
 * BaseData part. getJsonString builds a smaller JSON object from a subset of the fields.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Several members are left out of both parcel methods and come back at their defaults in a copy
 * rebuilt from a Parcel: the three public flags, paging_key, feed5_idx, total_comments, and the
 * artist_* and audio_* fields.
 */
public class BattleItemInfo extends BaseData{
	private String idx;
	private String origin_contest_idx;
	private String contest_idx;
	/**
	 * Gson writes this field under the key contestname and, when reading, also accepts
	 * contest_name or contest_title; if more than one of these keys is present, the last one read
	 * wins.
	 */
	@SerializedName(alternate = {"contest_name", "contest_title"}, value = "contestname")
	private String contest_name;
	private String user_idx;
	/**
	 * Gson writes this field as contentidx1 and also reads content_idx or user_content_idx;
	 * getContent_idx and getUser_content_idx both return this one field, and setContent_idx and
	 * setUser_content_idx both write it.
	 */
	@SerializedName(alternate = {"content_idx", "user_content_idx"}, value = "contentidx1")
	private String user_content_idx;
	private String battle_idx;
	/**
	 * The public flags isChanged, isEmpty and isDirect are not written to the parcel, so a copy
	 * made through readFromParcel has all three false.
	 */
	public boolean isChanged = false;
	/**
	 * Raw creation text; setCreated derives timestamp and date from it, but a Gson fill or
	 * readFromParcel stores it without that parsing.
	 */
	private String created;
	private String id;
	private String nickname;
	private String profile_img;
	private String description;
	private String category;
	private String user;
	private String hash;
	private String comments;
	private String likes;
	private String video;
	private String thumbnail;
	private String body;
	private String stillcut;
	/**
	 * The width and height defaults are the string "-1", not a number; readFromParcel overwrites
	 * them with whatever the sender held, including null.
	 */
	private String width = "-1";
	private String height = "-1";

	/**
	 * Milliseconds since the epoch, the value given by Date.getTime in setCreated.
	 */
	private long timestamp;
	/**
	 * Month and day text in the form MM/dd when set by setTimestamp; otherwise the value from
	 * setDate, Gson or the parcel.
	 */
	private String date;
	private String thankmsg;
	private String location;
	private String style;
	private String occupation;
	private String country;
	private String followed_yn;
	private String todays_battle_yn;
	private String origin_project_idx;
	private String project_idx;
	private String project_name;
	private String ranking;
	private String amazing;
	private String tomorrow_yn;
	private String curated_yn;
	private String deleted_yn;
	private String best_yn;
	private int crown;
	private int check_status;
	private int userIdxInt;
	private long score;
	private int like_count;
	private String like_yn;
	/**
	 * Written as last_badge; on read, latest_badge or latest_user_badge are also accepted.
	 */
	@SerializedName(alternate = {"latest_badge", "latest_user_badge"}, value = "last_badge")
	private String latest_badge;

	private String paging_key;
	private String suggest_yn;
	private String suggest_tags;
	private String official_yn;
	private int total_likes;
	private int total_views;
	private String tags;
	private String subtitle_yn;
	private String content_text_icons;
	private String status;
	private int ord;
	private String user_tag_data;
	private String feed5_idx;
	public boolean isEmpty = false;
	public boolean isDirect = false;

	/**
	 * Of the media fields below, hls, mp3, webp and content_hash go through the parcel, while the
	 * artist_* and audio_* fields do not.
	 */
	private String hls;
	private String mp3;
	private String webp;
	private String artist_cover_img;
	private String artist_idx;
	private String artist_name;
	private String audio_cover_img;
	private String audio_title;
	private String content_hash;

	public String getAmazing() {
		return amazing;
	}

	public String getArtist_cover_img() {
		return artist_cover_img;
	}

	public String getArtist_idx() {
		return artist_idx;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public String getAudio_cover_img() {
		return audio_cover_img;
	}

	public String getAudio_title() {
		return audio_title;
	}

	public String getBattle_idx() {
		return battle_idx;
	}

	public String getBest_yn() {
		return best_yn;
	}

	public String getBody() {
		return body;
	}

	public String getCategory() {
		return category;
	}

	public int getCheck_status() {
		return check_status;
	}

	public String getComments() {
		return comments;
	}

	public String getContent_hash() {
		return content_hash;
	}

	/**
	 * Same field as getUser_content_idx; the JSON key for it is set on the field declaration.
	 */
	public String getContent_idx() {
		return user_content_idx;
	}

	public String getContent_text_icons() {
		return content_text_icons;
	}

	public String getContest_idx() {
		return contest_idx;
	}

	public String getContest_name() {
		return contest_name;
	}

	public String getCountry() {
		return country;
	}

	public String getCreated() {
		return created;
	}

	public int getCrown() {
		return crown;
	}

	public String getCurated_yn() {
		return curated_yn;
	}

	public String getDate() {
		return date;
	}

	public String getDeleted_yn() {
		return deleted_yn;
	}

	public String getDescription() {
		return description;
	}

	public String getFeed5_idx() {
		return feed5_idx;
	}

	public String getFollowed_yn() {
		return followed_yn;
	}

	public String getHash() {
		return hash;
	}

	public String getHeight() {
		return height;
	}

	public String getHls() {
		return hls;
	}

	public String getId() {
		return id;
	}

	public String getIdx() {
		return idx;
	}

	/**
	 * Builds a new org.json object from fourteen fixed keys on each call and returns its compact
	 * text, or null if building it throws.
	 */
	public String getJsonString() {
		String value = null;
		try {
			JSONObject item = new JSONObject();
			// In Android's org.json, put with a null value removes the key, so any field that is
			// null here is simply absent from the output rather than written as JSON null.
			item.put("contest_idx", contest_idx);
			item.put("project_name", project_name);
			item.put("user_idx", user_idx);
			item.put("id", id);
			// The amazing string goes into both amazing_count and amazing_score, so those two keys
			// always carry the same value.
			item.put("amazing_count", amazing);
			item.put("amazing_score", amazing);
			item.put("battle_idx", battle_idx);
			item.put("profile_img", profile_img);
			item.put("ranking", ranking);
			// battle_group_idx is always the empty string, whatever the entry holds.
			item.put("battle_group_idx", "");
			item.put("stillcut", stillcut);
			item.put("thumbnail", thumbnail);
			item.put("nickname", nickname);
			item.put("video", video);
			value = item.toString();
		} catch (Exception e) {
		}
		// Stays null if any put throws, because the exception is swallowed; callers must handle a
		// null result.
		return value;
	}

	public String getLatest_badge() {
		return latest_badge;
	}

	public int getLike_count() {
		return like_count;
	}

	public String getLike_yn() {
		return like_yn;
	}

	public String getLikes() {
		return likes;
	}

	public String getLocation() {
		return location;
	}

	public String getMp3() {
		return mp3;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOfficial_yn() {
		return official_yn;
	}

	public int getOrd() {
		return ord;
	}

	public String getOrigin_contest_idx() {
		return origin_contest_idx;
	}

	public String getOrigin_project_idx() {
		return origin_project_idx;
	}

	public String getPaging_key() {
		return paging_key;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public String getProject_idx() {
		return project_idx;
	}

	public String getProject_name() {
		return project_name;
	}

	public String getRanking() {
		return ranking;
	}

	public long getScore() {
		return score;
	}

	public String getStatus() {
		return status;
	}

	public String getStillcut() {
		return stillcut;
	}

	public String getStyle() {
		return style;
	}

	public String getSubtitle_yn() {
		return subtitle_yn;
	}

	public String getSuggest_tags() {
		return suggest_tags;
	}

	public String getSuggest_yn() {
		return suggest_yn;
	}

	public String getTags() {
		return tags;
	}

	public String getThankmsg() {
		return thankmsg;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTodays_battle_yn() {
		return todays_battle_yn;
	}

	public String getTomorrow_yn() {
		return tomorrow_yn;
	}

	/**
	 * Backed by total_comments, which is declared further down and is not carried through the
	 * parcel.
	 */
	public int getTotal_comments() {
		return total_comments;
	}

	public int getTotal_likes() {
		return total_likes;
	}

	public int getTotal_views() {
		return total_views;
	}

	public String getUser() {
		return user;
	}

	public int getUserIdxInt() {
		return userIdxInt;
	}

	public String getUser_content_idx() {
		return user_content_idx;
	}

	public String getUser_idx() {
		return user_idx;
	}

	public String getUser_tag_data() {
		return user_tag_data;
	}

	public String getVideo() {
		return video;
	}

	public String getWebp() {
		return webp;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * Reads must follow writeToParcel's order and types exactly. A moved or retyped line shifts
	 * every later read, for example turning a string into an int.
	 */
	@Override
	public void readFromParcel(Parcel dest) {
		// BaseData's part is read first because writeToParcel writes it first.
		super.readFromParcel(dest);

		idx = dest.readString();
		// ord is read as the second item, matching its place in writeToParcel, even though it is
		// declared much later in the class.
		ord = dest.readInt();
		origin_contest_idx = dest.readString();
		contest_idx = dest.readString();
		contest_name = dest.readString();
		user_idx = dest.readString();
		user_content_idx = dest.readString();
		battle_idx = dest.readString();
		// Assigned directly, so setCreated does not run here; timestamp and date come from their
		// own parcel slots and are not recomputed.
		created = dest.readString();
		id = dest.readString();
		nickname = dest.readString();
		profile_img = dest.readString();
		description = dest.readString();
		category = dest.readString();
		user = dest.readString();
		hash = dest.readString();
		comments = dest.readString();
		likes = dest.readString();
		video = dest.readString();
		thumbnail = dest.readString();
		body = dest.readString();
		stillcut = dest.readString();
		// These overwrite the "-1" defaults with the sender's values.
		width = dest.readString();
		height = dest.readString();
		// readLong matches the writeLong for timestamp; reading it as an int would misalign the
		// rest of the parcel.
		timestamp = dest.readLong();
		date = dest.readString();
		thankmsg = dest.readString();
		location = dest.readString();
		style = dest.readString();
		occupation = dest.readString();
		country = dest.readString();
		followed_yn = dest.readString();
		todays_battle_yn = dest.readString();
		origin_project_idx = dest.readString();
		project_idx = dest.readString();
		project_name = dest.readString();
		ranking = dest.readString();
		amazing = dest.readString();
		tomorrow_yn = dest.readString();
		curated_yn = dest.readString();
		deleted_yn = dest.readString();
		best_yn = dest.readString();
		crown = dest.readInt();
		check_status = dest.readInt();
		userIdxInt = dest.readInt();
		// score is a long and is read with readLong, matching writeToParcel.
		score = dest.readLong();
		like_count = dest.readInt();
		like_yn = dest.readString();
		latest_badge = dest.readString();
		suggest_yn = dest.readString();
		suggest_tags = dest.readString();
		official_yn = dest.readString();
		total_likes = dest.readInt();
		total_views = dest.readInt();
		tags = dest.readString();
		subtitle_yn = dest.readString();
		content_text_icons = dest.readString();
		status = dest.readString();
		user_tag_data = dest.readString();
		hls = dest.readString();
		mp3 = dest.readString();
		webp = dest.readString();
		content_hash = dest.readString();
	}

	public void setAmazing(String amazing) {
		this.amazing = amazing;
	}

	public void setArtist_cover_img(String artist_cover_img) {
		this.artist_cover_img = artist_cover_img;
	}

	public void setArtist_idx(String artist_idx) {
		this.artist_idx = artist_idx;
	}

	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}

	public void setAudio_cover_img(String audio_cover_img) {
		this.audio_cover_img = audio_cover_img;
	}

	public void setAudio_title(String audio_title) {
		this.audio_title = audio_title;
	}

	public void setBattle_idx(String battle_idx) {
		this.battle_idx = battle_idx;
	}

	public void setBest_yn(String best_yn) {
		this.best_yn = best_yn;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCheck_status(int check_status) {
		this.check_status = check_status;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setContent_hash(String content_hash) {
		this.content_hash = content_hash;
	}

	/**
	 * Writes the same field as setUser_content_idx.
	 */
	public void setContent_idx(String user_content_idx) {
		this.user_content_idx = user_content_idx;
	}

	public void setContent_text_icons(String content_text_icons) {
		this.content_text_icons = content_text_icons;
	}

	public void setContest_idx(String contest_idx) {
		this.contest_idx = contest_idx;
	}

	public void setContest_name(String contest_name) {
		this.contest_name = contest_name;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Stores the raw text and, when it is long enough, parses it and sets timestamp and date as a
	 * side effect.
	 */
	public void setCreated(String created) {
		this.created = created;
		// When created is null or shorter than 19 characters, only the raw text is stored, and
		// timestamp and date keep their earlier values.
		if (created != null && created.length() >= 19) {
			try {
				// Keeps the first 19 characters, the year-month-day, T, hours:minutes:seconds
				// shape. Any fraction or zone suffix after the seconds is dropped before parsing.
				String dateStr = created.substring(0, 19);
				// kk reads the hour on a 1–24 scale. No time zone is set, so the text is read as
				// local time in the device's default zone. A new formatter is made on each call.
				SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
				Date dateObj = curFormat.parse(dateStr);

				// Goes through setTimestamp rather than assigning the field, so date is also
				// rewritten. If parsing fails, the exception is swallowed, and timestamp and date
				// keep their earlier values.
				setTimestamp(dateObj.getTime());
			} catch (Exception e) {
			}
		}
	}

	public void setCrown(int crown) {
		this.crown = crown;
	}

	public void setCurated_yn(String curated_yn) {
		this.curated_yn = curated_yn;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeleted_yn(String deleted_yn) {
		this.deleted_yn = deleted_yn;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeed5_idx(String feed5_idx) {
		this.feed5_idx = feed5_idx;
	}

	public void setFollowed_yn(String followed_yn) {
		this.followed_yn = followed_yn;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHls(String hls) {
		this.hls = hls;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public void setLatest_badge(String latest_badge) {
		this.latest_badge = latest_badge;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public void setLike_yn(String like_yn) {
		this.like_yn = like_yn;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setOfficial_yn(String official_yn) {
		this.official_yn = official_yn;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public void setOrigin_contest_idx(String origin_contest_idx) {
		this.origin_contest_idx = origin_contest_idx;
	}

	public void setOrigin_project_idx(String origin_project_idx) {
		this.origin_project_idx = origin_project_idx;
	}

	public void setPaging_key(String paging_key) {
		this.paging_key = paging_key;
	}

	public void setProfile_img(String profile_img) {
		this.profile_img = profile_img;
	}

	public void setProject_idx(String project_idx) {
		this.project_idx = project_idx;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStillcut(String stillcut) {
		this.stillcut = stillcut;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setSubtitle_yn(String subtitle_yn) {
		this.subtitle_yn = subtitle_yn;
	}

	public void setSuggest_tags(String suggest_tags) {
		this.suggest_tags = suggest_tags;
	}

	public void setSuggest_yn(String suggest_yn) {
		this.suggest_yn = suggest_yn;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setThankmsg(String thankmsg) {
		this.thankmsg = thankmsg;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Stores the millisecond value and sets date to its month/day text, formatted in the default
	 * time zone and locale.
	 */
	public void setTimestamp(long time) {
		timestamp = time;
		// The MM/dd pattern gives zero-padded two-digit month and day separated by a slash. No
		// year is kept.
		SimpleDateFormat curFormat = new SimpleDateFormat("MM/dd");
		setDate(curFormat.format(new Date(time)));
	}

	public void setTodays_battle_yn(String todays_battle_yn) {
		this.todays_battle_yn = todays_battle_yn;
	}

	public void setTomorrow_yn(String tomorrow_yn) {
		this.tomorrow_yn = tomorrow_yn;
	}

	public void setTotal_comments(int total_comments) {
		this.total_comments = total_comments;
	}

	public void setTotal_likes(int total_likes) {
		this.total_likes = total_likes;
	}

	public void setTotal_views(int total_views) {
		this.total_views = total_views;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUserIdxInt(int userIdxInt) {
		this.userIdxInt = userIdxInt;
	}

	public void setUser_content_idx(String user_content_idx) {
		this.user_content_idx = user_content_idx;
	}

	public void setUser_idx(String user_idx) {
		this.user_idx = user_idx;
	}

	public void setUser_tag_data(String user_tag_data) {
		this.user_tag_data = user_tag_data;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setWebp(String webp) {
		this.webp = webp;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Declared after the setters but used by getTotal_comments and setTotal_comments; not written
	 * to the parcel.
	 */
	private int total_comments;

	/**
	 * Writes the BaseData part first, then each field in a fixed order and type that
	 * readFromParcel repeats. Any change here must be made there too.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(idx);
		dest.writeInt(ord);
		dest.writeString(origin_contest_idx);
		dest.writeString(contest_idx);
		dest.writeString(contest_name);
		dest.writeString(user_idx);
		dest.writeString(user_content_idx);
		dest.writeString(battle_idx);
		dest.writeString(created);
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(profile_img);
		dest.writeString(description);
		dest.writeString(category);
		dest.writeString(user);
		dest.writeString(hash);
		dest.writeString(comments);
		dest.writeString(likes);
		dest.writeString(video);
		dest.writeString(thumbnail);
		dest.writeString(body);
		dest.writeString(stillcut);
		dest.writeString(width);
		dest.writeString(height);
		// timestamp is written as a long; its matching read uses readLong.
		dest.writeLong(timestamp);
		dest.writeString(date);
		dest.writeString(thankmsg);
		dest.writeString(location);
		dest.writeString(style);
		dest.writeString(occupation);
		dest.writeString(country);
		dest.writeString(followed_yn);

		dest.writeString(todays_battle_yn);

		dest.writeString(origin_project_idx);
		dest.writeString(project_idx);
		dest.writeString(project_name);
		dest.writeString(ranking);
		dest.writeString(amazing);
		dest.writeString(tomorrow_yn);
		dest.writeString(curated_yn);
		dest.writeString(deleted_yn);
		dest.writeString(best_yn);
		dest.writeInt(crown);
		dest.writeInt(check_status);
		dest.writeInt(userIdxInt);
		dest.writeLong(score);
		dest.writeInt(like_count);
		dest.writeString(like_yn);
		dest.writeString(latest_badge);
		dest.writeString(suggest_yn);
		dest.writeString(suggest_tags);
		dest.writeString(official_yn);
		dest.writeInt(total_likes);
		dest.writeInt(total_views);
		dest.writeString(tags);
		dest.writeString(subtitle_yn);
		dest.writeString(content_text_icons);
		dest.writeString(status);
		dest.writeString(user_tag_data);
		dest.writeString(hls);
		dest.writeString(mp3);
		dest.writeString(webp);
		dest.writeString(content_hash);
	}
}
