/*
 * Reads the JSON ad configuration once, sets the shared daily limits and delays, starts the Mobile
 * Ads SDK and, when the SDK reports completion, builds the rewarded, interstitial and banner ad
 * objects and hands them to AdSdk. The daily caps are read before the SDK starts and go into one
 * AdFrequencyLimiter. The ad classes ask that limiter through isVideoLimited and isFullLimited,
 * and update it through notifyVideoShown and notifyFullShown. Per-instance show caps and delays
 * are written only in the completion callback, before any ad object is created there, so every ad
 * built there sees the final values. An optional lifecycle hook marks ad activity windows secure.
 */
package app.ads.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.AppActivity;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import sdk.limit.AdFrequencyLimiter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAds {

    /**
     * Milliseconds before reloading after a failed load, used as a postDelayed delay; init can
     * only raise it, through the Math.max merge.
     */
    public static int failDelay = 30000;
    /**
     * Milliseconds before a video instance reloads after its ad closes or fails to show; every
     * video instance shares this value.
     */
    public static int videoCompleteDelay = 30000;
    /**
     * Interstitial counterpart of videoCompleteDelay, raised by google_delay_complete or
     * google_delay_complete_full.
     */
    public static int fullCompleteDelay = 30000;
    /**
     * Short delay that GoogleWaterfallVideo waits before trying the next id in the same pass; init
     * never changes it.
     */
    public static int retryDelay = 1000;
    /**
     * Each video instance compares this with its own showCount; once it is reached, that instance
     * stops loading.
     */
    public static int maxVideoTimes = 7; // 视频广告最大播放次数
    public static int maxFullTimes = 7; // 插屏广告最大播放次数
    /**
     * Set only when google_appid is present, so a config without it lets a later init call try
     * again.
     */
    private static boolean initialized = false;

    /**
     * 跨类共享的频率调控器
     */
    private static AdFrequencyLimiter adLimiter = null;

    public static void init(Activity activity, JSONObject configObj) {
        if (initialized) return;
        try {
            if (configObj.has("google_appid")) {
                // Marked before the remaining keys are parsed, so a bad value further down still
                // blocks any repeat call.
                initialized = true;
                // The daily caps are read synchronously, before MobileAds starts, so the limiter
                // exists before any ad object is built in the callback.
                if (configObj.has("google_max_daily_video")) {
                    maxDailyVideo = configObj.getInt("google_max_daily_video");
                }
                if (configObj.has("google_max_daily_full")) {
                    maxDailyFull = configObj.getInt("google_max_daily_full");
                }
                if (configObj.has("google_max_daily_video_click")) {
                    maxDailyVideoClick = configObj.getInt("google_max_daily_video_click");
                }
                if (configObj.has("google_max_daily_full_click")) {
                    maxDailyFullClick = configObj.getInt("google_max_daily_full_click");
                }
                // 初始化频率调控器
                adLimiter = new AdFrequencyLimiter(
                    "M",
                    maxDailyVideo,
                    maxDailyVideoClick,
                    maxDailyFull,
                    maxDailyFullClick
                );

                // activitySecure defaults to true, so the secure-window hook is installed unless
                // the config sets this key to false.
                if (configObj.has("google_activity_secure")) {
                    activitySecure = configObj.getBoolean("google_activity_secure");
                }
                if (activitySecure) {
                    // Registered on the Application, so it sees every activity created or started
                    // from now on, not only the one passed in.
                    activity.getApplication().registerActivityLifecycleCallbacks(new SecureWindowCallbacks());
                }
                Logger2.debug("GMob init:" + configObj.getString("google_appid"));
                // The block below runs only once the SDK reports completion, using the captured
                // configObj and activity; the InitializationStatus is not inspected.
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        try {
                            if (configObj.has("google_max_video")) {
                                maxVideoTimes = configObj.getInt("google_max_video");
                            }
                            if (configObj.has("google_max_full")) {
                                maxFullTimes = configObj.getInt("google_max_full");
                            }
                            // Math.max keeps the 30000 ms default as a floor: a value of 10000
                            // leaves failDelay at 30000, while 45000 raises it to 45000.
                            if (configObj.has("google_delay_fail")) {
                                int val = configObj.getInt("google_delay_fail");
                                failDelay = Math.max(val, failDelay);
                            }
                            // The shared key raises both completion delays first, and the
                            // type-specific keys below can raise each further. For example,
                            // complete=40000 with complete_video=35000 leaves the video delay at
                            // max(35000, 40000) = 40000.
                            if (configObj.has("google_delay_complete")) {
                                int val = configObj.getInt("google_delay_complete");
                                videoCompleteDelay = Math.max(val, videoCompleteDelay);
                                fullCompleteDelay = Math.max(val, fullCompleteDelay);
                            }
                            if (configObj.has("google_delay_complete_video")) {
                                int val = configObj.getInt("google_delay_complete_video");
                                videoCompleteDelay = Math.max(val, videoCompleteDelay);
                            }
                            if (configObj.has("google_delay_complete_full")) {
                                int val = configObj.getInt("google_delay_complete_full");
                                fullCompleteDelay = Math.max(val, fullCompleteDelay);
                            }
                            if (Logger2.isEnabled()) {
                                Logger2.debug("GMob.MAX_VIDEO_TIMES : " + maxVideoTimes);
                                Logger2.debug("GMob.MAX_FULL_TIMES : " + maxFullTimes);
                                Logger2.debug("GMob.DELAY_SEC_FAILED : " + failDelay);
                                Logger2.debug("GMob.DELAY_SEC_COMPLETE_VIDEO : " + videoCompleteDelay);
                                Logger2.debug("GMob.DELAY_SEC_COMPLETE_FULL : " + fullCompleteDelay);
                            }

                            // 优先使用瀑布流配置，否则逐个创建单 unitId 广告
                            if (configObj.has("google_videos_waterfall")) {
                                // When the waterfall key exists, google_videos is ignored, even if
                                // the waterfall list turns out empty.
                                JSONArray waterfallArr = configObj.getJSONArray("google_videos_waterfall");
                                if (waterfallArr != null && waterfallArr.length() > 0) {
                                    List<String> unitIds = new ArrayList<>();
                                    for (int i = 0; i < waterfallArr.length(); i++) {
                                        String id = waterfallArr.getString(i);
                                        // Empty ids are dropped; if none remain, no video ad is
                                        // added at all.
                                        if (id != null && id.length() > 0) unitIds.add(id);
                                    }
                                    if (unitIds.size() > 0) {
                                        // One waterfall object wraps all ids and is added as a
                                        // single video source.
                                        AdSdk.addVideoAd(new GoogleWaterfallVideo(activity, unitIds.toArray(new String[unitIds.size()])));
                                    }
                                }
                            } else if (configObj.has("google_videos")) {
                                JSONArray array = configObj.getJSONArray("google_videos");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        String unitId = array.getString(i);
                                        // Unlike the waterfall path, each id gets its own
                                        // independently loading instance, and ids are not checked
                                        // for emptiness.
                                        AdSdk.addVideoAd(new GoogleRewardedVideo(activity, unitId));
                                    }
                                }
                            }
                            if (configObj.has("google_fulls_waterfall")) {
                                JSONArray waterfallArr = configObj.getJSONArray("google_fulls_waterfall");
                                if (waterfallArr != null && waterfallArr.length() > 0) {
                                    List<String> unitIds = new ArrayList<>();
                                    for (int i = 0; i < waterfallArr.length(); i++) {
                                        String id = waterfallArr.getString(i);
                                        if (id != null && id.length() > 0) unitIds.add(id);
                                    }
                                    if (unitIds.size() > 0) {
                                        // Interstitial ids follow the same rule as videos: the
                                        // waterfall list wins, blank ids are dropped, and one
                                        // rotation object holds all ids.
                                        AdSdk.addInterstitialAd(new AdmobInterstitialRotation(activity, unitIds.toArray(new String[unitIds.size()])));
                                    }
                                }
                            } else if (configObj.has("google_fulls")) {
                                JSONArray array = configObj.getJSONArray("google_fulls");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        String unitId = array.getString(i);
                                        // Each plain interstitial id becomes its own
                                        // AdmobInterstitial.
                                        AdSdk.addInterstitialAd(new AdmobInterstitial(activity, unitId));
                                    }
                                }
                            }
                            if (configObj.has("google_banners")) {
                                JSONArray array = configObj.getJSONArray("google_banners");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each entry needs the strings type, name and id, or
                                        // getString throws; the catch below then ends the
                                        // remaining setup, and ADS_INIT_MOB is not logged.
                                        JSONObject bObj = array.getJSONObject(i);
                                        String type = bObj.getString("type");
                                        String name = bObj.getString("name");
                                        String id = bObj.getString("id");
                                        // layout falls back to bottom, and width and height fall
                                        // back to 0 when absent.
                                        String layout = bObj.has("layout") ? bObj.getString("layout") : "bottom";
                                        int width = bObj.has("width") ? bObj.getInt("width") : 0;
                                        int height = bObj.has("height") ? bObj.getInt("height") : 0;
                                        if ("google".equalsIgnoreCase(type)) {
                                            // Banners are registered by name through
                                            // registerInterstitial; only entries whose type is
                                            // google, in any letter case, create one.
                                            AdSdk.registerInterstitial(name, new AdmobBanner(activity, id, layout, width, height));
                                        } else if ("fb".equalsIgnoreCase(type)) {
                                        }
                                    }
                                }
                            }
                            // Reached only when every step above succeeded, so this event marks a
                            // complete setup.
                            AdSdk.logEventWithValue("ADS_INIT_MOB", 1.0F);
                        } catch (Throwable t) {
                            // Ads registered before a failure stay registered; the error is only
                            // logged.
                            Logger2.error("GMob tryInit失败", t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // Catches errors from the synchronous part, such as a non-integer limit; initialized
            // may already be true when this runs.
            Logger2.error("GMob tryInit失败", t);
        }
    }

    /**
     * Builds a plain request with no extra targeting and logs whether the SDK treats this device
     * as a test device.
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdSdk.isTestMode();
        AdRequest request = builder.build();
        Logger2.debug("isTestDevice:" + request.isTestDevice(context));
        return request;
    }

    /**
     * Both notify methods do nothing until init has created the limiter.
     */
    public static void notifyVideoShown() {
        if (adLimiter != null) adLimiter.recordVideoShown();
    }

    public static void notifyFullShown() {
        if (adLimiter != null) adLimiter.recordFullShown();
    }

    /**
     * Calls refreshDay on the limiter before asking it; reports no limit when init never created a
     * limiter.
     */
    public static boolean isVideoLimited() {
        if (adLimiter != null) {
            adLimiter.refreshDay();
            return adLimiter.isVideoLimited();
        }
        return false;
    }

    public static boolean isFullLimited() {
        if (adLimiter != null) {
            adLimiter.refreshDay();
            return adLimiter.isFullLimited();
        }
        return false;
    }

    /**
     * Defaults that init keeps when the config lacks the matching keys; static initializers run at
     * class load, before init can read these fields.
     */
    private static int maxDailyVideo = 10;
    private static int maxDailyFull = 10;
    private static int maxDailyVideoClick = 3;
    private static int maxDailyFullClick = 3;
    /**
     * google_activity_secure=false turns the window hook off.
     */
    private static boolean activitySecure = true;

    /**
     * Adds FLAG_SECURE to ad activity windows, which keeps their content out of screenshots and
     * screen recordings.
     */
    private static final class SecureWindowCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The flag is applied on creation and again on every start of the activity.
            applySecureFlag(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            applySecureFlag(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void applySecureFlag(Activity activity) {
            // The app's own activity is skipped first; only AdActivity windows receive the flag.
            if (activity instanceof AppActivity) return;
            if (activity instanceof AdActivity) {
                activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

}
