/*
 * Posted to the UI thread by AudioCopyThread when copying the audio throws; it shows the
 * activity's result dialog with that exception and a write-error message.
 */
package com.britevia.amazer.ui;

class CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$WriteErrorRunnable implements Runnable {
    final CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread;
    Exception e;

    CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread$WriteErrorRunnable(CameraDemoActivity_new$EncodeButtonListener$AudioCopyThread copyThread, Exception e) {
        this.copyThread = copyThread;
        this.e = e;
    }

    @Override
    public void run() {
        copyThread.encodeListener.activity.showResultDialog(e, "write error!!");
    }
}
