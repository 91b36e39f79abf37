/*
 * Holds static configuration and bookkeeping for AdColony. init runs its body once, and only when
 * params contains "adc_appid". It reads optional caps and delays, builds the daily limiter, and
 * optionally registers FLAG_SECURE callbacks. It then configures the AdColony SDK with every zone
 * id and registers one AdColonyVideoAd per video zone and one AdColonyFullAd per interstitial zone
 * with AdSdk. The ad classes read the public caps and delays, and report shows and clicks through
 * the on* methods. While the limiter is null, those methods do nothing and the is*Limited checks
 * return false.
 */
package app.adcolony;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.AppActivity;

import sdk.limit.AdFrequencyLimiter;
import app.sdk.AdSdk;
import app.sdk.Logger2;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdViewActivity;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdColony 广告管理
 */
public class AdColonyManager {
    /**
     * Set as soon as adc_appid is found, before anything else runs, so init returns early on every
     * later call even if this one throws partway.
     */
    private static boolean initialized = false;
    /**
     * These delays go straight to Handler.postDelayed, so they are milliseconds: 30 * 1000 is 30
     * seconds.
     */
    public static int delayFailMs = 30 * 1000;//失败后延时拉取广告间隔（延时多久拉取下一次广告）
    public static int delayCompleteVideoMs = 30 * 1000;//广告播放完成后重新拉取广告间隔（延时多久拉取下一次广告）
    public static int delayCompleteFullMs = 30 * 1000;//广告播放完成后重新拉取广告间隔（延时多久拉取下一次广告）

    /**
     * Per ad instance and never reset: a zone object stops loading after this many shows,
     * independent of the daily caps.
     */
    public static int maxVideoTimes = 7;//单个广告位最多播放视频次数
    public static int maxFullTimes = 7;//单个广告位最多播放插屏次数
    //每日播放次数上限
    private static int maxDailyVideo = 10;
    private static int maxDailyFull = 10;
    //每日点击次数上限
    private static int maxDailyVideoClick = 3;
    private static int maxDailyFullClick = 3;
    /**
     * Null until init builds it; every on* method then does nothing and every is*Limited method
     * returns false.
     */
    private static AdFrequencyLimiter limiter;


    static private class SecureActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Adds FLAG_SECURE only to AdColony's ad view and interstitial activities, never to
         * AppActivity, so the ad windows are blanked in screenshots and screen recordings.
         */
        private void applyFlagSecure(Activity activity) {
            if (!(activity instanceof AppActivity)) {
                if (
                        activity instanceof AdColonyAdViewActivity
                                || activity instanceof AdColonyInterstitialActivity
                ) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            // Runs at both creation and start; adding a flag that is already set changes nothing.
            applyFlagSecure(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            applyFlagSecure(activity);
        }

        @Override public void onActivityResumed(@NonNull Activity activity) {}
        @Override public void onActivityPaused(@NonNull Activity activity) {}
        @Override public void onActivityStopped(@NonNull Activity activity) {}
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
        @Override public void onActivityDestroyed(@NonNull Activity activity) {}
    }
    /**
     * Defaults to true, so the callbacks are registered unless params sets adc_activity_secure to
     * false.
     */
    private static boolean activitySecure = true;

    // 根据配置初始化AdColony
    public static void init(Activity activity, final JSONObject params) {
        if (initialized) {
            return;
        }

        try {
            if (params.has("adc_appid")) {
                initialized = true;
                //控制每日播放次数和点击次数
                if (params.has("adc_max_daily_video")) {
                    maxDailyVideo = params.getInt("adc_max_daily_video");
                }
                if (params.has("adc_max_daily_full")) {
                    maxDailyFull = params.getInt("adc_max_daily_full");
                }
                if(params.has("adc_max_daily_video_click")){
                    maxDailyVideoClick= params.getInt("adc_max_daily_video_click");
                }
                if(params.has("adc_max_daily_full_click")){
                    maxDailyFullClick= params.getInt("adc_max_daily_full_click");
                }
                // Built after all four daily values are read, so the overrides above take effect
                // here.
                limiter = new AdFrequencyLimiter("A",maxDailyVideo,maxDailyVideoClick,maxDailyFull,maxDailyFullClick);

                if (params.has("adc_activity_secure")) {
                    activitySecure = params.getBoolean("adc_activity_secure");
                }
                if (activitySecure) {
                    // Registered on the Application, so the callbacks also see the ad activities
                    // that AdColony launches later.
                    activity.getApplication().registerActivityLifecycleCallbacks(new SecureActivityCallbacks());
                }

                if (params.has("adc_max_video")) {
                    maxVideoTimes = params.getInt("adc_max_video");
                }

                if (params.has("adc_max_full")) {
                    maxFullTimes = params.getInt("adc_max_full");
                }

                if (params.has("adc_delay_fail")) {
                    // Math.max means config can only lengthen the delay: 10000 keeps 30000, while
                    // 60000 gives 60000.
                    delayFailMs = Math.max(params.getInt("adc_delay_fail"),delayFailMs);
                }
                if (params.has("adc_delay_complete")) {
                    // The shared key is applied before the specific ones, and each can only raise
                    // the value: adc_delay_complete 45000 plus adc_delay_complete_full 40000
                    // leaves the interstitial delay at 45000.
                    int delayMs = params.getInt("adc_delay_complete");
                    delayCompleteVideoMs = Math.max(delayMs, delayCompleteVideoMs);
                    delayCompleteFullMs =  Math.max(delayMs, delayCompleteFullMs);
                }
                if (params.has("adc_delay_complete_video")) {
                    delayCompleteVideoMs = Math.max(params.getInt("adc_delay_complete_video"),delayCompleteVideoMs);
                }
                if (params.has("adc_delay_complete_full")) {
                    delayCompleteFullMs =  Math.max(params.getInt("adc_delay_complete_full"),delayCompleteFullMs);
                }
                if (Logger2.isEnabled()) {
                    Logger2.debug("ADC.MAX_VIDEO_TIMES : " + maxVideoTimes);
                    Logger2.debug("ADC.MAX_FULL_TIMES : " + maxFullTimes);
                    Logger2.debug("ADC.DELAY_SEC_FAILED : " + delayFailMs);
                    Logger2.debug("ADC.DELAY_SEC_COMPLETE_VIDEO : " + delayCompleteVideoMs);
                    Logger2.debug("ADC.DELAY_SEC_COMPLETE_FULL : " + delayCompleteFullMs);
                }
                String appId = params.getString("adc_appid");
                List<String> videos = new ArrayList<>();
                List<String> fulls = new ArrayList<>();
                List<String> zones = new ArrayList<>();

                //视频数量
                JSONArray arr = params.optJSONArray("adc_videos");
                // Video and interstitial zones go into one list for configure, and a zone listed
                // in both arrays appears twice and gets an ad of each type.
                if (null != arr && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        final String zone = arr.getString(i);
                        videos.add(zone);
                        zones.add(zone);
                    }
                }
                //获取插屏数量的json字符串
                arr = params.optJSONArray("adc_fulls");
                if (null != arr && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        final String zone = arr.getString(i);
                        fulls.add(zone);
                        zones.add(zone);
                    }
                }

                // configure gets every zone id before any ad object exists, because each ad
                // constructor starts loading at once.
                String[] zoneIds = zones.toArray(new String[zones.size()]);
                Logger2.debug("ADC init:" + appId);
                //初始化AdColony
                AdColony.configure(activity, new AdColonyAppOptions().setKeepScreenOn(true), appId, zoneIds);
                for (String zone : videos) {
                    // Each constructor calls load, so requests start during init.
                    AdSdk.addVideoAd(new AdColonyVideoAd(activity, zone));
                }
                for (String zone : fulls) {
                    AdSdk.addInterstitialAd(new AdColonyFullAd(activity, zone));
                }
                AdSdk.logEventWithValue("ADS_INIT_ADC", 1.0f);
            }
        } catch (Throwable ex) {
            Logger2.error("ADC tryInit失败",ex);
        }
    }
    public static void onFullClicked() {
        if(limiter != null) {
            limiter.recordFullClick();
        }
    }
    public static void onVideoShown(){
        if(limiter != null) {
            limiter.recordVideoShown();
        }
    }
    public static void onVideoClicked(){
        if(limiter != null) {
            limiter.recordVideoClick();
        }
    }
    public static boolean isVideoLimited() {
        if (limiter != null) {
            // refreshDay runs before every limit check, while the record methods don't call it.
            limiter.refreshDay();
            return limiter.isVideoLimited();
        }
        return false;
    }
    public static boolean isFullLimited() {
        if (limiter != null) {
            limiter.refreshDay();
            return limiter.isFullLimited();
        }
        return false;

    }
    public static void onFullShown() {
        if (limiter != null) {
            limiter.recordFullShown();
        }
    }
}
