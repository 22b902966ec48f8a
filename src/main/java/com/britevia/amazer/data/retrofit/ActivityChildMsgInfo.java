/*
 * Carries an emoji string and a text string, and writes them to a Parcel after BaseData's fields,
 * reading them back in that same order.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class ActivityChildMsgInfo extends BaseData {
    private String emoji;
    private String text;

    public ActivityChildMsgInfo() {
    }

    public String getEmoji() {
        return emoji;
    }

    public String getText() {
        return text;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Emoji is read before text to mirror writeToParcel, since Parcel values come back by
        // position.
        this.emoji = in.readString();
        this.text = in.readString();
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.emoji);
        dest.writeString(this.text);
    }
}
