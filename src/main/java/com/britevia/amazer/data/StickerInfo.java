/*
 * Describes one sticker: ids, kind, uid, remote, local and thumbnail paths, name, title, a minimum
 * version string, sort order, status, group idx and asset key. It also carries three UI flags:
 * selected, needs download and downloading. clone builds a new object field by field through the
 * setters. Only isCheck and needDownload go into a Parcel, as ints in that order after BaseData,
 * so the other fields are not part of a parceled copy.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class StickerInfo extends BaseData {

    private String idx;

    private String kind;

    private String uid;

    private String localPath;

    private String path;

    private String name;

    private String thumb_path;

    private String title;

    private String min_ver_aos;

    private int sort_order;

    private String status;

    private String group_idx;

    private String asset_key;

    private boolean isCheck;

    /**
     * Crosses a Parcel along with isCheck, as an int.
     */
    private boolean needDownload;

    /**
     * Not parceled, so it is false on an object rebuilt by readFromParcel. clone does copy it.
     */
    private boolean isDownloading;

    public StickerInfo() {
    }

    /**
     * Sets only the path, the thumbnail path and the selection flag. Every other field stays null,
     * 0 or false.
     */
    public StickerInfo(String path, String thumb_path, boolean isCheck) {
        this.path = path;
        this.thumb_path = thumb_path;
        this.isCheck = isCheck;
    }

    public String getAsset_key() {
        return asset_key;
    }

    public String getGroup_idx() {
        return group_idx;
    }

    public String getIdx() {
        return idx;
    }

    public String getKind() {
        return kind;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMin_ver_aos() {
        return min_ver_aos;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSort_order() {
        return sort_order;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    /**
     * Reads isCheck and then needDownload, each as an int where only 1 means true, in the order
     * writeToParcel writes them.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        isCheck = (source.readInt() == 1);
        needDownload = (source.readInt() == 1);
    }

    public void setAsset_key(String asset_key) {
        this.asset_key = asset_key;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setGroup_idx(String group_idx) {
        this.group_idx = group_idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMin_ver_aos(String min_ver_aos) {
        this.min_ver_aos = min_ver_aos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isCheck ? 1 : 0);
        dest.writeInt(needDownload ? 1 : 0);
    }

    /**
     * Copies every field of this class, isDownloading included, through getters and setters
     * instead of Object.clone, so it throws no CloneNotSupportedException. The String values are
     * shared references, which is harmless because strings are immutable. Nothing held by BaseData
     * is copied here.
     */
    @Override
    public StickerInfo clone() {
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setIdx(getIdx());
        stickerInfo.setKind(getKind());
        stickerInfo.setUid(getUid());
        stickerInfo.setPath(getPath());
        stickerInfo.setName(getName());
        stickerInfo.setThumb_path(getThumb_path());
        stickerInfo.setLocalPath(getLocalPath());
        stickerInfo.setTitle(getTitle());
        stickerInfo.setMin_ver_aos(getMin_ver_aos());
        stickerInfo.setSort_order(getSort_order());
        stickerInfo.setStatus(getStatus());
        stickerInfo.setGroup_idx(getGroup_idx());
        stickerInfo.setAsset_key(getAsset_key());
        stickerInfo.setCheck(isCheck());
        stickerInfo.setNeedDownload(isNeedDownload());
        stickerInfo.setDownloading(isDownloading());
        return stickerInfo;
    }
}
