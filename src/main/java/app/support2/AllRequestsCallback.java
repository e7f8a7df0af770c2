/*
 * A Zendesk callback that only logs. On success it logs the number of support requests, counting a
 * null list as 0; on failure it logs the error response.
 */
package app.support2;

import android.util.Log;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.Request;

/**
 * RequestPoller's callback: logs how many support requests the player has.
 */
public final class AllRequestsCallback extends ZendeskCallback<List<Request>> {
    @Override
    public void onSuccess(List<Request> result) {
        Log.d("TortaFen.Support", "Support requests: " + (result == null ? 0 : result.size()));
    }

    @Override
    public void onError(ErrorResponse error) {
        Log.e("TortaFen.Support", "Support requests failed: " + error);
    }
}
