// Stand-in for Google sign-in (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the sign-in result intent. Extras (all String except the status):
 * "googleSignInAccount.id" (required for success), ".idToken", ".displayName", ".email",
 * ".givenName", ".photoUrl"; "googleSignInStatus" (int status code) makes the task fail with
 * ApiException(status). A null intent fails with status 12501 (cancelled); an intent without
 * either fails with 12500 (sign-in failed).
 */
public final class GoogleSignIn {
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(12501));
        // Status and account come from plain int and String extras here; the real method reads
        // parcelled objects from the intent.
        if (data.hasExtra(EXTRA_STATUS)) {
            return Tasks.forException(new ApiException(data.getIntExtra(EXTRA_STATUS, 8)));
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT + ".id");
        if (id == null) return Tasks.forException(new ApiException(12500));
        String photoUrl = data.getStringExtra(EXTRA_ACCOUNT + ".photoUrl");
        return Tasks.forResult(new GoogleSignInAccount(
                id,
                data.getStringExtra(EXTRA_ACCOUNT + ".idToken"),
                data.getStringExtra(EXTRA_ACCOUNT + ".displayName"),
                data.getStringExtra(EXTRA_ACCOUNT + ".email"),
                data.getStringExtra(EXTRA_ACCOUNT + ".givenName"),
                photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
