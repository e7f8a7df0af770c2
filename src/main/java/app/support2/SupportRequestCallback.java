/*
 * Decides which Zendesk support screen to open after the user's existing requests have been
 * fetched.
 */
package app.support2;

import android.content.Context;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import tortafen.octomobsdk.shared.PrefGame;

import zendesk.support.Request;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

import app.util.SupportUtils;

public final class SupportRequestCallback extends ZendeskCallback<List<Request>> {
    public final Context context;

    public SupportRequestCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(List<Request> result) {
        // A null or empty list opens a new-request form with the subject from SupportUtils and the
        // platform and game-bundle tags; any existing request opens the request list instead.
        if (result == null || result.isEmpty()) {
            RequestActivity.builder()
                    .withRequestSubject(SupportUtils.getRequestSubject(context))
                    .withTags("android", PrefGame.INSTANCE.getGameBundle2())
                    .show(context);
        } else {
            RequestListActivity.builder().show(context);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        // A failed fetch falls back to the same new-request form, so the user can still contact
        // support.
        RequestActivity.builder()
                .withRequestSubject(SupportUtils.getRequestSubject(context))
                .withTags("android", PrefGame.INSTANCE.getGameBundle2())
                .show(context);
    }
}
