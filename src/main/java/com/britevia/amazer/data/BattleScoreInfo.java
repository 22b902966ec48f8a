/*
 * Holds a content's score and a swipe_yn text flag, and copies all three fields through an Android
 * Parcel after the BaseData part. The read and write methods use the same order and types, so
 * changing one means changing the other.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class BattleScoreInfo extends BaseData {

    private String content_idx;
    private long score;
    private String swipe_yn;


    public String getContent_idx() {
        return content_idx;
    }

    public long getScore() {
        return score;
    }

    public String getSwipe_yn() {
        return swipe_yn;
    }

    /**
     * Reads in the order of writeToParcel, a string, then a long, then a string, after the
     * BaseData part.
     */
    @Override
    public void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);

        content_idx = dest.readString();
        score = dest.readLong();
        swipe_yn = dest.readString();
    }

    public void setContent_idx(String content_idx) {
        this.content_idx = content_idx;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setSwipe_yn(String swipe_yn) {
        this.swipe_yn = swipe_yn;
    }

    /**
     * Writes the BaseData part first, then the three fields; readFromParcel expects exactly this
     * layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(content_idx);
        dest.writeLong(score);
        dest.writeString(swipe_yn);
    }
}
