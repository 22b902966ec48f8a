/*
 * Reports a failed translate call to the caller's TranslationCallback as error type 2 with the
 * exception message. It reads the callback from the DownloadSuccessListener that started the
 * translation.
 */
package com.britevia.amazer.common;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class DownloadFailureListener implements OnFailureListener {
    final DownloadSuccessListener listener;

    DownloadFailureListener(DownloadSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        if (listener.callback != null)
            listener.callback.onError(2, e.getMessage());
    }
}
