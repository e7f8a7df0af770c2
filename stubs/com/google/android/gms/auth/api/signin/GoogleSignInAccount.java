// Stand-in for Google sign-in (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import androidx.annotation.Nullable;

/** A signed-in Google account; fields not given are null. */
public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    private final String givenName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, String email, String givenName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public String getGivenName() { return givenName; }

    @Nullable
    public Uri getPhotoUrl() { return photoUrl; }

    /** The Android account named by the e-mail (type "com.google"), null without an e-mail. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
