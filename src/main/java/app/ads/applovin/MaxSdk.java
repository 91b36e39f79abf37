package app.ads.applovin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.sdk.AdSdk;
import app.sdk.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxSdk {

    /**
     * The flag is set before the SDK starts, so later calls return early even if initialization
     * never completes. It stays false when max_appid is absent or empty, which lets a later call
     * try again.
     */
    private static boolean initialized = false;

    public static void init(Activity activity, JSONObject config) {
        if (initialized) {
            return;
        }
        try {
            if (config.has("max_appid")) {
                // optString with a null fallback gives null for a missing key, so the check below
                // covers both a missing value and an empty one.
                String appKey = config.optString("max_appid", null);
                if (appKey == null || appKey.length() <= 0) {
                    return;
                }
                Logger2.debug("MAX init : " + appKey);
                initialized = true;
                AppLovinSdk sdk;
                String sdkKey = config.optString("max_sdkKey", null);
                // A key longer than 10 characters selects the explicit-key path. A missing or
                // shorter key falls back to getInstance(activity).
                if (sdkKey != null && sdkKey.length() > 10) {
                    try {
                        // dynamically set applovin.sdk.key
                        ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        // The key is written into the app's meta-data bundle before the SDK
                        // instance is created. A failure here is only logged, and the instance
                        // below still gets the key passed directly.
                        Bundle bundle = info.metaData;
                        bundle.putString("applovin.sdk.key", sdkKey);
                    } catch (Throwable e) {
                        Logger2.error("set applovin.sdk.key error", e);
                    }
                    AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
                    settings.setVerboseLogging(false);
                    sdk = AppLovinSdk.getInstance(sdkKey, settings, activity);
                } else {
                    sdk = AppLovinSdk.getInstance(activity);
                }
                sdk.setMediationProvider("max");
                // An anonymous class can capture only effectively final locals, and sdk is
                // assigned in two branches, so a final copy is made.
                AppLovinSdk finalSdk = sdk;
                sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        try {
                            AdSdk.logEventWithValue("ADS_INIT_MAX", 1f);

                            // One tracker instance is shared by every rewarded and interstitial
                            // unit created below.
                            MaxRevenueTracker maxRevenueTracker = new MaxRevenueTracker();

                            if (config.has("max_videos")) {
                                JSONArray adUnitIds = config.getJSONArray("max_videos");
                                if (adUnitIds != null && adUnitIds.length() > 0) {
                                    for (int i = 0; i < adUnitIds.length(); i++) {
                                        String adUnitId = adUnitIds.getString(i);
                                        // Empty entries are skipped instead of creating a unit
                                        // with no id.
                                        if (adUnitId == null || adUnitId.length() <= 0) {
                                            continue;
                                        }
                                        AdSdk.addVideoAd(new MaxRewarded(finalSdk, maxRevenueTracker, activity, adUnitId));
                                    }
                                }
                            }
                            if (config.has("max_fulls")) {
                                JSONArray adUnitIds = config.getJSONArray("max_fulls");
                                if (adUnitIds != null && adUnitIds.length() > 0) {
                                    for (int i = 0; i < adUnitIds.length(); i++) {
                                        String adUnitId = adUnitIds.getString(i);
                                        if (adUnitId == null || adUnitId.length() <= 0) {
                                            continue;
                                        }
                                        AdSdk.addInterstitialAd(new MaxInterstitial(finalSdk, maxRevenueTracker, activity, adUnitId));
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // A throw inside the loops stops the rest of the setup. Units created
                            // before it stay registered. Later entries, and all of max_fulls if
                            // the throw came from max_videos, are never created.
                            Logger2.error("MAX configure failed", e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger2.error("MAX tryInit失败", e);
        }
    }

    private static class MaxRevenueTracker implements MaxAdRevenueListener {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            Logger2.debug("MAX onAdRevenue: " + ad);
            if (ad != null) {
                try {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "MAX");
                    params.putString("ad_source", ad.getNetworkName());
                    // A missing format is recorded as the text "null", not as an absent parameter.
                    params.putString("ad_format", ad.getFormat() != null ? ad.getFormat().getDisplayName() : "null");
                    params.putString("ad_unit_name", ad.getAdUnitId());
                    params.putString("currency", "USD");
                    // Revenue that is zero or negative is reported as 0, so -1.0 becomes 0.0. The
                    // float copy is what both the analytics event and the EventMessage carry.
                    double value = ad.getRevenue() > 0 ? ad.getRevenue() : 0;
                    params.putDouble("value", value);
                    float fv = (float) value;
                    AdSdk.logEventWithBundle("ad_impression", fv, params);
                    String adType = toAdTypeName(ad.getFormat());
                    String network = ad.getNetworkName();
                    String adUnit = ad.getAdUnitId();
                    EventMessage message = new EventMessage(adType, network, adUnit, fv);
                    EventDispatcher.getInstance().dispatch(9, message);
                } catch (Throwable e) {
                    Logger2.error("MAX onAdRevenue Error", e);
                }
            }
        }
    }

    private static String toAdTypeName(MaxAdFormat format) {
        if (format == null) {
            return "null";
        }
        // Matches on the upper-cased format label. INTER and REWARDED_INTER both map to full,
        // REWARDED maps to video, and any unknown label maps to "null".
        switch (format.getLabel().toUpperCase()) {
            case "INTER":
            case "REWARDED_INTER":
                return "full";
            case "BANNER":
                return "banner";
            case "NATIVE":
                return "native";
            case "REWARDED":
                return "video";
            default:
                return "null";
        }
    }
}
