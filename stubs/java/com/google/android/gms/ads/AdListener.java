// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the package registry doesn't serve.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdFailedToLoad(int errorCode) {}
}
