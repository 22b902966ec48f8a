// Stands in for com.google.mlkit.nl.translate.TranslatorOptions (ML Kit translate).
package com.google.mlkit.nl.translate;

public class TranslatorOptions {
    public static class Builder {
        /**
         * The languages are ignored.
         */
        public Builder setSourceLanguage(String language) {
            return this;
        }

        public Builder setTargetLanguage(String language) {
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions();
        }
    }
}
