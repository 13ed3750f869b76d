// Stand-in for the Google Play Billing Library (com.android.billingclient:billing),
// which the package registry doesn't serve.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
