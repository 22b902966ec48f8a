/*
 * Shows a short toast on the activity when AudioCopyThread has no destination path; it is posted
 * to the main thread.
 */
package com.britevia.amazer.ui;

import android.widget.Toast;

class FilenameErrorRunnable implements Runnable {
    final AudioCopyThread copyThread;

    FilenameErrorRunnable(AudioCopyThread copyThread) {
        this.copyThread = copyThread;
    }

    public void run() {
        Toast.makeText(copyThread.listener.activity, "filename failed!!", Toast.LENGTH_SHORT).show();
    }
}
