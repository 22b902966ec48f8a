// Stands in for com.google.mlkit.nl.translate.Translator (ML Kit translate).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;

public interface Translator {
    Task<Void> downloadModelIfNeeded(DownloadConditions conditions);

    Task<String> translate(String text);

    // Holds no model here, so there is nothing to release.
    default void close() {
    }
}
