// Stands in for com.google.firebase.FirebaseOptions: the identifiers a named FirebaseApp is made with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String databaseUrl;

    private FirebaseOptions(String applicationId, String databaseUrl) {
        this.applicationId = applicationId;
        this.databaseUrl = databaseUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public static final class Builder {
        private String applicationId;
        private String databaseUrl;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        /**
         * Accepts a null application id; the library's build rejects an empty one.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, databaseUrl);
        }
    }
}
