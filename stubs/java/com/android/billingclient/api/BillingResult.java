// Stand-in for the Google Play Billing Library (com.android.billingclient:billing),
// which the package registry doesn't serve.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
