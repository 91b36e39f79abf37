// Stand-in for AppLovin MAX's impression revenue callback; each show pays once.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
