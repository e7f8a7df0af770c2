// Stand-in for the VK SDK (served versions do not fit the calls): only the members this SDK calls.
package com.vk.api.sdk.auth;

/** The token a VK login returns; e-mail is null when not granted. */
public final class VKAccessToken {
    private final int userId;
    private final String accessToken;
    private final String email;

    public VKAccessToken(int userId, String accessToken, String email) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.email = email;
    }

    public int getUserId() { return userId; }

    public String getAccessToken() { return accessToken; }

    public String getEmail() { return email; }
}
