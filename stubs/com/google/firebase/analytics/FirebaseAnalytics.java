// Stand-in for Firebase Analytics (not served by Maven Central): only the members this SDK calls.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** App instance id: 32 hex digits hashed from the default app's application id and the installation id. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Fails with IllegalStateException when no default app was initialized. */
    public Task<String> getAppInstanceId() {
        try {
            String appId = FirebaseApp.getInstance().getOptions().getApplicationId();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (appId + ":" + FirebaseApp.getInstallationId()).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) id.append(String.format("%02x", hash[i] & 0xff));
            return Tasks.forResult(id.toString());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
