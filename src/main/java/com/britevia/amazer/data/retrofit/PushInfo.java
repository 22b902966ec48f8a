package com.britevia.amazer.data.retrofit;

import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;

/**
 * One push setting. value is 3 for everyone, 2 for people I follow, anything else for off; options
 * name each of those choices.
 */
public class PushInfo extends BaseData {

    private String type;
    private String title;
    private String description;
    private int value;
    private ArrayList<PushOptionInfo> options;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public ArrayList<PushOptionInfo> getOptions() {
        return options;
    }
}
