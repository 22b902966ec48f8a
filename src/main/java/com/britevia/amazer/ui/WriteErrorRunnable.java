/*
 * Shows a short toast on the activity after AudioCopyThread fails to copy the music file; it is
 * posted to the main thread.
 */
package com.britevia.amazer.ui;

import android.widget.Toast;

class WriteErrorRunnable implements Runnable {
    final AudioCopyThread copyThread;

    WriteErrorRunnable(AudioCopyThread copyThread) {
        this.copyThread = copyThread;
    }

    public void run() {
        Toast.makeText(copyThread.listener.activity, "write error!!", Toast.LENGTH_SHORT).show();
    }
}
