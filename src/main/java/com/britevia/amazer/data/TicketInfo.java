/*
 * Carries one item record: id, kind, name, two image URLs, a remaining quantity, an integer value
 * and a lucky box history id. After the BaseData part, writeToParcel and readFromParcel move all
 * eight fields in one fixed order, so the two methods must change together.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class TicketInfo extends BaseData {

    private String item_idx;

    private String item_kind;

    private String item_name;

    private String image_url_1;

    private String image_url_2;

    /**
     * A long both in the field and in the Parcel. Changing it to an int on only one side would
     * misread every value after it.
     */
    private long remaining_quantity;

    private int item_value;

    private String luckybox_history_idx;

    public String getImage_url_1() {
        return image_url_1;
    }

    public String getImage_url_2() {
        return image_url_2;
    }

    public String getItem_idx() {
        return item_idx;
    }

    public String getItem_kind() {
        return item_kind;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getItem_value() {
        return item_value;
    }

    public String getLuckybox_history_idx() {
        return luckybox_history_idx;
    }

    public long getRemaining_quantity() {
        return remaining_quantity;
    }

    /**
     * Reads five strings (item_idx, item_kind, item_name, image_url_1, image_url_2), then
     * remaining_quantity as a long, item_value as an int, and finally luckybox_history_idx. This
     * must match writeToParcel because a Parcel stores values without names.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        item_idx = source.readString();
        item_kind = source.readString();
        item_name = source.readString();
        image_url_1 = source.readString();
        image_url_2 = source.readString();
        remaining_quantity = source.readLong();
        item_value = source.readInt();
        luckybox_history_idx = source.readString();
    }

    public void setImage_url_1(String image_url_1) {
        this.image_url_1 = image_url_1;
    }

    public void setImage_url_2(String image_url_2) {
        this.image_url_2 = image_url_2;
    }

    public void setItem_idx(String item_idx) {
        this.item_idx = item_idx;
    }

    public void setItem_kind(String item_kind) {
        this.item_kind = item_kind;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_value(int item_value) {
        this.item_value = item_value;
    }

    public void setLuckybox_history_idx(String luckybox_history_idx) {
        this.luckybox_history_idx = luckybox_history_idx;
    }

    public void setRemaining_quantity(long remaining_quantity) {
        this.remaining_quantity = remaining_quantity;
    }

    /**
     * Writes in the same order as readFromParcel reads. A new field must go into both methods at
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(item_idx);
        dest.writeString(item_kind);
        dest.writeString(item_name);
        dest.writeString(image_url_1);
        dest.writeString(image_url_2);
        dest.writeLong(remaining_quantity);
        dest.writeInt(item_value);
        dest.writeString(luckybox_history_idx);
    }

}
