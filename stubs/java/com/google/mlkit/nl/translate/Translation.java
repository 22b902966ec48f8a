// Stands in for ML Kit on-device translation (com.google.mlkit:translate)
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Its language models can't be had here, so the model download fails, as it does offline.
 */
public final class Translation {
    public static Translator getClient(TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                return Tasks.forException(new MlKitException("Translation models are not available", MlKitException.UNAVAILABLE));
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.forException(new MlKitException("Translation model is not downloaded", MlKitException.UNAVAILABLE));
            }
        };
    }
}
