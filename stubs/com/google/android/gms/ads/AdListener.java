// Stand-in for Google Mobile Ads' AdListener: the callback an interstitial reports through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
