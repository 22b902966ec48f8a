/*
 * Completes a translation by appending each hashtag removed earlier, separated by spaces, and
 * passing the result to the callback. "Nice day #sun" translated to "Bonne journée" reaches
 * onSuccess as "Bonne journée #sun". The tags land at the end wherever they stood in the original.
 */
package com.britevia.amazer.common;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;

class TranslateSuccessListener implements OnSuccessListener<String> {

    final DownloadSuccessListener listener;

    TranslateSuccessListener(DownloadSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(@NonNull String translatedText) {
        // append the hashtags that were left out of the translation
        if (listener.list != null && listener.list.size() > 0) {
            for (Object s : listener.list) {
                translatedText += " " + (String) s;
            }
        }

        if (listener.callback != null)
            listener.callback.onSuccess(translatedText);
    }
}
