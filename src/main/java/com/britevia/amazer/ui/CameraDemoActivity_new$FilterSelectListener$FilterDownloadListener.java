/*
 * Tracks one filter package download started by the filter select listener and shows its progress
 * on the tapped row. On success it installs the package and license through installFxPackage. If
 * installation returns a name, it records that name and the local path on the StickerInfo and
 * calls onStickerSelected again so the filter is applied. Success and failure both restore
 * filterScrollable, the flag that holds off other filter downloads.
 */
package com.britevia.amazer.ui;

import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;

import app.feed.StickerAdapter2;

class CameraDemoActivity_new$FilterSelectListener$FilterDownloadListener implements FileDownloadTask.DownloadProgressListener {
    final CameraDemoActivity_new$FilterSelectListener selectListener;
    /**
     * Row captured at tap time; its icon and progress bar are the only views these callbacks
     * change.
     */
    StickerAdapter2.StickerViewHolder holder;
    int position;
    StickerInfo info;
    String localPath;
    String licensePath;

    CameraDemoActivity_new$FilterSelectListener$FilterDownloadListener(CameraDemoActivity_new$FilterSelectListener selectListener,
                                                                       StickerAdapter2.StickerViewHolder holder, StickerInfo info,
                                                                       String localPath, String licensePath, int position) {
        this.selectListener = selectListener;
        this.holder = holder;
        this.info = info;
        this.localPath = localPath;
        this.licensePath = licensePath;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // Reset first so the filter list is unlocked even if installation throws.
        selectListener.activity.filterScrollable = true;
        try {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            info.setDownloading(false);
            // A null or empty name counts as a failed install; the item keeps needDownload set.
            String name = selectListener.activity.installFxPackage(localPath, licensePath);
            if (!TextUtils.isEmpty(name)) {
                info.setName(name);
                info.setNeedDownload(false);
                info.setLocalPath(localPath);
                // needDownload is now false, so this replayed tap checks the row and inserts the
                // filter.
                selectListener.onStickerSelected(position, info);
            } else {
                // The icon returns so the user can retry with another tap.
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            onFail();
        }
    }

    @Override
    public void onProgress(String percent) {
        try {
            // A percent such as "30" sets the bar to 30; a value that does not parse leaves it
            // unchanged.
            holder.progressBar.setProgress(Integer.parseInt(percent));
        } catch (Exception e) {

        }
    }

    @Override
    public void onFail() {
        selectListener.activity.filterScrollable = true;
        try {
            info.setDownloading(false);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }
}
