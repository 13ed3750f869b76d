// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the package registry doesn't serve.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    /**
     * Loaded at once; the real SDK loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; the ad is consumed, as a real interstitial is. */
    public void show() {
        loaded = false;
    }
}
