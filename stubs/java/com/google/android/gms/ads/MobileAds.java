// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the package registry doesn't serve.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing here; the real SDK starts its initialization.
     */
    public static void initialize(Context context, String appId) {
    }
}
