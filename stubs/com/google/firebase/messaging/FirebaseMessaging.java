// Stand-in for Firebase Cloud Messaging (not served by Maven Central): only the members this SDK calls.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Registration token: "&lt;installation id&gt;:APA91b&lt;hash&gt;", the hash made from the default app's
 * project id and application id and the installation id, so it is stable within the process and
 * differs per app.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * Starts false in this stub; the real flag defaults to true unless the manifest or a stored
     * setting turns it off.
     */
    private volatile boolean autoInitEnabled;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public boolean isAutoInitEnabled() { return autoInitEnabled; }

    public void setAutoInitEnabled(boolean enabled) { autoInitEnabled = enabled; }

    /** Fails with IllegalStateException when no default app was initialized. */
    public Task<String> getToken() {
        try {
            FirebaseOptions options = FirebaseApp.getInstance().getOptions();
            String fid = FirebaseApp.getInstallationId();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (options.getProjectId() + ":" + options.getApplicationId() + ":" + fid)
                            .getBytes(StandardCharsets.UTF_8));
            String suffix = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return Tasks.forResult(fid + ":APA91b" + suffix);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
