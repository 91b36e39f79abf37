/*
 * Reads the ad configuration once, raises the retry and close delays from it, and sets the
 * health-check flag. It then initializes the AppLovin and MoPub SDKs on the UI thread. Once MoPub
 * reports it is ready, the rewarded, interstitial and banner objects are built from the config and
 * handed to AdSdk. The static fields are shared settings that MoPubInterstitialAd and
 * MoPubRewardedAd read while they run. They are set before initSdk is called, so every ad created
 * in the callback sees the final values.
 */
package ads.mopub;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubInterstitial;

import app.sdk.AdSdk;
import app.sdk.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoPubManager {

    /**
     * Set only after a non-empty app id is found, so a call with a missing or empty id can be
     * retried later.
     */
    private static boolean initialized;
    /**
     * Milliseconds between a failed load and its retry, shared by every interstitial and rewarded
     * unit.
     */
    public static int failDelay = 30 * 1000;
    public static int completeVideoDelay = 1000;
    public static int completeFullDelay = 1000;
    /**
     * Default per-unit show cap, used when the config gives no max for a position.
     */
    public static int maxCount = Integer.MAX_VALUE;
    public static boolean checkHealth = false;

    /**
     * Returns size entries filled with defaultValue, then overwrites the first entries with values
     * from the JSON array under key. A shorter array leaves the tail at the default, and a longer
     * one is cut off. For example, size 3, default 1000 and [500] give [500, 1000, 1000]. If an
     * element is not an int, the entries before it are kept, the rest stay at the default, and the
     * error is logged.
     */
    private static int[] getIntArray(JSONObject config, String key, int size, int defaultValue) {
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = defaultValue;
        }
        if (config.has(key)) {
            try {
                JSONArray array = config.getJSONArray(key);
                for (int i = 0; i < array.length() && i < size; i++) {
                    result[i] = array.getInt(i);
                }
            } catch (JSONException e) {
                Logger2.error("MB getCfgAdsIntArr err", e);
            }
        }
        return result;
    }

    public static void init(Activity activity, JSONObject config) {
        // After one successful start, later calls return immediately, so the SDKs and ads are set
        // up only once.
        if (initialized) {
            return;
        }
        try {
            if (config.has("mopub_appid")) {
                String appId = config.getString("mopub_appid");
                // An empty id returns without setting initialized.
                if (appId == null || appId.length() <= 0) {
                    return;
                }
                Logger2.debug("Mopub init : " + appId);
                initialized = true;

                try {
                    if (config.has("mopub_delay_fail")) {
                        // Math.max lets the config raise a delay but never lower it below the
                        // current value. With the 30000 default, 10000 gives 30000 and 60000 gives
                        // 60000.
                        failDelay = Math.max(config.getInt("mopub_delay_fail"), failDelay);
                    }
                    if (config.has("mopub_delay_complete_video")) {
                        completeVideoDelay = Math.max(config.getInt("mopub_delay_complete_video"), completeVideoDelay);
                    }
                    if (config.has("mopub_delay_complete_full")) {
                        completeFullDelay = Math.max(config.getInt("mopub_delay_complete_full"), completeFullDelay);
                    }
                    if (config.has("mopub_check_health")) {
                        checkHealth = config.getBoolean("mopub_check_health");
                    }
                } catch (Exception e) {
                    // A bad value stops reading at that key; values read before it are kept and
                    // SDK initialization still runs.
                    Logger2.error("MB set property err", e);
                }

                // Ads are created only inside this callback, after MoPub reports that
                // initialization has finished.
                initSdk(activity, appId, new InitCallback() {
                    @Override
                    public void onInitialized() {
                        try {
                            // 视频创建
                            if (config.has("mopub_videos")) {
                                JSONArray videos = config.getJSONArray("mopub_videos");
                                // Both arrays are sized to the unit list, so index i is always in
                                // range for them.
                                int[] completeDelay = getIntArray(config, "mopub_videos_delay_complete", videos.length(), completeVideoDelay);
                                int[] maxTimes = getIntArray(config, "mopub_videos_max", videos.length(), maxCount);
                                if (videos != null && videos.length() > 0) {
                                    for (int i = 0; i < videos.length(); i++) {
                                        String adUnitId = videos.getString(i);
                                        // An empty id is skipped, but it still uses up its delay
                                        // and max slot, so later units stay aligned with their
                                        // positions.
                                        if (adUnitId != null && adUnitId.length() > 0) {
                                            AdSdk.addVideoAd(new MoPubRewardedAd(activity, adUnitId, completeDelay[i], maxTimes[i]));
                                        }
                                    }
                                }
                            }
                            // 插屏创建
                            if (config.has("mopub_fulls")) {
                                JSONArray fulls = config.getJSONArray("mopub_fulls");
                                int[] completeDelay = getIntArray(config, "mopub_fulls_delay_complete", fulls.length(), completeFullDelay);
                                int[] maxTimes = getIntArray(config, "mopub_fulls_max", fulls.length(), maxCount);
                                if (fulls != null && fulls.length() > 0) {
                                    for (int i = 0; i < fulls.length(); i++) {
                                        String adUnitId = fulls.getString(i);
                                        if (adUnitId != null && adUnitId.length() > 0) {
                                            AdSdk.addInterstitialAd(new MoPubInterstitialAd(activity, adUnitId, completeDelay[i], maxTimes[i]));
                                        }
                                    }
                                }
                            }
                            // banner创建
                            if (config.has("mopub_banners") && config.has("mopub_bannerNames")) {
                                JSONArray banners = config.getJSONArray("mopub_banners");
                                JSONArray bannerNames = config.getJSONArray("mopub_bannerNames");
                                if (banners != null && banners.length() > 0) {
                                    // Banners and names are paired by index, stopping at the
                                    // shorter list. Every banner is pinned to the bottom and
                                    // registered under its name.
                                    for (int i = 0; i < banners.length() && i < bannerNames.length(); i++) {
                                        String name = bannerNames.getString(i);
                                        String adUnitId = banners.getString(i);
                                        AdSdk.registerInterstitial(name, new MoPubBanner(activity, adUnitId, "bottom", 0, 0));
                                    }
                                }
                            }
                            AdSdk.logEventWithValue("ADS_INIT_MOPUB", 1.0F);
                        } catch (Throwable e) {
                            // Any error stops the remaining ads from being created, but ads
                            // already handed to AdSdk stay registered.
                            Logger2.error("Mobpub configure failed", e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Catches errors from reading the app id and from the initSdk call itself.
            Logger2.error("MB tryInit失败", e);
        }
    }

    /**
     * Called when MoPub initialization finishes.
     */
    public interface InitCallback {
        void onInitialized();
    }

    /**
     * Uses DEBUG logging in test mode and INFO otherwise. Both SDK starts are posted to the UI
     * thread; only the MoPub finish event triggers the callback, while AppLovin's result is just
     * logged.
     */
    public static void initSdk(final Activity activity, String appId, final InitCallback callback) {
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);
        if (AdSdk.isTestMode()) {
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            builder.withLogLevel(MoPubLog.LogLevel.INFO);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.initializeSdk(activity,new AppLovinSdk.SdkInitializationListener(){
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        Logger2.debug("AppLovin onSdkInitialized");
                    }
                });
                MoPub.initializeSdk(activity, builder.build(), new SdkInitializationListener() {
                    /**
                     * Called when the MoPub SDK initialization has finished.
                     */
                    @Override
                    public void onInitializationFinished() {
                        Logger2.debug("Mobpub onInitializationFinished");//MoPub SDK initialized.
                        // A null callback is allowed; initialization then only logs.
                        if (callback != null) {
                            callback.onInitialized();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only in test mode are local extras attached, with testDevices set to the app key; otherwise
     * the interstitial is left unchanged.
     */
    public static void applyTestDevices(MoPubInterstitial interstitial) {
        if (AdSdk.isTestMode()) {
            Map<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("testDevices", AdSdk.getAppKey());
            interstitial.setLocalExtras(extraParams);
        }
    }
}
