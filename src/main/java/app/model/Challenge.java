/*
 * Realm model for one challenge: its type and target count, title, description and success
 * message, start and end times stored as UTC text, reward settings, the user's accumulated count,
 * status and sort order. Public getters and setters pass through the realmGet$ and realmSet$
 * methods, which use the plain fields on an unmanaged object and are overridden by Realm's proxy
 * on a managed one. getStart_date_long and getEnd_date_long convert the date strings to epoch
 * milliseconds. A copy constructor builds an unmanaged copy of the persisted fields.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.app_model_ChallengeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Challenge extends RealmObject implements app_model_ChallengeRealmProxyInterface{


    /**
     * Realm uses idx as the unique key of each stored row, so two challenges with the same idx
     * refer to the same row.
     */
    @PrimaryKey
    private int    idx;
    /**
     * Indexed so that equality queries filtering challenges by type can use the index.
     */
    @Index
    private String type;            // 챌린지 타입
    private int    count;        // 챌린지별 타입의 갯수
    private String title;
    private String description;
    private String success_message;
    /**
     * Kept as strings, expected in the form the two converters parse: date, a literal T, time to
     * the second and a literal Z.
     */
    private String start_date;
    private String end_date;
    private String reward_type;
    private int    reward_amount;
    private int    current_count;        // 현재 사용자가 누적한 갯수
    private boolean reward;
    private String status;
    private int    sort_order;

    public int getCount() {
        return realmGet$count();
    }

    public int getCurrent_count() {
        return realmGet$current_count();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getEnd_date() {
        return realmGet$end_date();
    }

    /**
     * Returns end_date as milliseconds since the epoch, or 0 when end_date is null or does not
     * match the pattern. Either case makes parse throw, and the catch keeps ret at 0.
     */
    public long getEnd_date_long(){
        long ret = 0;
        try{
            // The quoted 'Z' is matched as a plain letter, not as a zone, so the formatter's
            // time zone is set to UTC explicitly. A new formatter is built on every
            // call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The text is read as UTC, so a value one hour past the epoch yields 3600000 whatever
            // the device's time zone.
            ret = format.parse(realmGet$end_date()).getTime();
        }catch (Exception e){

        }
        // A real end time at the epoch itself also gives 0, so callers cannot tell it apart from a
        // failed parse.
        return ret;
    }

    public int getIdx() {
        return realmGet$idx();
    }

    public int getReward_amount() {
        return realmGet$reward_amount();
    }

    public String getReward_type() {
        return realmGet$reward_type();
    }

    public int getSort_order() {
        return realmGet$sort_order();
    }

    public String getStart_date() {
        return realmGet$start_date();
    }

    /**
     * Same rules as getEnd_date_long. The result is 0 for a null or unparsable start_date, and the
     * text is read as UTC.
     */
    public long getStart_date_long() {
        long ret = 0;
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Reads through realmGet$start_date so a managed object parses the stored value rather
            // than the plain field.
            ret = format.parse(realmGet$start_date()).getTime();
        }catch (Exception e){

        }
        return ret;
    }

    public String getStatus() {
        return realmGet$status();
    }

    public String getSuccess_message() {
        return realmGet$success_message();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getType() {
        return realmGet$type();
    }

    public boolean isReward() {
        return realmGet$reward();
    }

    public void setCount(int count) {
        realmSet$count(count);
    }

    public void setCurrent_count(int current_count) {
        realmSet$current_count(current_count);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setEnd_date(String end_date) {
        realmSet$end_date(end_date);
    }

    public void setIdx(int idx) {
        realmSet$idx(idx);
    }

    public void setReward(boolean reward) {
        realmSet$reward(reward);
    }

    public void setReward_amount(int reward_amount) {
        realmSet$reward_amount(reward_amount);
    }

    public void setReward_type(String reward_type) {
        realmSet$reward_type(reward_type);
    }

    public void setSort_order(int sort_order) {
        realmSet$sort_order(sort_order);
    }

    public void setStart_date(String start_date) {
        realmSet$start_date(start_date);
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public void setSuccess_message(String success_message) {
        realmSet$success_message(success_message);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * Not stored by Realm. The flag lives only on this Java instance, and the copy constructor
     * does not carry it over, so a copy starts with false.
     */
    @Ignore
    public boolean isCheck;

    /**
     * A plain new Challenge() is not a proxy, so the check fails and the object stays unmanaged
     * until it is added to a Realm.
     */
    public Challenge(){
        // Realm proxy subclasses need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every persisted field through the source's getters, so a managed source is read from
     * its row. The result is an independent object that later changes to the source do not reach.
     */
    public Challenge(Challenge challenge) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The copy keeps the same primary key, so storing it would address the source's row rather
        // than create a new one.
        this.realmSet$idx(challenge.getIdx());
        this.realmSet$type(challenge.getType());
        this.realmSet$count(challenge.getCount());
        this.realmSet$title(challenge.getTitle());
        this.realmSet$description(challenge.getDescription());
        this.realmSet$success_message(challenge.getSuccess_message());
        this.realmSet$start_date(challenge.getStart_date());
        this.realmSet$end_date(challenge.getEnd_date());
        this.realmSet$reward_type(challenge.getReward_type());
        this.realmSet$reward_amount(challenge.getReward_amount());
        this.realmSet$current_count(challenge.getCurrent_count());
        this.realmSet$reward(challenge.isReward());
        this.realmSet$status(challenge.getStatus());
        this.realmSet$sort_order(challenge.getSort_order());

    }

    /**
     * Each realmGet$ method here returns the plain field. When the object is a Realm proxy, the
     * proxy's override runs instead and reads the stored row, which is why the public getters call
     * these rather than the fields.
     */
    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public int realmGet$current_count() {
        return current_count;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$end_date() {
        return end_date;
    }

    @Override
    public int realmGet$idx() {
        return idx;
    }

    @Override
    public boolean realmGet$reward() {
        return reward;
    }

    @Override
    public int realmGet$reward_amount() {
        return reward_amount;
    }

    @Override
    public String realmGet$reward_type() {
        return reward_type;
    }

    @Override
    public int realmGet$sort_order() {
        return sort_order;
    }

    @Override
    public String realmGet$start_date() {
        return start_date;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$success_message() {
        return success_message;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    /**
     * Each realmSet$ method here assigns the plain field of an unmanaged object. On a proxy the
     * override writes to the stored row, which Realm permits only inside a write transaction.
     */
    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$current_count(int current_count) {
        this.current_count = current_count;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$end_date(String end_date) {
        this.end_date = end_date;
    }

    @Override
    public void realmSet$idx(int idx) {
        // Goes through the same path as the other setters, but on a managed object this value is
        // the row's primary key.
        this.idx = idx;
    }

    @Override
    public void realmSet$reward(boolean reward) {
        this.reward = reward;
    }

    @Override
    public void realmSet$reward_amount(int reward_amount) {
        this.reward_amount = reward_amount;
    }

    @Override
    public void realmSet$reward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    @Override
    public void realmSet$sort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    @Override
    public void realmSet$start_date(String start_date) {
        this.start_date = start_date;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$success_message(String success_message) {
        this.success_message = success_message;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
