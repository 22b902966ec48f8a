/*
 * Copies a picked music file into the app's temp folder on a background thread. It then hands the
 * copy to the main thread through the activity's playbackHandler, which shows an error toast or
 * installs the copy as the timeline's audio. The listener supplies the source path and the
 * activity, and position is the chosen start point in milliseconds.
 */
package com.britevia.amazer.ui;

import com.britevia.amazer.common.CommonUtils;

import java.io.File;

class AudioCopyThread extends Thread {
    final CutMusicOkListener listener;
    final long position;

    AudioCopyThread(CutMusicOkListener listener, long position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // The temp folder sits under the app's external files directory and is created on first
        // use.
        File tempDir = new File(listener.activity.getExternalFilesDir(null), "temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".mp3";
        String[] arr = listener.path.split("/");
        if (arr != null && arr.length > 0)
            fileName = arr[arr.length - 1];

        // Example: a source path ending in song.mp3 gives temp/audio_song.mp3.
        String path = new File(tempDir, "audio_" + fileName).getAbsolutePath();
        if (null == path) {
            FilenameErrorRunnable runnable = new FilenameErrorRunnable(AudioCopyThread.this);
            listener.activity.playbackHandler.post(runnable);
            return;
        }

        File file = new File(path);

        try {
            CommonUtils.copyFile(new File(listener.path), file);
        } catch (Exception e) {
            // The dialog is dismissed on both the failure and the success path before anything is
            // posted to the main thread.
            listener.activity.progressDialog.dismiss();
            e.printStackTrace();
            WriteErrorRunnable runnable = new WriteErrorRunnable(AudioCopyThread.this);
            listener.activity.playbackHandler.post(runnable);
            return;
        }
        listener.activity.progressDialog.dismiss();

        AudioTrackUpdateRunnable runnable = new AudioTrackUpdateRunnable(this, path);
        listener.activity.playbackHandler.post(runnable);
    }
}
