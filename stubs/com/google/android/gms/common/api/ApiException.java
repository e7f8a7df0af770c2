// Stand-in for Google Play services common (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.common.api;

/** A failed Google API call with its status code (e.g. 12501 sign-in cancelled). */
public class ApiException extends Exception {
    private final int statusCode;

    /**
     * Real constructor takes a Status, not int.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
