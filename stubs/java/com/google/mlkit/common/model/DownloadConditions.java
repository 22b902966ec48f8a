// Stands in for com.google.mlkit.common.model.DownloadConditions (ML Kit common).
package com.google.mlkit.common.model;

public class DownloadConditions {
    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
