// Stand-in for the VK SDK (served versions do not fit the calls): only the members this SDK calls.
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** A VK API method call with its parameters; subclasses turn the response body into T. */
public abstract class VKRequest<T> {
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public String getMethod() { return method; }

    /** The parameters in the order added. */
    public Map<String, String> getParams() { return params; }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    /** Called with the whole response body ({"response": ...}). */
    public abstract T parse(JSONObject r) throws Exception;
}
