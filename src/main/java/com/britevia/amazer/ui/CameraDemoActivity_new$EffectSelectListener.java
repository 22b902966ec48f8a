/*
 * Handles taps on effect items, which share the StickerAdapter2 row type with filters. An item
 * that still needs downloading gets its package and license fetched by a FileDownloadTask;
 * fxFilterScrollable blocks other downloads until EffectDownloadListener restores it. A local item
 * is checked, the other rows are unchecked, and its packaged effect is inserted at capture video
 * fx index 2. After a successful install, the download listener calls onStickerSelected again,
 * which then applies the effect.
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
 * Handles taps on effect items. The applied effect lives at capture video fx index 2 and is
 * tracked by effectFx and appliedEffectName.
 */
class CameraDemoActivity_new$EffectSelectListener implements StickerAdapter2.StickerListener {
    final CameraDemoActivity_new activity;
    /**
     * Folder where the effect package and its license are saved.
     */
    File downloadDir;

    CameraDemoActivity_new$EffectSelectListener(CameraDemoActivity_new activity, File downloadDir) {
        this.activity = activity;
        this.downloadDir = downloadDir;
    }

    @Override
    public void onStickerSelected(int position, StickerInfo info) {
        // Both conditions are needed to download; an item flagged for download with an empty path
        // is handled as if it were local.
        if (info.isNeedDownload() && !TextUtils.isEmpty(info.getPath())) {
            if (info.isDownloading()) {
                return;
            }
            // Ignored while another item is downloading, since scrolling stays disabled until it ends.
            if (!activity.fxFilterScrollable) {
                return;
            }

            // The holder goes to the download listener, which keeps updating this row.
            StickerAdapter2.StickerViewHolder holder = (StickerAdapter2.StickerViewHolder) activity.fxFilterList.findViewHolderForAdapterPosition(position);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);

            // The saved file takes the path's last segment, e.g. "/fx/glow.zip" becomes glow.zip
            // in downloadDir, and the license is uid + ".lic".
            String[] p = info.getPath().split("/");
            String fileName = null;
            if (p != null && p.length > 0) {
                fileName = p[p.length - 1];
            }
            String localPath = new File(downloadDir, fileName).getAbsolutePath();
            String licensePath = new File(downloadDir, info.getUid() + ".lic").getAbsolutePath();

            // Set before the task starts, so repeated taps return early until onSuccess or onFail
            // runs.
            info.setDownloading(true);
            activity.fxFilterScrollable = false;
            activity.pendingTask = new FileDownloadTask(activity, new CameraDemoActivity_new$EffectSelectListener$EffectDownloadListener(this, holder, info, localPath, licensePath, position));
            // source URL and target path pairs: the package first, then its license
            activity.pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://cdn.example" + info.getPath(), localPath,
                    "https://cdn.example" + info.getAsset_key(), licensePath);
            return;
        } else if (!info.isCheck()) {
            info.setCheck(true);
            // Unchecks every row except the tapped one, so only this row shows as checked.
            for (int i = 0; i < activity.fxFilterItems.size(); i++) {
                StickerInfo si = activity.fxFilterItems.get(i);
                if (i != position) {
                    si.setCheck(false);
                }
            }

            activity.fxFilterAdapter.notifyDataSetChanged();

            String name = info.getName();
            // An item whose name already matches appliedEffectName is not removed and reinserted;
            // e.g. after "None" was applied, another "None" tap stops here.
            if (name == null || name.equals(activity.appliedEffectName))  {
                return;
            }

            // Recorded before the fx change, so "None" is remembered too.
            activity.appliedEffectName = name;

            // The old effect is taken out of index 2 before a new one goes in.
            if (activity.effectFx != null) {
                activity.streamingContext.removeCaptureVideoFx(2);
                activity.effectFx = null;
            }

            if (name.equals("None")) {
                // "None" leaves index 2 empty and effectFx null.
                activity.effectFx = null;
            } else {
                // Inserts the installed package by name at index 2; keeping the result in effectFx
                // tells later taps that there is an effect to remove.
                activity.effectFx = activity.streamingContext.insertPackagedCaptureVideoFx(name, 2);
                AnalyticsHelper.getInstance(activity).logEventWithValue("camera_fx_effect_click", info.getIdx());
            }
        } else {
            // A tap on the checked item unchecks it and removes the effect, leaving nothing
            // checked. appliedEffectName is cleared so the same item can be applied again.
            activity.appliedEffectName = null;
            activity.streamingContext.removeCaptureVideoFx(2);
            activity.effectFx = null;
            info.setCheck(false);
            activity.fxFilterAdapter.notifyDataSetChanged();
        }
    }
}
