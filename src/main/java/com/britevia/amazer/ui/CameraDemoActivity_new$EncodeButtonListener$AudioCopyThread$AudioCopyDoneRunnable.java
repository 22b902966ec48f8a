/*
 * Runs on the UI thread after AudioCopyThread has copied the audio file. It loads the copy into
 * the activity using the thread's start and end times, then shows the speed menu if canChangeSpeed
 * allows it.
 */
package com.britevia.amazer.ui;

import android.view.View;

import com.britevia.amazer.R;

class CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$AudioCopyDoneRunnable implements Runnable {
    final CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread;
    /**
     * Path of the copied file in the shoot directory.
     */
    String path;

    CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$AudioCopyDoneRunnable(CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread, String path) {
        this.copyThread = copyThread;
        this.path = path;
    }

    @Override
    public void run() {
        copyThread.encodeListener.activity.loadMedia(path, null, false, copyThread.startTime, copyThread.endTime);
        if (copyThread.encodeListener.activity.canChangeSpeed()) {
            copyThread.encodeListener.activity.findViewById(R.id.layout_menu_speed).setVisibility(View.VISIBLE);
        }
    }
}
