// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.Zendesk;

/**
 * The requests made in this process (in memory, as the stand-in's server), filled by the request
 * form (RequestActivity.builder().show).
 */
public final class RequestProvider {
    private static final List<Request> requests = new ArrayList<>();

    private final Zendesk zendesk;

    RequestProvider(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    /** Answers at once: every request made so far, or an error when no identity is set. */
    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        if (zendesk.getIdentity() == null) {
            callback.onError(new ErrorResponse("No identity is set"));
            return;
        }
        List<Request> all;
        synchronized (requests) {
            all = new ArrayList<>(requests);
        }
        // Answers synchronously from one list shared by every identity, whereas the real provider
        // fetches the current user's requests from the server and calls back later.
        callback.onSuccess(all);
    }

    /** Stand-in helper: records a request as the request form sends it. */
    public static Request createRequest(String subject, List<String> tags) {
        synchronized (requests) {
            Request request = new Request(String.valueOf(requests.size() + 1), subject, tags);
            requests.add(request);
            return request;
        }
    }

    /** Stand-in helper for tests: forgets every request. */
    public static void clearRequestsForTest() {
        synchronized (requests) {
            requests.clear();
        }
    }
}
