// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
