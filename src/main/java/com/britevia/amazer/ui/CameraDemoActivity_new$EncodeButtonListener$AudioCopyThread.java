/*
 * Background thread started by EncodeButtonListener that copies the chosen audio file into the
 * activity's shoot directory under an audio_ prefix. Results go back to the UI thread through the
 * activity's uiHandler: AudioCopyDoneRunnable on success and an error runnable on failure. The
 * progress dialog opened by the click is dismissed here after the copy succeeds and after it
 * throws.
 */
package com.britevia.amazer.ui;

import com.britevia.amazer.common.CommonUtils;

import java.io.File;

class CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread extends Thread {
    final CameraDemoActivity_new$EncodeButtonListener encodeListener;
    /**
     * Clip bounds set 30 * 1000 apart by EncodeButtonListener and passed unchanged to loadMedia.
     */
    final long startTime;
    final long endTime;

    CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread(CameraDemoActivity_new$EncodeButtonListener encodeListener, long startTime, long endTime) {
        this.encodeListener = encodeListener;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        File dir = encodeListener.activity.getShootDir();
        // mkdir creates only the last directory level.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The timestamp name is a fallback; the last segment of audioPath normally replaces it,
        // e.g. /sdcard/music/song.mp3 gives audio_song.mp3 as the destination.
        String filename = System.currentTimeMillis() + ".mp3";
        String[] s = encodeListener.audioPath.split("/");
        if (s != null && s.length > 0) {
            filename = s[s.length - 1];
        }

        String destName = new File(encodeListener.activity.getShootDir(), "audio_" + filename).getAbsolutePath();
        if (destName == null) {
            CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$FilenameErrorRunnable r = new CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$FilenameErrorRunnable(this);
            encodeListener.activity.uiHandler.post(r);
            return;
        }

        File dest = new File(destName);
        try {
            CommonUtils.copyFile(new File(encodeListener.audioPath), dest);
        } catch (Exception e) {
            // On a copy failure the progress dialog is closed, and the exception goes to
            // WriteErrorRunnable for display on the UI thread.
            encodeListener.activity.progressDialog.dismiss();
            e.printStackTrace();
            CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$WriteErrorRunnable r = new CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$WriteErrorRunnable(this, e);
            encodeListener.activity.uiHandler.post(r);
            return;
        }

        encodeListener.activity.progressDialog.dismiss();
        // The copied file's path, not audioPath, is what the UI loads.
        CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$AudioCopyDoneRunnable r = new CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$AudioCopyDoneRunnable(this, destName);
        encodeListener.activity.uiHandler.post(r);
    }
}
