/*
 * Connects a Cocos2d-x game's JavaScript layer to Android platform services: ad rotation over
 * registered video and interstitial lists, analytics logging, billing, remote config, a
 * location-derived country code, the clipboard, and store and share intents. init(Activity) has to
 * run first because it stores the activity and creates the main-looper Handler that most methods
 * post their work to. initWithParams then applies a JSON config that sets the ad-flow modes, the
 * remote config and the app-link window. Results go back to the game through notifyGame, which
 * builds a cc.game.emit script and evaluates it on the GL thread. Ad lists, rotation indexes and
 * state flags are static fields that every caller shares.
 */
package app.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.happy.fish.R;

import app.abtest.FirebaseAbTest;
import app.adcolony.AdColonyManager;
import app.sdk.ads.AdInit;
import app.sdk.billing.BillingManager;
import app.bridge.ActionRegistry;
import app.ads.core.AccountData;
import app.ads.core.EventDispatcher;
import app.bridge.ActionListener;
import ads.mopub.MoPubManager;
import app.sdk.net.NetInit;
import app.sdk.push.PushInit;
import app.tracker.model.TrackReporter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Has only static members, so all of its state is shared across the whole process and outlives any
 * single call.
 */
public class AdSdk {
    static {
        Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Null until init has run; a method that posts to it before then throws a
     * NullPointerException.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    static Activity getActivity() {
        return activity;
    }

    /**
     * Set once by init; every view, system service, preference and package lookup in this class
     * goes through it.
     */
    private static Activity activity;

    private static Handler mainHandler;
    /**
     * One process-wide flag, not one per thread: after the first clipboard call prepares a Looper
     * on its thread, later calls on any thread skip the prepare.
     */
    public static boolean looperPrepared;

    /**
     * Stays null if initFirebase catches a failure; the logging methods check for null and then
     * skip Firebase.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Created in init before the first logged event, so the LOCATION_GET event from
     * requestLocation already reaches it.
     */
    public static AppEventsLogger facebookLogger;
    /**
     * Hides the overlay that showOverlayImage put up, when it is on screen.
     */
    public static void hideSplash(){
        // The visibility check runs on the calling thread, and the change runs later on the UI
        // thread, which checks overlayView for null again.
        if (isSplashShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayView != null) {
                        overlayView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Each call builds a new ImageView and adds it on top of the content; an earlier overlay stays
     * in the view tree, and only the newest one is kept in overlayView for hideSplash and
     * isSplashShowing.
     */
    public static void showOverlayImage(String drawableName) {
        overlayView = new ImageView(activity);
        int id = getDrawableId(drawableName);
        overlayView.setImageResource(id);
        overlayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.addContentView(overlayView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    /**
     * Where the next video search starts. In flow mode 1 it keeps its value between calls, so the
     * search resumes after the last ad shown; in mode 2 each search resets it to 0, so list order
     * wins.
     */
    private static volatile int videoIndex = 0;
    /**
     * A copy-on-write list lets the state and has-ad loops iterate while addVideoAd appends from
     * another thread, without a ConcurrentModificationException.
     */
    private static final List<SplashAd> videoAds = new CopyOnWriteArrayList<>();
    /**
     * Holds the last ready state sent through VIDEO_STATE_CHANGE, so the same state is not sent
     * twice in a row.
     */
    private static volatile boolean videoPlaying = false;
    /**
     * Defaults to 1 and is set from "ads_flow_video"; any value other than 2 gives the rotating
     * behaviour.
     */
    private static int adsFlowVideo = 1;

    private static volatile int interstitialIndex = 0;
    private static final List<InterstitialAd> interstitialAds = new CopyOnWriteArrayList<>();
    private static volatile boolean interstitialPlaying = false;
    /**
     * Same rule as adsFlowVideo, for interstitials, set from "ads_flow_full".
     */
    private static int adsFlowFull = 1;

    /**
     * Controllers keyed by id, filled by registerInterstitial; registering an id a second time
     * replaces the earlier controller.
     */
    private static final Map<String, AdController> interstitialsById = new ConcurrentHashMap<>();

    /**
     * Parsing happens inside the posted task, so invalid JSON only logs an error there and none of
     * the steps run. init must have run first, because the handler is used at once.
     */
    public static void initWithParams(final String params) {
        if (Logger2.isEnabled()) {
            Logger2.debug("SDK.init at ms:" + System.currentTimeMillis());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(params);
                    // Each apply step reads its own section and catches its own errors, so a bad
                    // section only skips that section. The module inits share the outer catch;
                    // NetInit comes before the remote config so its tracker hears that config.
                    applyGTrackerConfig(obj);
                    NetInit.init(activity, obj);
                    applyRemoteConfig(obj);
                    applyAppLinksConfig(obj);
                    applyAdsFlow(obj);
                    AdColonyManager.init(activity, obj);
                    AdInit.init(activity, obj);
                    PushInit.init(activity, obj);
                    MoPubManager.init(activity, obj);
                } catch (Throwable throwable) {
                    Logger2.error("SDK.init失败", throwable);
                }
            }
        });
    }

    /**
     * With no "GTracker" section the tracker keeps the empty-key setup from initGTracker; missing
     * keys inside the section are passed as null.
     */
    public static void applyGTrackerConfig(JSONObject params) {
        try {
            JSONObject cfg = params.optJSONObject("GTracker");
            if (cfg != null) {
                String appKey = cfg.optString("appKey", null);
                String server = cfg.optString("server", null);
                String encryptKey = cfg.optString("encryptKey", null);
                TrackReporter.init(activity, appKey, server, encryptKey);
            }
        } catch (Throwable throwable) {
            Logger2.debug("GTracker tryInitGTracker error");
        }
    }

    /**
     * getInt throws when a value can't be read as an int, and the catch then leaves that flag and
     * any later one unchanged. For example, {"ads_flow_video":2,"ads_flow_full":"x"} sets the
     * video flow to 2 and keeps the full flow at its old value.
     */
    public static void applyAdsFlow(JSONObject params) {
        try {
            if (params.has("ads_flow_video")) {
                adsFlowVideo = params.getInt("ads_flow_video");
            }
            if (params.has("ads_flow_full")) {
                adsFlowFull = params.getInt("ads_flow_full");
            }
        } catch (Throwable throwable) {
            Logger2.error("SDK.tryAdsFlow ERROR", throwable);
        }
    }

    /**
     * Finds the next ready video, starting at videoIndex and wrapping once around the list, and
     * shows it. If none is ready, it reloads every video and reports false through VIDEO_SHOW_CB.
     */
    public static void showVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty list returns without any callback, unlike the case where ads exist
                    // but none is ready.
                    if (videoAds.size() < 1) {
                        Logger2.debug("[SDK] 没有创建任何视频");
                        return;
                    }
                    //顺序显示视频;
                    if (adsFlowVideo == 2) {
                        videoIndex = 0;
                    }

                    int n = videoAds.size();
                    // Keeps the start inside the list even after it has been removed from or grown
                    // past. For example, with 3 ads and videoIndex 4: the start is 1, the end is
                    // 4, and positions 1, 2 and then 0 (from 3 % 3) are tried.
                    videoIndex = videoIndex % n;

                    int end = videoIndex + n;
                    for (; videoIndex < end; videoIndex++) {
                        SplashAd video = videoAds.get(videoIndex % n);
                        if (video.isReady()) {
                            video.show();
                            // The return skips the loop's own increment, so this step moves the
                            // index past the ad just shown. If position 2 was shown, the index
                            // becomes 3, and the next call starts at 3 % 3 = 0.
                            videoIndex++;
                            return;
                        }
                    }
                    // The loads are posted and run after this task ends, so the false callback
                    // reaches the game before any reload starts.
                    reloadVideos();
                    Logger2.debug("[SDK] 没有找到可用的视频");
                    sendVideoShowCb(false);
                } catch (Throwable throwable) {
                    Logger2.error("[SDK] showAdVideo exception:", throwable);
                }

            }
        });

    }

    /**
     * Works like showVideo, but an ad must also pass matchesAdFilter. When nothing matches, it
     * sends the false callback without reloading.
     */
    public static void showVideoByCondition(final String conditionName, final String params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoAds.size() < 1) {
                        Logger2.debug("[SDK] 没有创建任何视频");
                        return;
                    }
                    String[] filters;
                    if (params != null && params.trim().length() != 0) {
                        // The split does not trim, so "a, b" gives the filters "a" and " b", and "
                        // b" matches only a value with that leading space.
                        filters = params.split(",");
                    } else {
                        filters = new String[]{};
                    }
                    //顺序显示视频;
                    if (adsFlowVideo == 2) {
                        videoIndex = 0;
                    }

                    int n = videoAds.size();
                    videoIndex = videoIndex % n;

                    int end = videoIndex + n;
                    for (; videoIndex < end; videoIndex++) {
                        SplashAd video = videoAds.get(videoIndex % n);
                        if (video.isReady() && matchesAdFilter(conditionName, filters, video)) {
                            video.show();
                            videoIndex++;
                            return;
                        }
                    }
                    Logger2.debug("[SDK] 没有找到可用的视频");
                    sendVideoShowCb(false);
                } catch (Throwable throwable) {
                    Logger2.error("[SDK] showAdVideo exception:", throwable);
                }
            }
        });
    }

    /**
     * Scans from position 0 without reading or moving videoIndex and reports through VIDEO_HAS_CB.
     * An exception also reports false, so the game always gets an answer.
     */
    public static void checkVideoCondition(final String conditionName, final String params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] filters;
                    if (params != null && params.trim().length() != 0) {
                        filters = params.split(",");
                    } else {
                        filters = new String[]{};
                    }

                    for (int i = 0; i < videoAds.size(); i++) {
                        final SplashAd video = videoAds.get(i);

                        if (video.isReady() && matchesAdFilter(conditionName, filters, video)) {

                            notifyVideoHasAd(true);
                            return;
                        }
                    }
                    notifyVideoHasAd(false);


                } catch (Throwable t) {
                    Logger2.error("hasAdVideoExcludTypes error", t);
                    notifyVideoHasAd(false);
                }
            }
        });

    }
    /**
     * Unlike the video path, an empty list here still sends INTERSTITIAL_SHOW_CB false, and so
     * does any exception.
     */
    public static void showInterstitial() {
        Logger2.debug("showAdInterstitial ");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAds.size() < 1) {
                        Logger2.debug("  没有创建任何插屏广告");
                        sendInterstitialShowCb(false);
                        return;
                    }
                    //顺序显示;
                    if (adsFlowFull == 2) {
                        interstitialIndex = 0;
                    }
                    int n = interstitialAds.size();
                    // Same wrap-around search as the video rotation, driven by interstitialIndex
                    // and adsFlowFull.
                    interstitialIndex = interstitialIndex % n;

                    int end = interstitialIndex + n;
                    for (; interstitialIndex < end; interstitialIndex++) {
                        InterstitialAd interstitial = interstitialAds.get(interstitialIndex % n);
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            // Moves past the shown interstitial, because the return skips the
                            // loop's increment.
                            interstitialIndex++;
                            return;
                        }
                    }
                    // When nothing is loaded, every interstitial loads again on the main thread.
                    // The false callback is sent before that runs.
                    reloadInterstitials();
                    Logger2.debug("[没有找到可用的插屏");
                    sendInterstitialShowCb(false);
                } catch (Throwable throwable) {
                    Logger2.error("showAdInterstitial exception:", throwable);
                    sendInterstitialShowCb(false);
                }
            }
        });
    }

    /**
     * Filtered version of showInterstitial. When no loaded interstitial passes the filter, every
     * interstitial is still reloaded before the false callback.
     */
    public static void showInterstitialByCondition(final String conditionName, final String params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAds.size() < 1) {
                        Logger2.debug("  没有创建任何插屏广告");
                        sendInterstitialShowCb(false);
                        return;
                    }
                    String[] filters;
                    if (params != null && params.trim().length() != 0) {
                        filters = params.split(",");
                    } else {
                        filters = new String[]{};
                    }
                    //顺序显示;
                    if (adsFlowFull == 2) {
                        interstitialIndex = 0;
                    }
                    int n = interstitialAds.size();
                    interstitialIndex = interstitialIndex % n;

                    int end = interstitialIndex + n;
                    for (; interstitialIndex < end; interstitialIndex++) {
                        InterstitialAd interstitial = interstitialAds.get(interstitialIndex % n);
                        if (interstitial.isLoaded() && matchesAdFilter(conditionName, filters, interstitial)) {
                            interstitial.show();
                            interstitialIndex++;
                            return;
                        }
                    }
                    reloadInterstitials();
                    Logger2.debug("[没有找到可用的插屏");
                    sendInterstitialShowCb(false);
                } catch (Throwable throwable) {
                    Logger2.error("showAdInterstitial exception:", throwable);
                    sendInterstitialShowCb(false);
                }
            }
        });
    }

    /**
     * Returns only whether the A/B test config has been fetched; nothing else is checked.
     */
    public static boolean isConsentGranted() {
        return FirebaseAbTest.getInstance().hasFetched();
    }

    /**
     * Fixed at false; no code path here changes it.
     */
    public static boolean isTestMode() {
        return false;
    }

    private static ViewGroup contentLayer;

    /**
     * Creates one full-screen RelativeLayout on first use and returns that same layer afterwards.
     * Call it on the UI thread the first time, because it adds a view to the activity.
     */
    public static ViewGroup getOverlayLayer() {
        if (contentLayer == null) {
            contentLayer = new RelativeLayout(activity);
            activity.addContentView(contentLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return contentLayer;
    }

    /**
     * Sends INTERSTITIAL_STATE_CHANGE only when the any-loaded result differs from the last value
     * sent.
     */
    public static void refreshInterstitialState() {
        for (InterstitialAd interstitial : interstitialAds) {
            if (interstitial.isLoaded()) {
                sendInterstitialStateChange(true);
                return;
            }
        }
        sendInterstitialStateChange(false);
    }

    /**
     * Sends VIDEO_STATE_CHANGE only when the any-ready result differs from the last value sent.
     */
    public static void refreshVideoState() {
        for (SplashAd video : videoAds) {
            if (video.isReady()) {
                sendVideoStateChange(true);
                return;
            }
        }
        sendVideoStateChange(false);
    }

    /**
     * Posted to the main thread, so a call from the show path runs after the current task
     * finishes.
     */
    public static void reloadVideos() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SplashAd video : videoAds) {
                    video.load();
                }
            }
        });
    }
    /**
     * Each registered id is closed in its own later main-thread task. Closing hides the
     * controller.
     */
    public static void closeAllInterstitials() {
        // Iterates the ConcurrentHashMap's live key set, so ids registered while the loop runs may
        // or may not be included.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String id : interstitialsById.keySet()) {
                    closeInterstitialById(id);
                }
            }
        });
    }

    public static void reloadInterstitials() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (InterstitialAd interstitial : interstitialAds) {
                    interstitial.load();
                }
            }
        });
    }

    /**
     * SKU to price, filled by recordSubsPrice and recordInappPrice and read by BillingListener
     * when it logs a purchase.
     */
    private static Map<String, Float> prices = new ConcurrentHashMap<>();
    private static Set<String> billingProductIds = new HashSet<>();

    private static BillingManager billingManager;

    /**
     * Geocoder.getFromLocation can block on network I/O, so the lookup runs in AsyncTask's
     * background thread and not in the location callback.
     */
    private static class CountryTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            updateCountryCode();
            return 1;
        }
    }

    /**
     * If either call throws, firebaseAnalytics may stay null and the A/B test is left
     * uninitialised; the error is only logged.
     */
    private static void initFirebase() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            FirebaseAbTest.getInstance().init(activity);
        } catch (Throwable throwable) {
            Logger2.debug("FirebaseAnalytics init error");
        }
    }

    /**
     * Starts the tracker with empty settings so events can be recorded early; applyGTrackerConfig
     * can call init again later with the configured values.
     */
    private static void initGTracker() {
        try {
            TrackReporter.init(activity, "", "", "");
        } catch (Throwable throwable) {
            Logger2.debug("GTracker init error");
        }
    }

    static void updateCountryCode() {
        fetchCountryFromLocation();
    }

    /**
     * The lookup happens inside the posted task, so a controller registered after this call but
     * before the task runs is still found. An unknown id does nothing.
     */
    public static void closeInterstitialById(final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdController controller = interstitialsById.get(id);
                if (controller != null) {
                    controller.hide();
                }
            }
        });
    }

    public static void showInterstitialById(final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdController controller = interstitialsById.get(id);
                if (controller != null) {
                    controller.show();
                }
            }
        });
    }

    /**
     * Calls ActionRegistry.trigger with the key. For keys added by addVideoAd, the registered
     * listener's onAction shows that video.
     */
    public static void showRewardVideoById(final String adKey) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionRegistry.getInstance().trigger(adKey);
                } catch (Throwable throwable) {
                    Logger2.error("[SDK] showAdVideo exception:", throwable);
                }
            }
        });
    }

    /**
     * Answered by ActionRegistry; for keys added by addVideoAd the listener's isEnabled returns
     * the ad's ready state. It runs on the calling thread.
     */
    public static boolean hasRewardVideoById(String adKey) {
        return ActionRegistry.getInstance().isActive(adKey);
    }

    /**
     * Interstitial version of checkVideoCondition: list order from 0, interstitialIndex untouched,
     * result sent through INTERSTITIAL_HAS_CB, false on any exception.
     */
    public static void checkInterstitialCondition(final String conditionName, final String params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] filters;
                    if (params != null && params.trim().length() != 0) {
                        filters = params.split(",");
                    } else {
                        filters = new String[]{};
                    }

                    for (int i = 0; i < interstitialAds.size(); i++) {
                        final InterstitialAd interstitial = interstitialAds.get(i);

                        if (interstitial.isLoaded() && matchesAdFilter(conditionName, filters, interstitial)) {

                            notifyInterstitialHasAdCb(true);
                            return;
                        }
                    }
                    notifyInterstitialHasAdCb(false);


                } catch (Throwable t) {
                    Logger2.error("hasAdInterstitialByCondition error", t);
                    notifyInterstitialHasAdCb(false);
                }
            }
        });

    }

    /**
     * A null or empty name returns before any sink is called. The sinks run in order (Facebook,
     * Firebase, tracker, dispatcher), so a throw in one skips the rest. The tracker always gets
     * 1.0, not value.
     */
    public static void logEventWithValue(String eventName, float value) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            if (facebookLogger != null) {
                facebookLogger.logEvent(eventName, value);
            }
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", value);
                firebaseAnalytics.logEvent(eventName, bundle);
            }
            TrackReporter.recordEvent(eventName, 1.0, null);
            EventDispatcher.getInstance().dispatch(983042, eventName);
        } catch (Throwable throwable) {
            Logger2.error("logEvent error", throwable);
        }
    }

    /**
     * Has no name check and no tracker or dispatcher step. The caller's bundle gets a "value"
     * entry added only after Facebook has logged it; a null bundle makes the Firebase step throw,
     * and the catch logs it.
     */
    public static void logEventWithBundle(String eventName, float value, Bundle bundle) {
        try {
            if (facebookLogger != null) {
                facebookLogger.logEvent(eventName, value, bundle);
            }
            if (firebaseAnalytics != null) {
                bundle.putDouble("value", value);
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Throwable throwable) {
            Logger2.error("logEvent error", throwable);
        }
    }

    /**
     * Converts a flat JSON object into a Bundle, then logs like logEventWithValue. For example,
     * {"lvl":3,"ok":true,"n":"a"} gives lvl=3L, ok=1L and n="a". Nested objects, arrays and JSON
     * null are logged and dropped.
     */
    public static void logEventWithJson(String eventName, float value, String json) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Bundle param = new Bundle();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object v = obj.get(key);
                if (v instanceof String) {
                    param.putString(key, (String) v);
                } else if (v instanceof Integer) {
                    param.putLong(key, (Integer) v);
                } else if (v instanceof Long) {
                    param.putLong(key, (Long) v);
                } else if (v instanceof Double) {
                    param.putDouble(key, (Double) v);
                } else if (v instanceof Float) {
                    param.putDouble(key, (Float) v);
                } else if (v instanceof Boolean) {
                    param.putLong(key, (boolean) v ? 1 : 0);
                } else {
                    Logger2.info("unkown params" + v);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            if (facebookLogger != null) {
                facebookLogger.logEvent(eventName, value, param);
            }
            if (firebaseAnalytics != null) {
                // "value" is added after the Facebook call, so only Firebase sees it in the
                // bundle.
                param.putDouble("value", value);
                firebaseAnalytics.logEvent(eventName, param);
            }
            TrackReporter.recordEvent(eventName, 1.0, null);
            EventDispatcher.getInstance().dispatch(983042, eventName);
        } catch (Throwable throwable) {
            Logger2.error("logEvent error", throwable);
        }
    }

    private static ImageView overlayView;

    /**
     * Volatile fields because the location callback and CountryTask's background thread write them
     * while other threads read them.
     */
    private static volatile Location lastLocation = null;
    private static volatile Address lastAddress = null;
    private static volatile boolean fbAppLinksActive = false;

    /**
     * Logs LOCATION_GET and then waits for a fix. A non-null location is stored and starts the
     * background country lookup; a null result ends silently.
     */
    private static void requestLocation() {
        logEventWithValue("LOCATION_GET", 1);
        LocationFetcher fetcher = new LocationFetcher();
        fetcher.requestLocation(activity, new ResultCallback<Location>() {
            @Override
            public void accept(Location t) {
                if (t != null) {
                    lastLocation = t;
                    new CountryTask().execute();
                }
            }
        });
    }

    /**
     * Takes only the first address. Its country code is cached in lastAddress and saved under
     * "country_code", so getCountryCode can still answer after a restart. An IOException is logged
     * and leaves both unchanged.
     */
    private static void fetchCountryFromLocation() {
        if (lastLocation != null) {
            Geocoder geocoder = new Geocoder(activity);
            try {
                List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    lastAddress = addresses.get(0);
                    setKvValue("country_code", lastAddress.getCountryCode());
                    if (Logger2.isEnabled()) {
                        Logger2.debug("----Address----");
                        Logger2.debug("countryCode:" + lastAddress.getCountryCode());
                        Logger2.debug("countryName:" + lastAddress.getCountryName());
                        Logger2.debug(" gps:" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                    }
                    logEventWithValue("LOCATION_GET_SUCCESS", 1);
                }
            } catch (IOException e) {
                Logger2.error("getAddressFromLocation error", e);
            }
        }
    }

    /**
     * Unix time in seconds, the unit of the "fb_pack_time" value and of "applinks_fb_active_sec".
     */
    public static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Runs on the calling thread and returns true as soon as any video reports ready.
     */
    public static boolean hasAdVideo() {
        for (SplashAd video : videoAds) {
            if (video.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the calling thread. The logged flag is the last state sent by
     * refreshInterstitialState, not the result of this scan.
     */
    public static boolean hasAdInterstitial() {
        Logger2.debug("hasAdInterstitial : " + interstitialPlaying);
        for (InterstitialAd interstitial : interstitialAds) {
            if (interstitial.isLoaded()) {
                return true;
            }

        }
        return false;
    }

    public static boolean isFbAppLinksActive() {
        return fbAppLinksActive;
    }

    /**
     * Also registers the ad in ActionRegistry under its key, so showRewardVideoById and
     * hasRewardVideoById can reach this ad by key.
     */
    public static void addVideoAd(final SplashAd videoAd) {
        videoAds.add(videoAd);
        ActionRegistry.getInstance().register(videoAd.getKey(), new ActionListener() {
            @Override
            public boolean isEnabled() {
                return videoAd.isReady();
            }

            @Override
            public void onAction() {
                videoAd.show();
            }
        });
    }

    public static void addInterstitialAd(InterstitialAd interstitialAd) {
        interstitialAds.add(interstitialAd);
    }

    /**
     * Only controllers registered here can be shown or closed by id.
     */
    public static void registerInterstitial(String id, AdController controller) {
        interstitialsById.put(id, controller);
    }

    /**
     * The == test covers identical references; otherwise equals decides. Null or empty filters
     * match nothing.
     */
    private static boolean containsString(String[] filters, String t) {
        if (filters == null || filters.length == 0) {
            return false;
        }
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] == t || filters[i].equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "all" always passes. The include_* cases need the ad's type or key in filters, and the
     * exclude_* cases need it absent. With empty filters, include matches nothing and exclude
     * matches every ad. For example, exclude_types with ["banner"] and type "video" passes. An
     * unknown type returns false, and a null type throws from the switch, which the calling task's
     * catch handles.
     */
    private static boolean matchesAdFilter(String type, String[] filters, AdItem ad) {
        switch (type) {
            case "all":
                return true;
            case "include_types":
                if (containsString(filters, ad.getType())) {
                    return true;
                }
                break;
            case "exclude_types":
                if (!containsString(filters, ad.getType())) {
                    return true;
                }
                break;
            case "include_ids":
                if (containsString(filters, ad.getKey())) {
                    return true;
                }
                break;
            case "exclude_ids":
                if (!containsString(filters, ad.getKey())) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static AccountData eventTracker = null;
    private static boolean specialPack = false;

    private static BillingListener billingListener;

    /**
     * The price is stored before the record is posted, so a purchase that completes later can find
     * it in prices by SKU.
     */
    public static void recordSubsPrice(final String sku, float price) {
        prices.put(sku, price);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                billingManager.record(sku, "subs");
            }
        });
    }

    /**
     * Same as recordSubsPrice, with the "inapp" product type.
     */
    public static void recordInappPrice(final String sku, float price) {
        prices.put(sku, price);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                billingManager.record(sku, "inapp");
            }
        });
    }

    /**
     * Runs on the calling thread and needs init to have created billingManager.
     */
    public static boolean isPurchased(String sku) {
        return billingManager.isPurchased(sku);
    }

    public static AccountData getEventTracker() {
        return eventTracker;
    }

    /**
     * The activity is stored first because every later step reads it. The Facebook logger and
     * Firebase come before requestLocation so its LOCATION_GET event reaches them. mainHandler is
     * created here, so methods that post must not be called before init.
     */
    public static void init(Activity mainActivity) {
        activity = mainActivity;

        facebookLogger = AppEventsLogger.newLogger(activity);

        initFirebase();
        mainHandler = new Handler(Looper.getMainLooper());
        initBilling();
        eventTracker = new AccountData(activity);
        CountryCodeUtil.reportMccStat(activity);
        DeviceUtil.init(activity);
        IpLookup.init();
        requestLocation();
        initGTracker();
    }

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getPackageName() {
        return activity.getPackageName();
    }

    public static String getSystemInfo() {
        return IpLookup.getIpCountry();
    }

    /**
     * Returns the mobile country code from CountryCodeUtil, not a device identifier.
     */
    public static String getAndroidId() {
        return CountryCodeUtil.getMobileCountryCode(activity);
    }

    /**
     * The float is truncated to whole milliseconds, so 150.9 vibrates for 150 ms.
     */
    public static void vibrate2(float durationInMs) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate((long) durationInMs);
    }

    /**
     * Computes the SHA-1 of the first signing certificate as uppercase hex pairs, each followed by
     * a colon, trailing colon included. For example, the bytes 0x0A and 0xFF give "0A:FF:". A
     * failed lookup returns "".
     */
    public static String getAppSignSha1() {
        Context context = activity;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String keyHashResult = "";
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("FF"); a single
                // digit gets a leading "0" below.
                String text = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (text.length() == 1) {
                    builder.append("0");
                }
                builder.append(text).append(":");
            }
            keyHashResult = builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("getAppSignSHA1 error", e);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("getAppSignSHA1 error", e);
        }
        return keyHashResult;
    }


    public static String getLanguage() {
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getCountry() {
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * The in-memory geocoded address comes first, then the saved "country_code" value. Both fall
     * through to "" when nothing is known yet.
     */
    public static String getCountryCode() {
        if (lastAddress != null && lastAddress.getCountryCode() != null) {
            return lastAddress.getCountryCode();
        }
        String code = getKvValue("country_code");
        if (code != null && code != "") {
            return code;
        }
        return "";
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public static String getDeviceIdentifier() {
        return IpLookup.getIp();
    }

    public static String getInstallId() {
        return DeviceUtil.getUniqueId(activity);
    }

    public static boolean isSpecialPack() {
        return specialPack;
    }

    /**
     * Reads the clipboard with the activity context.
     */
    public static String getClipboardText() {
        if (!looperPrepared) {
            Looper.prepare();
            looperPrepared = !looperPrepared;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // The first item's text: ClipData.toString() hides the text (it gives only its length)
        // since Android 13. Returns "" when the clipboard is empty.
        if (clip != null) {
            return clip.getItemAt(0).coerceToText(activity).toString();
        }
        return "";
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "information".
     */
    public static void copyToClipboard(String text) {
        if (!looperPrepared) {
            Looper.prepare();
            looperPrepared = !looperPrepared;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("information", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Has to run before applyAppLinksConfig or checkFbAppLinks if their special-pack early return
     * should see a flag saved in an earlier session; until then the field is false.
     */
    public static void loadSpecialPack() {
        specialPack = getPreferences().getBoolean("special_pack", false);
    }

    /**
     * The empty-key guard comes first because ConcurrentHashMap.get throws on a null key.
     */
    public static Object getRemoteConfigValue(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return remoteConfig.get(key);
    }

    public static boolean hasRemoteConfigKey(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        return remoteConfig.containsKey(key);
    }

    /**
     * Merges the section's entries over earlier ones; keys it lacks keep their old values. Event
     * 983041 is dispatched only when the section is present.
     */
    public static void applyRemoteConfig(JSONObject params) {
        try {
            JSONObject cfg = params.optJSONObject("remote_cfg");
            if (cfg != null) {
                Iterator<String> it = cfg.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    Object v = cfg.get(k);
                    remoteConfig.put(k, v);
                }
                EventDispatcher.getInstance().dispatch(983041, null);
            }
        } catch (Throwable throwable) {
            Logger2.error("SDK.tryRemoteConfig ERROR", throwable);
        }
    }

    /**
     * A positive "applinks_fb_active_sec" marks app links active. If checkFbAppLinks has already
     * saved "fb_pack_time" and no more than that many seconds have passed, the special pack is
     * granted. For example, with sec 3600 and a time saved 1000 s ago, diff 1000 ≤ 3600 grants it.
     * An unparseable saved time leaves t at 0 and skips the grant.
     */
    public static void applyAppLinksConfig(JSONObject params) {
        try {
            if (isSpecialPack()) {
                return;
            }
            if (params.has("applinks_fb_active_sec")) {
                int sec = params.getInt("applinks_fb_active_sec");
                if (sec > 0) {
                    fbAppLinksActive = true;
                    //检查时间
                    long t = 0L;
                    String str = getKvValue("fb_pack_time");
                    if (str != null && str.length() > 0) {
                        try {
                            t = Long.parseLong(str);
                        } catch (Exception ex) {
                            Logger2.debug("SDK.KVGet(fb_pack_time) error");
                        }
                    }
                    if (t > 0) {
                        long diff = getCurrentTimeSeconds() - t;
                        if (diff <= sec) {
                            setSpecialPack(true);
                            logEventWithValue("PACK_FB", 1);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.error("SDK.tryAppLinks ERROR", throwable);
        }
    }

    private static Map<String, Object> remoteConfig = new ConcurrentHashMap<>();


    /**
     * Adds the default product ids to the shared set before BillingManager is created with it and
     * the listener.
     */
    private static void initBilling() {
        billingListener = new BillingListener();
        for (String id : SdkConfig.getDefaultSet()) {
            billingProductIds.add(id);
        }
        billingManager = new BillingManager(activity, billingListener, billingProductIds);
    }

    /**
     * The string "null" counts as missing as well as a real null, and both return without
     * consuming.
     */
    public static void consumePurchase(String purchaseToken) {
        if (null == purchaseToken || purchaseToken.equals("null")) {
            return;
        }
        billingManager.consume(purchaseToken);
    }

    /**
     * Runs on the main thread; the result reaches the game through onRestoreFinished as
     * "event_restore_payment".
     */
    public static void restorePurchases() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                billingManager.restore(true);
            }
        });

    }

    /**
     * Turns billing callbacks into game events and purchase logging.
     */
    private static class BillingListener implements BillingManager.Listener {
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // The price comes from recordSubsPrice or recordInappPrice for this SKU and is
                    // logged to Facebook as a USD purchase.
                    float amount = prices.get(purchase.getSku());
                    Logger2.debug("onPurchaseSuccess: 记录支付到fb:" + amount);
                    facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(Locale.US));
                    sendPaymentEvent(purchase.getSku(), purchase.getPurchaseToken(), true);
                }
            }
        }

        @Override
        public void onBillingClientSetupFinished() {
            Logger2.debug("onBillingClientSetupFinished");
        }

        @Override
        public void onPurchaseCanceled() {
            Logger2.debug("onPurchaseCanceled");
            // Cancel and failure send the same event_payment with empty pid and token and success
            // false, so the game can't tell them apart.
            sendPaymentEvent("", "", false);
        }

        @Override
        public void onPurchaseFail(int result) {
            Logger2.debug("onPurchaseFail");
            sendPaymentEvent("", "", false);
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Logger2.debug("onConsumeFinished");
        }

        @Override
        public void onRestoreFinished(List<Purchase> purchases, int resultCode) {
            Map<String, Object> params = new HashMap<>();
            // A result code of 0 counts as success; any other code reports false.
            params.put("success", resultCode == 0);
            notifyGame("event_restore_payment", params);
        }
    }

    /**
     * Removes only the saved key. The in-memory specialPack keeps its value until loadSpecialPack
     * runs again.
     */
    public static void clearSpecialPack() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences p = getPreferences();
                SharedPreferences.Editor editor = p.edit();
                editor.remove("special_pack");
                editor.commit();
            }
        });
    }

    /**
     * Returns early when the flag doesn't change, so "event_special_pack" is sent once per real
     * change. The posted write reads specialPack when it runs, so a later change made before the
     * task runs is the value saved.
     */
    public static void setSpecialPack(boolean flag) {
        if (specialPack == flag) {
            return;
        }
        specialPack = flag;
        Map<String, Object> params = new HashMap<>();
        notifyGame("event_special_pack", params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences p = getPreferences();
                SharedPreferences.Editor editor = p.edit();
                editor.putBoolean("special_pack", specialPack);
                editor.commit();
            }
        });
    }

    /**
     * Sends only on a change, so repeated refreshes with the same result stay silent.
     */
    private static void sendInterstitialStateChange(boolean state) {
        if (interstitialPlaying != state) {
            interstitialPlaying = state;
            Map<String, Object> args = new HashMap<>();
            args.put("state", interstitialPlaying);
            notifyGame("INTERSTITIAL_STATE_CHANGE", args);
        }
    }

    private static void sendVideoStateChange(boolean state) {
        if (videoPlaying != state) {
            videoPlaying = state;
            Map<String, Object> args = new HashMap<>();
            args.put("state", videoPlaying);
            notifyGame("VIDEO_STATE_CHANGE", args);
        }
    }

    private static void sendInterstitialHasAdEvent(boolean state) {
        Map<String, Object> args = new HashMap<>();
        args.put("success", state);
        notifyGame("INTERSTITIAL_HAS_CB", args);
    }

    public static void sendInterstitialShowCb(boolean state) {
        Logger2.debug("[SDK] 执行插屏回调:" + state);
        Map<String, Object> args = new HashMap<>();
        args.put("success", state);
        notifyGame("INTERSTITIAL_SHOW_CB", args);
    }

    /**
     * Package-level entry point that forwards to the INTERSTITIAL_HAS_CB sender.
     */
    static void notifyInterstitialHasAdCb(boolean hasAd) {
        sendInterstitialHasAdEvent(hasAd);
    }

    /**
     * Package-level entry point that forwards to the VIDEO_HAS_CB sender.
     */
    static void notifyVideoHasAd(boolean hasAd) {
        sendVideoHasAdEvent(hasAd);
    }

    private static void sendVideoHasAdEvent(boolean state) {
        Map<String, Object> args = new HashMap<>();
        args.put("success", state);
        notifyGame("VIDEO_HAS_CB", args);
    }

    public static void sendVideoShowCb(boolean state) {
        Logger2.debug("[SDK] 执行视频播放回调:" + state);
        Map<String, Object> args = new HashMap<>();
        args.put("success", state);
        notifyGame("VIDEO_SHOW_CB", args);
    }

    private static void sendPaymentEvent(String pid, String token, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("success", success);
        params.put("token", token);
        notifyGame("event_payment", params);
    }

    /**
     * Saves the time a deferred link arrived, so a later applyAppLinksConfig can check it against
     * its window. If the config already marked app links active, the pack is granted at once.
     * Either order of the two calls ends with the same grant.
     */
    public static void checkFbAppLinks() {
        if (isSpecialPack()) {
            return;
        }
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    Logger2.debug(appLinkData.getTargetUri().getPath());
                    setKvValue("fb_pack_time", "" + getCurrentTimeSeconds());

                    if (isFbAppLinksActive()) {
                        setSpecialPack(true);
                        logEventWithValue("PACK_FB", 1);
                    }
                    logEventWithValue("LINKS_FB", 1);
                }
            }

        });

    }

    public static void openAppStore() {
        openStore(activity.getPackageName());
    }

    /**
     * The market: URI is tried first; when no app can handle it, the same details page opens as a
     * web URL.
     */
    public static void openStore(final String appPackageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    public static boolean isNetworkAvaiable() {
        return NetworkUtil.isAvailable();
    }

    private static void runOnGlThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    /**
     * Params are serialised as JSON, and name is placed between double quotes without escaping, so
     * it must not contain quotes. For example, ("VIDEO_SHOW_CB", {success=true}) evaluates cc &&
     * cc.game && cc.game.emit("VIDEO_SHOW_CB",{"success":true}). The leading cc checks make the
     * script do nothing before the game object exists.
     */
    public static void notifyGame(final String name, final Map<String, Object> params) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String callback = "cc && cc.game && cc.game.emit(\"" + name + "\",";
                    StringBuilder builder = new StringBuilder(callback);
                    JSONObject obj = new JSONObject(params);
                    builder.append(obj.toString());
                    builder.append(")");
                    Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
                    Logger2.debug("notifyGame:" + builder.toString());
                } catch (Exception e) {
                    Logger2.error("notifyGame excption:", e);
                }
            }
        });
    }

    /**
     * Creates a new KeyValueStore for each read and each write, both on the activity context.
     */
    public static String getKvValue(String key) {
        KeyValueStore store = new KeyValueStore(activity);
        return store.getValue(key);
    }

    public static void setKvValue(String key, String value) {
        KeyValueStore store = new KeyValueStore(activity);
        store.putValue(key, value);
    }

    /**
     * Passes the string to FirebaseAbTest.updateFromJson.
     */
    public static void setAdUnit(String id) {
        FirebaseAbTest.getInstance().updateFromJson(id);
    }

    public static String getAbTestConfig() {
        return FirebaseAbTest.getInstance().getAllValuesJson();
    }

    public static String getAbTestValue(String key) {
        return FirebaseAbTest.getInstance().getString(key);
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersionName() {
        String appVersionCode = null;  // App版本号
        try {
            PackageInfo pi = activity.getPackageManager().
                    getPackageInfo(activity.getPackageName(), 0);
            appVersionCode = pi.versionName;// 获取App版本号
        } catch (Exception e) {
            Logger2.error("getAppVersionName err", e);
        }
        return appVersionCode;
    }

    /**
     * Returns "0" when the package lookup fails, since the int default is turned into a string.
     */
    public static String getAppVersionCode() {
        int appVersionCode = 0;  // App版本号
        try {
            PackageInfo pi = activity.getPackageManager().
                    getPackageInfo(activity.getPackageName(), 0);
            appVersionCode = pi.versionCode;
        } catch (Exception e) {
            Logger2.error("getAppVersionCode err", e);
        }
        return appVersionCode + "";
    }

    /**
     * Opens a chooser titled "Choice" for a send intent with the given MIME type and text, on the
     * main thread.
     */
    public static void shareText(final String type, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(type);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(sendIntent, "Choice"));
            }
        });
    }

    // Resolves a drawable resource id by its field name; 0 when not found.
    public static int getDrawableId(String name) {
        Class drawable = R.drawable.class;
        try {
            // getInt on a static field ignores its argument.
            Field field = drawable.getField(name);
            return field.getInt(drawable);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks only the newest overlay that showOverlayImage made.
     */
    public static boolean isSplashShowing() {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }
}
