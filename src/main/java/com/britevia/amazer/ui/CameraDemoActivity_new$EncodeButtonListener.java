/*
 * Click handler that stops the music preview, takes the current seek position as the clip start,
 * and shows a progress dialog. It then starts an AudioCopyThread to copy the chosen audio in the
 * background, and stores that thread on the activity as waitThread.
 */
package com.britevia.amazer.ui;

import android.view.View;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog;

class CameraDemoActivity_new$EncodeButtonListener implements View.OnClickListener {
    final CameraDemoActivity_new activity;
    final String audioPath;

    CameraDemoActivity_new$EncodeButtonListener(CameraDemoActivity_new activity, String audioPath) {
        this.activity = activity;
        this.audioPath = audioPath;
    }

    @Override
    public void onClick(View v) {
        activity.hideCutMusic();
        // Seek updates are cancelled before the player is stopped, so the position read below is
        // not moved by a late message.
        activity.musicSeekHandler.removeMessages(0);
        activity.audioPlayer.stop();
        activity.audioPlayer.reset();

        long position = activity.musicSeekHandler.getPosition();
        long startTime = position;
        // The clip length is fixed at 30 * 1000 after the start; e.g. a start of 5000 gives an end
        // of 35000.
        long endTime = startTime + 30 * 1000;

        // The dialog is created once and reused on later clicks, with only its message set again.
        if (activity.progressDialog == null) {
            activity.progressDialog = new LoadingDialog(activity, activity.getString(R.string.post_encoding));
        }

        activity.progressDialog.setMessage(activity.getString(R.string.post_encoding));
        activity.progressDialog.show();
        activity.waitThread = new CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread(this, startTime, endTime);
        activity.waitThread.start();
    }
}
