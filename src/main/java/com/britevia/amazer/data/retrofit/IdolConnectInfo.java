/*
 * Holds one record of strings, counts and flags, and derives three millisecond timestamps from its
 * start, end and server date strings. Each derived value is parsed on the first call to its getter
 * and kept in a long field that starts at -1, so later calls return the stored result without
 * parsing again. The class crosses process boundaries through a Parcel: writeToParcel and
 * readFromParcel must handle the same fields in the same order, right after the BaseData part.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class IdolConnectInfo extends BaseData {
    private String idx;
    private String deleted;
    private String type;
    private String artist_idx;
    private String title;
    private String subtitle;
    private String description;
    private String banner;
    private String price_type;
    private String price;
    /**
     * Starts at -1, so getLive_idx returns -1 until a setter or readFromParcel stores another
     * value.
     */
    private int live_idx = -1;
    private int score;
    private int total_score;
    private int max_score;
    private boolean over_score;
    private String tags;
    private String start_date;
    private String end_date;
    private String server_date;
    private String limit_type;
    private String limit;
    private String reward_type;
    private String reward_key;
    private String rewards;
    private String available;
    private String status;
    private int comments;
    private boolean ticket;

    // 서버 응답값은 아니며 start_date, end_date를 직접 가공하기 위해 만든 값
    private long start_date_long = -1;
    /**
     * Like start_date_long before it and server_date_long after it, -1 means the value has not
     * been parsed yet, and each getter checks for exactly -1 before it parses.
     */
    private long end_date_long = -1;
    private long server_date_long = -1;

    public String getArtist_idx() {
        return artist_idx;
    }

    public String getAvailable() {
        return available;
    }

    public String getBanner() {
        return banner;
    }

    public int getComments() {
        return comments;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_date() {
        return end_date;
    }

    /**
     * Converts end_date to milliseconds once and reuses the result: it parses the string, adds the
     * default zone's offset at that instant, and caches the sum in end_date_long.
     */
    public long getEnd_date_long() {
        // A failed parse leaves the field at -1, so every later call tries to parse again and gets
        // -1 again until end_date holds a string the pattern accepts.
        if (end_date_long == -1) {
            try {
                // The pattern quotes T and Z, so they must appear as literal characters and no
                // zone is read from the text; the formatter reads the digits in the JVM default
                // zone. A null or malformed end_date throws, the empty catch swallows it, and the
                // method returns -1.
                long timeMillis = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).parse(end_date).getTime();
                TimeZone timeZone = TimeZone.getDefault();
                // Example: if the default zone is one hour ahead of UTC at that instant, offset is
                // 3600000, so a parsed value T is stored as T + 3600000.
                int offset = timeZone.getOffset(timeMillis);
                timeMillis += offset;
                end_date_long = timeMillis;
            } catch (Exception e) {

            }
        }

        // Returns the cached value, or -1 if no parse has succeeded yet.
        return end_date_long;
    }

    public String getIdx() {
        return idx;
    }

    public String getLimit() {
        return limit;
    }

    public String getLimit_type() {
        return limit_type;
    }

    public int getLive_idx() {
        return live_idx;
    }

    public int getMax_score() {
        return max_score;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_type() {
        return price_type;
    }

    public String getReward_key() {
        return reward_key;
    }

    public String getReward_type() {
        return reward_type;
    }

    public String getRewards() {
        return rewards;
    }

    public int getScore() {
        return score;
    }

    /**
     * Parses server_date with the same pattern and offset as getEnd_date_long and caches it in
     * server_date_long. If setServer_date_long or readFromParcel has already stored a value other
     * than -1, no parsing happens.
     */
    public long getServer_date_long() {
        if (server_date_long == -1) {
            try {
                long timeMillis = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).parse(server_date).getTime();
                TimeZone timeZone = TimeZone.getDefault();
                int offset = timeZone.getOffset(timeMillis);
                timeMillis += offset;
                server_date_long = timeMillis;
            } catch (Exception e) {

            }
        }

        return server_date_long;
    }

    public String getStart_date() {
        return start_date;
    }

    /**
     * Parses start_date with the same pattern and offset as getEnd_date_long and caches it in
     * start_date_long, returning -1 while parsing fails.
     */
    public long getStart_date_long() {
        if (start_date_long == -1) {
            try {
                long timeMillis = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).parse(start_date).getTime();
                TimeZone timeZone = TimeZone.getDefault();
                int offset = timeZone.getOffset(timeMillis);
                timeMillis += offset;
                start_date_long = timeMillis;
            } catch (Exception e) {

            }
        }

        return start_date_long;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_score() {
        return total_score;
    }

    public String getType() {
        return type;
    }

    public boolean isOver_score() {
        return over_score;
    }

    public boolean isTicket() {
        return ticket;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, which differs from the
     * field declarations; for example, deleted is read after reward_key. Changing the order on one
     * side only shifts every later value into the wrong field.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        idx = in.readString();
        type = in.readString();
        artist_idx = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        banner = in.readString();
        price_type = in.readString();
        price = in.readString();
        live_idx = in.readInt();
        score = in.readInt();
        total_score = in.readInt();
        max_score = in.readInt();
        // Booleans are stored as ints, and only 1 reads back as true.
        over_score = in.readInt() == 1;
        tags = in.readString();
        start_date = in.readString();
        end_date = in.readString();
        server_date = in.readString();
        limit_type = in.readString();
        limit = in.readString();
        reward_type = in.readString();
        reward_key = in.readString();
        deleted = in.readString();
        rewards = in.readString();
        available = in.readString();
        status = in.readString();
        comments = in.readInt();
        ticket = in.readInt() == 1;
        // The three cached timestamps are restored as written, so a parsed value carries over and
        // a -1 still means the string will be parsed on the next call.
        start_date_long = in.readLong();
        end_date_long = in.readLong();
        server_date_long = in.readLong();
    }

    public void setArtist_idx(String artist_idx) {
        this.artist_idx = artist_idx;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This does not clear end_date_long, so once getEnd_date_long has cached a value, that value
     * is still returned after end_date changes; setStart_date behaves the same way.
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setLimit_type(String limit_type) {
        this.limit_type = limit_type;
    }

    public void setLive_idx(int live_idx) {
        this.live_idx = live_idx;
    }

    public void setMax_score(int max_score) {
        this.max_score = max_score;
    }

    public void setOver_score(boolean over_score) {
        this.over_score = over_score;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public void setReward_key(String reward_key) {
        this.reward_key = reward_key;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Replaces the cached value directly; passing -1 makes the next getServer_date_long call parse
     * server_date again.
     */
    public void setServer_date_long(long server_date_long) {
        this.server_date_long = server_date_long;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTicket(boolean ticket) {
        this.ticket = ticket;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes the BaseData part first and then these fields in the order readFromParcel expects.
     * Any field added here needs a matching read at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idx);
        dest.writeString(type);
        dest.writeString(artist_idx);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(banner);
        dest.writeString(price_type);
        dest.writeString(price);
        dest.writeInt(live_idx);
        dest.writeInt(score);
        dest.writeInt(total_score);
        dest.writeInt(max_score);
        // Written as 1 or 0 to match the comparison with 1 in readFromParcel.
        dest.writeInt(over_score ? 1 : 0);
        dest.writeString(tags);
        dest.writeString(start_date);
        dest.writeString(end_date);
        dest.writeString(server_date);
        dest.writeString(limit_type);
        dest.writeString(limit);
        dest.writeString(reward_type);
        dest.writeString(reward_key);
        dest.writeString(deleted);
        dest.writeString(rewards);
        dest.writeString(available);
        dest.writeString(status);
        dest.writeInt(comments);
        dest.writeInt(ticket ? 1 : 0);
        // The cached timestamps are written as they are, including -1 for values that have not
        // been parsed yet.
        dest.writeLong(start_date_long);
        dest.writeLong(end_date_long);
        dest.writeLong(server_date_long);
    }

}
