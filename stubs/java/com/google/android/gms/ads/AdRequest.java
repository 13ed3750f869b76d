// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the package registry doesn't serve.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
