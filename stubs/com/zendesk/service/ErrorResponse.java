// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package com.zendesk.service;

/** Why a Zendesk call failed. */
public class ErrorResponse {
    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
