package com.britevia.amazer.data;

/**
 * A hashtag shown in a tag list. isCheck marks the selected one.
 */
public class TagInfo {

    private String name;

    public boolean isCheck;

    public TagInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
