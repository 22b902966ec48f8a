/*
 * Confirms the music cut by stopping the preview, showing the encoding dialog and starting an
 * AudioCopyThread with the chosen start point, which is stored on the activity.
 */
package com.britevia.amazer.ui;

import android.view.View;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog;

class CutMusicOkListener implements View.OnClickListener {

    final String path;
    final EditVideoActivity activity;

    CutMusicOkListener(EditVideoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(final View v) {
        activity.findViewById(R.id.layout_cut_music).setVisibility(View.GONE);
        // Removing pending messages first keeps MusicProgressHandler from seeking the player again
        // after it is stopped.
        activity.musicHandler.removeMessages(0);
        activity.musicPlayer.stop();
        activity.musicPlayer.reset();

        // Start point in milliseconds, as last set by the cut bar in showCutMusic.
        final long position = activity.musicHandler.getPosition();


        if (activity.progressDialog == null) {
            activity.progressDialog = new LoadingDialog(activity, activity.getString(R.string.post_encoding));
        }
        activity.progressDialog.setMessage(activity.getString(R.string.post_encoding));
        activity.progressDialog.show();

        activity.audioCopyThread = new AudioCopyThread(this, position);
        activity.audioCopyThread.start();
    }
}
