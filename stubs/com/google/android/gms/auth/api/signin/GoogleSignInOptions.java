// Stand-in for Google sign-in (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for: Play Games sign-in, an ID token for a server client id, e-mail, profile. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(true, null, false, false);

    private final boolean games;
    private final String serverClientId;
    private final boolean email;
    private final boolean profile;

    private GoogleSignInOptions(boolean games, String serverClientId, boolean email, boolean profile) {
        this.games = games;
        this.serverClientId = serverClientId;
        this.email = email;
        this.profile = profile;
    }

    boolean isGames() { return games; }

    String getServerClientId() { return serverClientId; }

    boolean isEmail() { return email; }

    boolean isProfile() { return profile; }

    public static final class Builder {
        private final boolean games;
        private String serverClientId;
        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            serverClientId = options.serverClientId;
            email = options.email;
            profile = options.profile;
        }

        /**
         * Takes any value here, null or empty too; the real builder rejects an empty id or a
         * second, different one.
         */
        public Builder requestIdToken(String serverClientId) { this.serverClientId = serverClientId; return this; }

        public Builder requestEmail() { email = true; return this; }

        public Builder requestProfile() { profile = true; return this; }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, serverClientId, email, profile);
        }
    }
}
