// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.support;

import zendesk.core.Zendesk;

/** Support on top of an initialized Zendesk; provider() is null until then. */
public enum Support {
    INSTANCE;

    private volatile ProviderStore providerStore;

    /** Does nothing when the given Zendesk is not initialized. */
    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized()) providerStore = new ProviderStore(zendesk);
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
