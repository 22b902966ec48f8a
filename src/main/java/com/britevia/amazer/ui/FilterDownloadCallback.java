/*
 * Receives progress and completion for one filter download and updates the row that started it. On
 * success it installs the package; if the engine returns a name, it marks the item ready and calls
 * FilterClickListener.onStickerSelected again, which now takes the selection path and applies the
 * filter. Success and failure both release the row's scroll lock first.
 */
package com.britevia.amazer.ui;

import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;

import app.feed.StickerAdapter2;

class FilterDownloadCallback implements FileDownloadTask.DownloadProgressListener{
    final FilterClickListener listener;
    final StickerAdapter2.StickerViewHolder holder;
    final StickerInfo info;
    final String filePath;
    final String licPath;
    /**
     * Adapter position of the tapped item, passed back to onStickerSelected after install.
     */
    final int position;

    FilterDownloadCallback(FilterClickListener listener, StickerAdapter2.StickerViewHolder holder, StickerInfo info, String filePath, String licPath, int position){
        this.listener = listener;
        this.holder = holder;
        this.info = info;
        this.filePath = filePath;
        this.licPath = licPath;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // Unlocked before the try, so a failure below still leaves the row scrollable.
        listener.activity.filterScrollEnabled = true;
        try {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            info.setDownloading(false);
            // A null or empty name means the install failed or the engine is gone. The download
            // icon reappears and needDownload stays true, so a later tap retries the download.
            String name = listener.activity.installFilterPackage(filePath, licPath);
            if (!TextUtils.isEmpty(name)) {
                info.setName(name);
                info.setNeedDownload(false);
                info.setLocalPath(filePath);
                // With needDownload now false, this call selects the item instead of downloading
                // again.
                listener.onStickerSelected(position, info);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex){
            onFail();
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
        // Clears the downloading mark so the item can be tapped again, and restores the download
        // icon.
        listener.activity.filterScrollEnabled = true;
        try {
            info.setDownloading(false);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        catch (Exception ex){
        }
    }
}
