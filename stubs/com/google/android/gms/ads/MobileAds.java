/*
 * Stand-in for Google Mobile Ads' MobileAds (the real SDK is not available here; no ad service is
 * rebuilt). initialize reports completion on the main looper, as the real SDK does.
 *
 * Test switch: failingUnitIds. A unit id put in this set makes every later InterstitialAd.load and
 * RewardedAd.load of that id answer onAdFailedToLoad(LoadAdError) instead of onAdLoaded (on the
 * main looper), so tests can follow a waterfall moving on to its next unit. Empty by default: all
 * loads fill. Only test code touches it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MobileAds {
    /** Test only: loads of these unit ids fail. */
    public static final Set<String> failingUnitIds = ConcurrentHashMap.newKeySet();

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }
}
