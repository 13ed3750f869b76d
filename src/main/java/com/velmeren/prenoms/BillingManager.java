/*
 * Tracks whether the in-app product named by product_remove_ads_id has been bought, using the Play
 * Billing client. init first loads the last saved flag from SharedPreferences, then builds the
 * client and connects. A successful connection queries the product's details, and finding them
 * starts a purchase history query whose answer rewrites the flag and notifies the callback.
 * launchPurchaseFlow needs those details; new purchases come back through onPurchasesUpdated,
 * which sets the flag and acknowledges unacknowledged purchases. The flag is a static field read
 * by other code, and init must run before any billing response so context, productId and the
 * callback are set.
 */
package com.velmeren.prenoms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener,
        PurchaseHistoryResponseListener
{
    /**
     * Created on the first getInstance call; the public constructor can still make separate
     * instances, which share only the static flag.
     */
    private static BillingManager instance = null;
    private BillingClient billingClient;
    private PurchaseCallback purchaseCallback;
    /**
     * Stays null until the details query returns the configured product; launchPurchaseFlow does
     * nothing while it is null.
     */
    private SkuDetails removeAdsDetails;
    private Context context;
    /**
     * Read from resources in init; details, history records and new purchases are all matched
     * against this id.
     */
    private String productId;

    public static BillingManager getInstance()
    {
        if(instance ==null){
            instance =new BillingManager();
        }
        return instance;
    }

    public interface PurchaseCallback
    {
        void onRemoveAdsChanged(boolean removeAdsPurchased);
        void onPurchaseHistoryChecked();
    }

    /**
     * Static, so every instance and other classes read one value; it starts false, is loaded from
     * preferences in init and is later changed only by saveRemoveAdsState.
     */
    public static boolean removeAdsPurchased=false;

    public BillingManager()
    {
    }

    public void init(final Context context, PurchaseCallback purchaseCallback)
    {
        this.context = context;
        // Check if originally bought
        SharedPreferences prefs = context.getSharedPreferences("ADDS",Context.MODE_PRIVATE);
        // The saved value takes effect at once, before the connection and history check can
        // confirm or clear it.
        removeAdsPurchased =prefs.getBoolean("isRemoveAds",false);

        this.purchaseCallback = purchaseCallback;
        productId = context.getString(R.string.product_remove_ads_id);
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        // The library requires this before build; pending purchases then reach onPurchasesUpdated,
        // where handlePurchase skips them because their state is not PURCHASED.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The chain goes on only on OK; another code or a disconnect retries nothing,
                    // so the flag keeps its saved value and launchPurchaseFlow stays inert.
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {

                    for (SkuDetails skuDetails : list) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // Other ids in the answer are skipped, so the history query runs only when
                        // the configured product is returned.
                        if (productId.equals(sku)) {
                            removeAdsDetails = skuDetails;
                            // The history answer goes to the singleton, not to this instance, so
                            // init must have been called on the instance from getInstance for its
                            // productId, context and callback to be set.
                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, BillingManager.getInstance());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A null list with OK is treated like the other failure codes and ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Purchase flow cancelled by the user: nothing to do
        } else {
            // Other error codes are ignored
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {

    }

    /**
     * Writes preferences and calls onRemoveAdsChanged only when the value differs; for example a
     * saved true confirmed by history as true causes neither.
     */
    private void saveRemoveAdsState(boolean purchased)
    {
        boolean oldState =removeAdsPurchased;
        removeAdsPurchased =purchased;
        if(oldState != removeAdsPurchased)
        {
            SharedPreferences prefs = context.getSharedPreferences("ADDS",Context.MODE_PRIVATE);
            prefs.edit().putBoolean("isRemoveAds", removeAdsPurchased).apply();
            purchaseCallback.onRemoveAdsChanged(removeAdsPurchased);
        }
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            // Starts false, so a history without the product clears a flag that was saved earlier
            // as true.
            boolean productPurchased =false;
            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {

                if (productId.equals(purchaseHistoryRecord.getSku()))
                {
                    productPurchased =true;
                    break;
                }
            }
            saveRemoveAdsState(productPurchased);
            // Runs on every OK history answer, after onRemoveAdsChanged if the flag changed, even
            // when nothing changed.
            purchaseCallback.onPurchaseHistoryChecked();
        }
    }

    public void launchPurchaseFlow(Activity activity) {
        if(removeAdsDetails == null)
            return;

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(removeAdsDetails);
        BillingFlowParams flowParams = builder.build();// Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        // The returned result is not examined; the outcome of the flow arrives later in
        // onPurchasesUpdated.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
    }

    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
            if(productId.equals(purchase.getSku()))
            {
                saveRemoveAdsState(true);
            }
            // Acknowledgement is sent for any purchased item, whatever its id; the answer goes to
            // onAcknowledgePurchaseResponse, which does nothing with it.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }
}
