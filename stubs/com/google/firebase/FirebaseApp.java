// Stand-in for Firebase (not served by Maven Central): only the members this SDK calls.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Firebase apps initialized in this process (process-wide, as in Firebase). The stand-in keeps one
 * installation id per process ({@link #getInstallationId()}), from which the messaging token and
 * the analytics app instance id are derived.
 */
public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> apps = new ArrayList<>();
    private static final String installationId =
            UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public String getName() { return name; }

    public FirebaseOptions getOptions() { return options; }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    /** Adds the default app; throws IllegalStateException if it exists already. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // The context is ignored here; the real method takes its application context, so a null
        // one fails there.
        synchronized (apps) {
            for (FirebaseApp app : apps) {
                if (app.name.equals(DEFAULT_APP_NAME)) {
                    throw new IllegalStateException("FirebaseApp name " + DEFAULT_APP_NAME + " already exists!");
                }
            }
            FirebaseApp app = new FirebaseApp(DEFAULT_APP_NAME, options);
            apps.add(app);
            return app;
        }
    }

    /** The default app; throws IllegalStateException when none was initialized. */
    public static FirebaseApp getInstance() {
        synchronized (apps) {
            for (FirebaseApp app : apps) {
                if (app.name.equals(DEFAULT_APP_NAME)) return app;
            }
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
    }

    /** Stand-in helper: the random installation id of this process. */
    public static String getInstallationId() { return installationId; }

    /** Stand-in helper for tests: forgets every initialized app. */
    public static void clearInstancesForTest() {
        synchronized (apps) {
            apps.clear();
        }
    }
}
