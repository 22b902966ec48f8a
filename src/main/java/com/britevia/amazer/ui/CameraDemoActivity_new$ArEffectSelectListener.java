/*
 * Handles taps on AR sticker items. A tap on an item that still needs downloading starts a
 * FileDownloadTask for its package and license. A tap on a local item checks it and applies its
 * capture scene through the activity's streaming context. Only one download runs at a time: this
 * class clears the activity's stickerScrollable flag, and ArEffectDownloadListener sets it back.
 * After a successful install, that listener calls onStickerClick again, which then takes the apply
 * path.
 */
package com.britevia.amazer.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;

import app.feed.StickerAdapter;

import java.io.File;

class CameraDemoActivity_new$ArEffectSelectListener implements StickerAdapter.OnStickerClickListener {
    final CameraDemoActivity_new activity;
    /**
     * Folder that receives both the package file and its license file.
     */
    File downloadDir;

    CameraDemoActivity_new$ArEffectSelectListener(CameraDemoActivity_new activity, File downloadDir) {
        this.activity = activity;
        this.downloadDir = downloadDir;
    }

    @Override
    public void onStickerClick(int position, StickerInfo info) {
        // The download path needs needDownload and a non-empty path; an item flagged for download
        // but with no path falls through to the check logic.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath())) {
            if (info.isDownloading()) {
                return;
            }
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.stickerScrollable) {
                return;
            }

            // This holder is passed to the download listener, which goes on updating the same row
            // until the download ends.
            StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) activity.stickerList.findViewHolderForAdapterPosition(position);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);

            // The package keeps the last path segment, e.g. "/ar/pack1.zip" saves as pack1.zip in
            // downloadDir; the license is named after the uid, so uid 42 gives 42.lic.
            String[] p = info.getPath().split("/");
            String arName = null;
            if (p != null && p.length > 0) {
                arName = p[p.length - 1];
            }
            String localPath = new File(downloadDir, arName).getAbsolutePath();
            String licensePath = new File(downloadDir, info.getUid() + ".lic").getAbsolutePath();

            // Both flags are set before the task starts, so further taps on this or any other item
            // return early until a listener callback clears them.
            info.setDownloading(true);
            activity.stickerScrollable = false;
            activity.pendingTask = new FileDownloadTask(activity, new CameraDemoActivity_new$ArEffectSelectListener$ArEffectDownloadListener(this, holder, info, localPath, licensePath, position));
            // source URL and target path pairs: the package first, then its license
            activity.pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://cdn.example" + info.getPath(), localPath,
                    "https://cdn.example" + info.getAsset_key(), licensePath);
            return;
        } else if (!info.isCheck()) {
            // Checks the tapped row and unchecks all others, leaving this row as the only checked
            // one.
            info.setCheck(true);
            for (int i = 0; i < activity.stickerItems.size(); i++) {
                StickerInfo si = activity.stickerItems.get(i);
                if (i != position) {
                    si.setCheck(false);
                }
            }

            activity.stickerAdapter.notifyDataSetChanged();

            String name = info.getName();
            // With no name there is nothing to apply, though the check marks have already changed.
            if (name == null)  {
                return;
            }

            // An item named "None" clears the current scene; any other name is applied as a scene
            // and logged with the item's idx.
            if (name.equals("None")) {
                activity.streamingContext.removeCurrentCaptureScene();
            } else {
                activity.streamingContext.applyCaptureScene(name);
                AnalyticsHelper.getInstance(activity).logEventWithValue("camera_areffect_click", info.getIdx());
            }
        } else if (position != 0) {
            // A tap on the checked sticker unchecks it and removes its scene.
            info.setCheck(false);
            // Position 0 never reaches this branch, so tapping the checked first row leaves it
            // checked.
            activity.streamingContext.removeCurrentCaptureScene();
            activity.stickerAdapter.notifyDataSetChanged();
        }
    }
}
