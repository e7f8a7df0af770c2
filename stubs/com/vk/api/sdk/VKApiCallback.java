// Stand-in for the VK SDK (served versions do not fit the calls): only the members this SDK calls.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
