package com.britevia.amazer.data.retrofit;

import com.britevia.amazer.data.BaseData;

public class PushOptionInfo extends BaseData {

    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
