/*
 * Handles taps on filter items. An item that still needs downloading gets its package and license
 * fetched by a FileDownloadTask; filterScrollable blocks other filter downloads until
 * FilterDownloadListener restores it. A local item is checked, the other rows are unchecked, and
 * its packaged filter is inserted at capture video fx index 1. After a successful install, the
 * download listener calls onStickerSelected again, which then applies the filter.
 */
package com.britevia.amazer.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;

import app.feed.StickerAdapter2;

import java.io.File;

/**
 * Handles taps on filter items. The applied filter lives at capture video fx index 1 and is
 * tracked by filterFx and appliedFilterName.
 */
class CameraDemoActivity_new$FilterSelectListener implements StickerAdapter2.StickerListener {
    final CameraDemoActivity_new activity;
    /**
     * Folder that receives the filter package and its license.
     */
    File downloadDir;

    CameraDemoActivity_new$FilterSelectListener(CameraDemoActivity_new activity, File downloadDir) {
        this.activity = activity;
        this.downloadDir = downloadDir;
    }

    @Override
    public void onStickerSelected(int position, StickerInfo info) {
        // An item flagged for download but with an empty path skips downloading and is treated as
        // local.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath())) {
            if (info.isDownloading()) {
                return;
            }
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.filterScrollable) {
                return;
            }

            // The holder is passed to the download listener, which updates this row until the
            // download ends.
            StickerAdapter2.StickerViewHolder holder = (StickerAdapter2.StickerViewHolder) activity.filterList.findViewHolderForAdapterPosition(position);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);

            // The package is saved under the path's last segment, e.g. "/filters/warm.zip" becomes
            // warm.zip in downloadDir; the license is saved as uid + ".lic".
            String[] p = info.getPath().split("/");
            String fileName = null;
            if (p != null && p.length > 0) {
                fileName = p[p.length - 1];
            }
            String localPath = new File(downloadDir, fileName).getAbsolutePath();
            String licensePath = new File(downloadDir, info.getUid() + ".lic").getAbsolutePath();

            // Set before the task starts, so further taps return early until a listener callback
            // clears them.
            info.setDownloading(true);
            activity.filterScrollable = false;
            activity.pendingTask = new FileDownloadTask(activity, new CameraDemoActivity_new$FilterSelectListener$FilterDownloadListener(this, holder, info, localPath, licensePath, position));
            // source URL and target path pairs: the package first, then its license
            activity.pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://cdn.example" + info.getPath(), localPath,
                    "https://cdn.example" + info.getAsset_key(), licensePath);
            return;
        } else if (!info.isCheck()) {
            info.setCheck(true);
            // Unchecks all other rows, leaving the tapped row as the only checked one.
            for (int i = 0; i < activity.filterItems.size(); i++) {
                StickerInfo si = activity.filterItems.get(i);
                if (i != position) {
                    si.setCheck(false);
                }
            }

            activity.filterAdapter.notifyDataSetChanged();

            String name = info.getName();
            // Stops when the name is missing or already applied; e.g. after "None" is applied,
            // another "None" tap makes no fx change.
            if (name == null || name.equals(activity.appliedFilterName))  {
                return;
            }

            // Recorded before the fx change, so "None" is tracked as well.
            activity.appliedFilterName = name;

            // The old filter is taken out of index 1 before a new one is inserted.
            if (activity.filterFx != null) {
                activity.streamingContext.removeCaptureVideoFx(1);
                activity.filterFx = null;
            }

            // "None" leaves index 1 empty and filterFx null.
            if (name.equals("None")) {
                activity.filterFx = null;
            } else {
                // Inserts the installed package by name at index 1; filterFx marks that a filter
                // is present to remove later.
                activity.filterFx = activity.streamingContext.insertPackagedCaptureVideoFx(name, 1);
                AnalyticsHelper.getInstance(activity).logEventWithValue("camera_fx_filter_click", info.getIdx());
            }
        } else {
            // A tap on the checked item unchecks it and removes the filter, leaving nothing
            // checked. appliedFilterName is cleared so the same item can be applied again.
            activity.appliedFilterName = null;
            activity.streamingContext.removeCaptureVideoFx(1);
            activity.filterFx = null;
            info.setCheck(false);
            activity.filterAdapter.notifyDataSetChanged();
        }
    }
}
