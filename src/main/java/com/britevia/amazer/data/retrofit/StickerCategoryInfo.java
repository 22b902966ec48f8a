package com.britevia.amazer.data.retrofit;

import com.britevia.amazer.data.BaseData;

/**
 * A sticker group. isCheck marks the selected one.
 */
public class StickerCategoryInfo extends BaseData {

    private String name;

    public boolean isCheck;

    public String getName() {
        return name;
    }
}
