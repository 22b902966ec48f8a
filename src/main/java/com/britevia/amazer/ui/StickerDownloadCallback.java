/*
 * Tracks one AR sticker download and updates its grid cell. On success it installs the package
 * with installArPackage and, when an id comes back, marks the item ready and calls
 * StickerClickListener.onStickerClick again so the scene is applied. Both outcomes release
 * stickerScrollEnabled first.
 */
package com.britevia.amazer.ui;

import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;

import app.feed.StickerAdapter;

class StickerDownloadCallback implements FileDownloadTask.DownloadProgressListener{
    final StickerClickListener listener;

    final StickerAdapter.StickerViewHolder holder;
    final StickerInfo info;
    final String filePath;
    final String licPath;
    /**
     * Adapter position of the tapped item, passed back to onStickerClick after install.
     */
    final int position;

    StickerDownloadCallback(StickerClickListener listener, StickerAdapter.StickerViewHolder holder, StickerInfo info, String filePath, String licPath, int position){
        this.listener = listener;
        this.holder = holder;
        this.info = info;
        this.filePath = filePath;
        this.licPath = licPath;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // Released before the try so the grid scrolls again whatever happens below.
        listener.activity.stickerScrollEnabled = true;
        try {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            info.setDownloading(false);
            // A null or empty id leaves the item needing a download and shows the icon again for a
            // retry.
            String name = listener.activity.installArPackage(filePath, licPath);
            if (!TextUtils.isEmpty(name)) {
                info.setName(name);
                info.setNeedDownload(false);
                info.setLocalPath(filePath);
                // Now that needDownload is false, this call applies the scene instead of
                // downloading.
                listener.onStickerClick(position, info);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onProgress(String progress) {
        try {
            // Progress arrives as text, for example "42"; values that are not numeric are ignored.
            holder.progressBar.setProgress(Integer.parseInt(progress));
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onFail() {
        // Clears the downloading mark and restores the download icon so the sticker can be
        // retried.
        listener.activity.stickerScrollEnabled = true;
        try {
            info.setDownloading(false);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        catch (Exception ex){
        }
    }
}
