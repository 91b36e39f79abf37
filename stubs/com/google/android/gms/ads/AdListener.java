/*
 * Stand-in for Google Mobile Ads' AdListener: the banner's listener. Only the callback the project
 * overrides, onAdLoaded, which AdView.loadAd delivers on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
