/*
 * Describes one top menu entry: an idx, a menu type, a name, a project idx, a view type, two
 * enable values kept as ints, a version and a sort order. The three MENU_TYPE constants give the
 * menu_type codes 0, 1 and 2, but the setter accepts any int. Both parcel methods handle the nine
 * fields in the same order after the BaseData part.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class TopMenuInfo extends BaseData {

    /**
     * Compare getMenu_type() against these codes. Nothing in this class converts them to names or
     * rejects other values.
     */
    public static final int MENU_TYPE_BATTLE = 0;

    public static final int MENU_TYPE_FOLLOW = 1;

    public static final int MENU_TYPE_TOURNEY = 2;

    private String idx;

    private int menu_type;

    private String menu_name;

    private String project_idx;

    private int view_type;

    /**
     * An int rather than a boolean, passed through unchanged. This class gives no meaning to any
     * particular value.
     */
    private int menu_enable;

    private int menu_new_enable;

    private int menu_version;

    private int sort_order;

    public String getIdx() {
        return idx;
    }

    public int getMenu_enable() {
        return menu_enable;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public int getMenu_new_enable() {
        return menu_new_enable;
    }

    public int getMenu_type() {
        return menu_type;
    }

    public int getMenu_version() {
        return menu_version;
    }

    public String getProject_idx() {
        return project_idx;
    }

    public int getSort_order() {
        return sort_order;
    }

    public int getView_type() {
        return view_type;
    }

    /**
     * Reads idx, menu_type, menu_name and project_idx, then five ints from view_type to
     * sort_order. The five trailing ints look alike in the stream, so swapping two of them between
     * read and write would silently exchange their values rather than fail.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        idx = source.readString();
        menu_type = source.readInt();
        menu_name = source.readString();
        project_idx = source.readString();
        view_type =  source.readInt();
        menu_enable =  source.readInt();
        menu_new_enable =  source.readInt();
        menu_version =  source.readInt();
        sort_order =  source.readInt();
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setMenu_enable(int menu_enable) {
        this.menu_enable = menu_enable;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public void setMenu_new_enable(int menu_new_enable) {
        this.menu_new_enable = menu_new_enable;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    public void setMenu_version(int menu_version) {
        this.menu_version = menu_version;
    }

    public void setProject_idx(String project_idx) {
        this.project_idx = project_idx;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    /**
     * Writes the nine fields in exactly the sequence readFromParcel expects. Keep both methods in
     * step when adding or reordering fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idx);
        dest.writeInt(menu_type);
        dest.writeString(menu_name);
        dest.writeString(project_idx);
        dest.writeInt(view_type);
        dest.writeInt(menu_enable);
        dest.writeInt(menu_new_enable);
        dest.writeInt(menu_version);
        dest.writeInt(sort_order);
    }
}
