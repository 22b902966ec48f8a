/*
 * Handles taps in the fx filter row in the same way FilterClickListener handles the filter row,
 * but it keeps its single effect at capture fx index 2. It uses fxFilterItems, fxFilterFx,
 * selectedFxFilterName and fxFilterScrollEnabled on the activity. FxFilterDownloadCallback calls
 * onStickerSelected again after installing, so a tap on an item that was not yet downloaded ends
 * by applying it.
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

class FxFilterClickListener implements StickerAdapter2.StickerListener
{

    /**
     * Activity whose package-visible fx filter fields this listener reads and updates.
     */
    final CaptureActivity activity;
    final File dir;

    FxFilterClickListener(CaptureActivity context, File cacheDir)
    {
        activity = context;
        dir = cacheDir;
    }

    @Override
    public void onStickerSelected(int pos, StickerInfo info) {
        // Download branch: taken only when the item needs a package and has a path.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath())) {

            if (info.isDownloading()) return;
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.fxFilterScrollEnabled) return;

            // The holder at this position gets a progress bar in place of its download icon while
            // the package loads.
            StickerAdapter2.StickerViewHolder holder = (StickerAdapter2.StickerViewHolder) activity.fxFilterListView.findViewHolderForAdapterPosition(pos);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
            // The package is saved under its last path segment and the licence as <uid>.lic,
            // matching what setupFxFilterList checks on the next fetch.
            String[] token = info.getPath().split("/");
            int len = token != null ? token.length : 0;
            String filename = null;
            if (len > 0) filename = token[len - 1];
            final String filePath = new File(dir, filename).getAbsolutePath();
            final String licPath = new File(dir, info.getUid() + ".lic").getAbsolutePath();
            // The item is marked and the row locked before the task starts, so repeat taps and
            // other downloads are turned away until the callback runs.
            info.setDownloading(true);
            activity.fxFilterScrollEnabled = false;
            FxFilterDownloadCallback callback = new FxFilterDownloadCallback(this, holder, info, filePath, licPath, pos);
            // Stored on the activity so onDestroy can cancel it. The arguments are package URL,
            // package path, licence URL and licence path.
            activity.downloadTask = new FileDownloadTask(activity, callback);
            activity.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://assets.cdn.example"+info.getPath(), filePath, "https://assets.cdn.example"+info.getAsset_key(), licPath);
        }
        else {
            // An unchecked item becomes the only checked one in fxFilterItems.
            if (!info.isCheck()) {
                info.setCheck(true);
                for (int i = 0; i < activity.fxFilterItems.size(); i++) {
                    StickerInfo css = activity.fxFilterItems.get(i);
                    if (i != pos) css.setCheck(false);
                }
                activity.fxFilterAdapter.notifyDataSetChanged();

                // Stops on a null name or when this fx filter is already applied.
                String name = info.getName();
                if (name == null) return;
                if (name.equals(activity.selectedFxFilterName)) return;
                activity.selectedFxFilterName = name;
                // Removes the previous fx filter at index 2 before inserting, so one fx filter
                // occupies that index.
                if (activity.fxFilterFx != null) {
                    activity.streamingContext.removeCaptureVideoFx(2);
                    activity.fxFilterFx = null;
                }
                if (name.equals("None")) {
                    activity.fxFilterFx = null;
                    return;
                }
                // Inserted at index 2, after the beauty effect at 0 and the filter slot at 1.
                activity.fxFilterFx = activity.streamingContext.insertPackagedCaptureVideoFx(name, 2);
                AnalyticsHelper.getInstance(activity).logEventWithValue("camera_fx_effect_click", info.getIdx());
            }
            else {
                // Tapping the checked item clears the selection and removes index 2.
                activity.selectedFxFilterName = null;
                activity.streamingContext.removeCaptureVideoFx(2);
                activity.fxFilterFx = null;
                info.setCheck(false);
                activity.fxFilterAdapter.notifyDataSetChanged();
            }
        }
    }
}
