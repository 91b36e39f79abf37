/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: told how an interstitial or rewarded
 * show went: showed, then dismissed, or a failed show when the same ad is shown a second time.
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
