// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.support;

import zendesk.core.Zendesk;

public final class ProviderStore {
    private final RequestProvider requestProvider;

    ProviderStore(Zendesk zendesk) {
        requestProvider = new RequestProvider(zendesk);
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
