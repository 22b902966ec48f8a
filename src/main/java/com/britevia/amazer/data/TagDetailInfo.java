/*
 * Holds the details of one tag: the tag text, a title, a description, a list of sub-tag strings
 * and an attached TagEventInfo. The parcel methods only delegate to BaseData, so these values come
 * from the setters and are not carried across a Parcel.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import com.britevia.amazer.data.retrofit.TagEventInfo;

import java.util.ArrayList;

public class TagDetailInfo extends BaseData {

    private String tag;

    private String description;

    private String title;

    private ArrayList<String> sub_tags;

    private TagEventInfo event;

    public String getDescription() {
        return description;
    }

    public TagEventInfo getEvent() {
        return event;
    }

    public ArrayList<String> getSub_tags() {
        return sub_tags;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent(TagEventInfo event) {
        this.event = event;
    }

    /**
     * Keeps the caller's list object, and getSub_tags returns that same list, so edits made
     * through either reference affect both.
     */
    public void setSub_tags(ArrayList<String> sub_tags) {
        this.sub_tags = sub_tags;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
