/*
 * Holds one chat message: chat and message ids, text, message type, and the update time both as
 * text and as milliseconds. It also holds the sender and receiver as ActivityChildUserInfo.
 * getUpdatedLong prefers the stored millisecond value and falls back to parsing the text.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

//채팅 내용
public class ChatListInfo extends BaseData{
    private String chat_id;
    private String _id;
    private String msg;
    private String msg_type;
    private String updated;
    /**
     * -1 marks "not set"; getUpdatedLong treats any other value, including 0, as already known.
     */
    private long updated_long = -1;
    private ActivityChildUserInfo receiver;
    private ActivityChildUserInfo sender;

    public String getChat_id() {
        return chat_id;
    }

    public String getMsg() {
        return msg;
    }


    public String getMsg_type() {
        return msg_type;
    }

    public ActivityChildUserInfo getReceiver() {
        return receiver;
    }

    public ActivityChildUserInfo getSender() {
        return sender;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Returns updated_long if it has been set. Otherwise it parses updated as the device zone's
     * wall-clock time and adds that zone's offset. The result is not stored, so each call parses
     * again. A null or malformed updated yields -1, the same value that means "not set".
     */
    public long getUpdatedLong(){
        long updatedLong = getUpdated_long();
        if(updatedLong != -1){
            return getUpdated_long();
        }
        long time = -1;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            time = timeFormat.parse(updated).getTime();
            time += TimeZone.getDefault().getOffset(time);
        }catch (Exception e){

        }

        return time;
    }

    public long getUpdated_long() {
        return updated_long;
    }

    public String get_id() {
        return _id;
    }

    public void readFromParcel(Parcel parcel){
        super.readFromParcel(parcel);

    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setReceiver(ActivityChildUserInfo receiver) {
        this.receiver = receiver;
    }

    public void setSender(ActivityChildUserInfo sender) {
        this.sender = sender;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setUpdated_long(long updated_long) {
        this.updated_long = updated_long;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

    }
}
