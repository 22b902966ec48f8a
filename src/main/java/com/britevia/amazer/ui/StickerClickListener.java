/*
 * Handles taps in the AR sticker grid. An item without its package starts a download into the fx
 * directory, and a ready item is checked alone and applied as the engine's capture scene, or the
 * scene is removed for the "None" entry. StickerDownloadCallback installs the package and calls
 * onStickerClick again to apply it. Unlike the filter listeners, a second tap on the checked item
 * does nothing.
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

class StickerClickListener implements StickerAdapter.OnStickerClickListener
{
    /**
     * Activity whose sticker fields, engine and downloadTask this listener uses.
     */
    final CaptureActivity activity;
    final File dir;

    StickerClickListener(CaptureActivity context, File cacheDir)
    {
        activity = context;
        dir = cacheDir;
    }
    @Override
    public void onStickerClick(int pos, StickerInfo info) {
        // Download branch: taken only when the item needs a package and has a path.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath()))
        {
            if (info.isDownloading())
            {
                return;
            }
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.stickerScrollEnabled)
            {
                return;
            }
            // The holder at this grid position shows the progress bar during the download.
            StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) activity.stickerListView.findViewHolderForAdapterPosition(pos);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
            // The package is named after the last path segment and the licence <uid>.lic, matching
            // the check in setupArStickers.
            String[] token = info.getPath().split("/");
            int len = token != null ? token.length : 0;
            String filename = null;
            if (len > 0) filename = token[len - 1];
            final String filePath = new File(dir, filename).getAbsolutePath();
            final String licPath = new File(dir, info.getUid()+".lic").getAbsolutePath();
            // Marking the item and freezing the grid turns away repeat taps and other downloads
            // until the callback runs.
            info.setDownloading(true);
            activity.stickerScrollEnabled = false;
            StickerDownloadCallback callback = new StickerDownloadCallback(this, holder, info, filePath, licPath, pos);
            // Stored on the activity so onDestroy can cancel it. The arguments are package URL,
            // package path, licence URL and licence path.
            activity.downloadTask = new FileDownloadTask(activity, callback);
            activity.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://assets.cdn.example"+info.getPath(), filePath, "https://assets.cdn.example"+info.getAsset_key(), licPath);
        }
        else {
            // Only an unchecked item changes anything; it becomes the only checked item in
            // stickerItems.
            if (!info.isCheck()) {
                info.setCheck(true);
                for (int i = 0; i < activity.stickerItems.size(); i++) {
                    StickerInfo sticker = activity.stickerItems.get(i);
                    if (i != pos) sticker.setCheck(false);
                }
                activity.stickerAdapter.notifyDataSetChanged();
                // The name is the id from installArPackage. A null name applies nothing, "None"
                // removes the current scene, and any other name is applied as the scene.
                String name = info.getName();
                if (name == null) return;
                else if (name.equals("None"))
                    activity.streamingContext.removeCurrentCaptureScene();
                else {
                    activity.streamingContext.applyCaptureScene(name);
                    AnalyticsHelper.getInstance(activity).logEventWithValue("camera_areffect_click", info.getIdx());
                }
            }
        }
    }
}
