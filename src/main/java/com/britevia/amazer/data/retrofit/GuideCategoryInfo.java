/*
 * Describes a guide category by curation index, title and description, and parcels those three
 * strings after the BaseData part.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

public class GuideCategoryInfo extends BaseData {
    private String curation_idx, title, description;

    /**
     * Public flag that writeToParcel does not write, so an object newly filled from a parcel
     * starts with it false.
     */
    public boolean isCheck;

    public String getCuration_idx() {
        return curation_idx;
    }

    public void setCuration_idx(String curation_idx) {
        this.curation_idx = curation_idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseData comes first, then curation_idx, title and description, matching the reads in
        // readFromParcel one for one; reordering either side would place each string into the
        // wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(curation_idx);
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        curation_idx = in.readString();
        title = in.readString();
        description = in.readString();
    }

}
