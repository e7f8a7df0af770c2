/*
 * A single shared task fetches every Zendesk support request through AllRequestsCallback, then
 * posts itself back on the SDK's main handler, repeating until removed.
 */
package app.support2;

import tortafen.octomobsdk.TortaFen;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.Support;

/**
 * Polls Zendesk for all requests, rescheduling itself every 60 seconds
 * on the SDK's main handler.
 */
public final class RequestPoller {

    public static final RequestPollTask requestPoller = new RequestPollTask();

    public static final class RequestPollTask implements Runnable {
        RequestPollTask() {}

        @Override
        public void run() {
            ProviderStore store = Support.INSTANCE.provider();
            // Either Support's provider store or its request provider may be null; the fetch is
            // then skipped.
            RequestProvider rp = store != null ? store.requestProvider() : null;
            if (rp != null) {
                rp.getAllRequests(new AllRequestsCallback());
            }
            // Rescheduling runs even when the fetch was skipped, so polling continues every 60,000
            // ms.
            TortaFen.Companion.getInstance()
                    .getMainHandler$octomobsdk_gmsRelease()
                    .postDelayed(this, 60_000L);
        }
    }
}
