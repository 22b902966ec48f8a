// Stands in for com.google.mlkit.nl.languageid.LanguageIdentifier (ML Kit language id).
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;

public interface LanguageIdentifier {
    Task<String> identifyLanguage(String text);

    // Holds no model here, so there is nothing to release.
    default void close() {
    }
}
