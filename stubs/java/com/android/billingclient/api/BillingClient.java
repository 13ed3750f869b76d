// Stand-in for the Google Play Billing Library (com.android.billingclient:billing),
// which the package registry doesn't serve.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fake store: connects at once and answers every listener on the main thread. A product
 * counts as bought only after a test has called {@link #setPurchasedForTest(String)}.
 */
public class BillingClient {
    private static volatile String purchasedSku;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test hook: marks {@code sku} as bought; null clears it. */
    public static void setPurchasedForTest(String sku) {
        purchasedSku = sku;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK on the next main-thread turn and never reports a disconnection, whereas
     * the real client binds to the Play Store service, which can fail.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Every SKU asked for gets the same fixed price and the type is ignored; the real library
        // returns only the products the store knows.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, "1,99 \u20ac"));
        }
        handler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        String bought = purchasedSku;
        if (bought != null) {
            records.add(new PurchaseHistoryRecord(bought));
        }
        handler.post(() -> listener.onPurchaseHistoryResponse(ok(), records));
    }

    /**
     * No purchase screen is shown: only the SKU set by setPurchasedForTest comes back as
     * purchased, and any other comes back as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases;
        if (sku != null && sku.equals(purchasedSku)) {
            result = ok();
            purchases = Collections.singletonList(new Purchase(
                    sku, Purchase.PurchaseState.PURCHASED, false, "test-token-" + sku));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        }
        if (purchasesListener != null) {
            handler.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {}
    }
}
