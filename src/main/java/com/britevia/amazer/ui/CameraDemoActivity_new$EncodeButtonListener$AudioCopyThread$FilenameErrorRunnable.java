/*
 * Posted to the UI thread by AudioCopyThread when no destination file name is available; it
 * reports this through the activity's result dialog with a fresh Exception.
 */
package com.britevia.amazer.ui;

class CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$FilenameErrorRunnable implements Runnable {
    final CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread;

    CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$FilenameErrorRunnable(CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread) {
        this.copyThread = copyThread;
    }

    @Override
    public void run() {
        copyThread.encodeListener.activity.showResultDialog(new Exception(), "filename failed!!");
    }
}
