package com.britevia.amazer.data.retrofit;

import com.britevia.amazer.data.BaseData;

/**
 * Pixel size of a post's file, as the server measured it.
 */
public class IdolFileMetaInfo extends BaseData {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
