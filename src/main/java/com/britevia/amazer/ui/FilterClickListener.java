/*
 * Handles taps in the filter row. An item that still needs its package starts a download of
 * package and licence into the shared filter directory, while a ready item becomes the single
 * filter at capture fx index 1. Selection state lives on the StickerInfo items and in the
 * activity's filterFx and selectedFilterName fields. FilterDownloadCallback calls
 * onStickerSelected again once the package is installed, so the original tap completes.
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

class FilterClickListener implements StickerAdapter2.StickerListener
{

    /**
     * Activity whose package-visible fields this listener reads and updates.
     */
    final CaptureActivity activity;
    final File dir;

    FilterClickListener(CaptureActivity context, File cacheDir)
    {
        activity = context;
        dir = cacheDir;
    }

    @Override
    public void onStickerSelected(int pos, StickerInfo info) {
        // Download branch: taken only when the item needs a package and has a path. Everything
        // else goes to selection.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath())) {

            if (info.isDownloading()) return;
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.filterScrollEnabled) return;

            // The row holder is looked up by position so its progress bar can replace the download
            // icon.
            StickerAdapter2.StickerViewHolder holder = (StickerAdapter2.StickerViewHolder) activity.filterListView.findViewHolderForAdapterPosition(pos);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
            // Uses the same naming as setupFilterList so the next fetch finds the files: the last
            // path segment for the package and <uid>.lic for the licence.
            String[] token = info.getPath().split("/");
            int len = token != null ? token.length : 0;
            String filename = null;
            if (len > 0) filename = token[len - 1];
            final String filePath = new File(dir, filename).getAbsolutePath();
            final String licPath = new File(dir, info.getUid() + ".lic").getAbsolutePath();
            // Marking the item first makes a second tap on it return early, and locking the row
            // keeps its cells, including this holder, in place until the callback unlocks it.
            info.setDownloading(true);
            activity.filterScrollEnabled = false;
            FilterDownloadCallback callback = new FilterDownloadCallback(this, holder, info, filePath, licPath, pos);
            // Stored on the activity so onDestroy can cancel it. The arguments are package URL,
            // package path, licence URL and licence path.
            activity.downloadTask = new FileDownloadTask(activity, callback);
            activity.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://assets.cdn.example"+info.getPath(), filePath, "https://assets.cdn.example"+info.getAsset_key(), licPath);
        }
        else {
            // Selecting an unchecked item checks it alone among filterItems and refreshes the row.
            if (!info.isCheck()) {
                info.setCheck(true);
                for (int i = 0; i < activity.filterItems.size(); i++) {
                    StickerInfo css = activity.filterItems.get(i);
                    if (i != pos) css.setCheck(false);
                }
                activity.filterAdapter.notifyDataSetChanged();

                // A null name (failed install) or the filter already applied stops here, after the
                // check marks have changed.
                String name = info.getName();
                if (name == null) return;
                if (name.equals(activity.selectedFilterName)) return;
                activity.selectedFilterName = name;
                // The previous filter is removed from index 1 before a new one goes in, so the
                // chain holds one filter at that index.
                if (activity.filterFx != null) {
                    activity.streamingContext.removeCaptureVideoFx(1);
                    activity.filterFx = null;
                }
                if (name.equals("None")) {
                    activity.filterFx = null;
                    return;
                }
                activity.filterFx = activity.streamingContext.insertPackagedCaptureVideoFx(name, 1);
                AnalyticsHelper.getInstance(activity).logEventWithValue("camera_fx_filter_click", info.getIdx());
            }
            else {
                // Tapping the checked item clears the selection and removes index 1 without
                // checking filterFx.
                activity.selectedFilterName = null;
                activity.streamingContext.removeCaptureVideoFx(1);
                activity.filterFx = null;
                info.setCheck(false);
                activity.filterAdapter.notifyDataSetChanged();
            }
        }
    }
}
