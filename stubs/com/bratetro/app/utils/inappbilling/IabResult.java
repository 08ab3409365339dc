// A plain stand-in for the Google Play in-app billing helper's IabResult, in stubs/, not the
// real one.
package com.bratetro.app.utils.inappbilling;

/**
 * The outcome of a billing call. Response 0 means success.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
