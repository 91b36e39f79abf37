/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: told how an interstitial or rewarded
 * show went. The stand-in's shows always succeed (showed, then dismissed); the failed-show
 * callback exists because the project overrides it.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
