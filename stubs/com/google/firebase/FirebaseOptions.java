// Stand-in for Firebase (not served by Maven Central): only the members this SDK calls.
package com.google.firebase;

/** The keys a FirebaseApp is made with. */
public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String storageBucket;
    private final String projectId;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId;
        apiKey = b.apiKey;
        databaseUrl = b.databaseUrl;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    public String getApplicationId() { return applicationId; }

    public String getApiKey() { return apiKey; }

    public String getDatabaseUrl() { return databaseUrl; }

    public String getStorageBucket() { return storageBucket; }

    public String getProjectId() { return projectId; }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String storageBucket;
        private String projectId;

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }

        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }

        public Builder setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; return this; }

        public Builder setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; return this; }

        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }

        /**
         * No checks in this stub; the real build() throws when the application id or API key is
         * empty.
         */
        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
