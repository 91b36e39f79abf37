/*
 * Stand-in for Google Mobile Ads' LoadAdError: the error handed to onAdFailedToLoad (the stand-in
 * fails a load only for a unit id in MobileAds.failingUnitIds).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
