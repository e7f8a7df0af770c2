// Stand-in for Google sign-in (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Sign-in intent: action {@link #ACTION_SIGN_IN}, package of the calling app, and the options as
 * extras "googleSignInOptions.games", ".serverClientId" (absent when no ID token is asked),
 * ".requestEmail", ".requestProfile".
 */
public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(activity.getPackageName());
        // Separate extras in this stub; the real client packs the options into one parcelled
        // configuration.
        intent.putExtra("googleSignInOptions.games", options.isGames());
        if (options.getServerClientId() != null) {
            intent.putExtra("googleSignInOptions.serverClientId", options.getServerClientId());
        }
        intent.putExtra("googleSignInOptions.requestEmail", options.isEmail());
        intent.putExtra("googleSignInOptions.requestProfile", options.isProfile());
        return intent;
    }
}
