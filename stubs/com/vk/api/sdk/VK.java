// Stand-in for the VK SDK (served versions do not fit the calls): only the members this SDK calls.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Login: {@link #login} starts an activity for result (request code {@link #RC_VK_AUTH}) with the
 * action {@link #ACTION_LOGIN} and the extra "scope" (comma-separated: "wall,photos,email,offline").
 * The result intent (RESULT_OK) carries either "access_token" (String), "user_id" (int or String)
 * and "email" (String, optional), or "error" (String, the failure message).
 * API calls go to https://api.vk.com/method/&lt;method&gt; with the last login's token, version 5.131.
 */
public final class VK {
    public static final int RC_VK_AUTH = 282;
    public static final String ACTION_LOGIN = "com.vk.api.sdk.LOGIN";
    public static final String API_VERSION = "5.131";

    private static volatile VKAccessToken lastToken;

    private VK() {}

    /**
     * This stub only fires an intent with this action; the real login opens the VK app when
     * installed and otherwise its own web login activity.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope s : scopes) {
            if (scope.length() > 0) scope.append(',');
            scope.append(s.name().toLowerCase(Locale.ROOT));
        }
        Intent intent = new Intent(ACTION_LOGIN).putExtra("scope", scope.toString());
        activity.startActivityForResult(intent, RC_VK_AUTH);
    }

    /** True when the result was a VK login result and the callback was told; false otherwise (e.g. cancelled). */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_VK_AUTH || resultCode != Activity.RESULT_OK || data == null) return false;
        String accessToken = data.getStringExtra("access_token");
        if (accessToken != null) {
            Bundle extras = data.getExtras();
            Object userId = extras != null ? extras.get("user_id") : null;
            VKAccessToken token = new VKAccessToken(
                    userId == null ? 0 : Integer.parseInt(userId.toString()),
                    accessToken,
                    data.getStringExtra("email"));
            lastToken = token;
            callback.onLogin(token);
            return true;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            callback.onLoginFailed(new VKAuthException(error));
            return true;
        }
        return false;
    }

    /** Runs the request on a background thread; the callback is called on the main thread. */
    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final T result = request.parse(call(request));
                mainHandler.post(() -> callback.success(result));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.fail(e));
            }
        }, "VK.execute").start();
    }

    private static JSONObject call(VKRequest<?> request) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> p : request.getParams().entrySet()) {
            query.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
        }
        VKAccessToken token = lastToken;
        if (token != null) {
            query.append("access_token=").append(URLEncoder.encode(token.getAccessToken(), "UTF-8")).append('&');
        }
        query.append("v=").append(API_VERSION);
        URL url = new URL("https://api.vk.com/method/" + request.getMethod() + "?" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) throw new Exception("HTTP " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            if (error != null) throw new Exception(error.optString("error_msg"));
            if (code >= 400) throw new Exception("HTTP " + code);
            return json;
        } finally {
            connection.disconnect();
        }
    }
}
