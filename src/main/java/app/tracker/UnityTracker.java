/*
 * Sends tracking GET requests built from a URL template and the device's Google advertising ID:
 * one after each init when an ID is found, and an active request at most once per process once
 * remote-configured conditions hold. init stores the shared static state and starts the first
 * request. Unless an earlier active request succeeded and was recorded in key-value storage, init
 * also subscribes to dispatcher events that feed evaluateTrigger. evaluateTrigger compares
 * counters from AdSdk's event tracker with thresholds in the "unity.tracker" remote config, and
 * sendTrackOnce fetches the ID on a background task before requestTrack enqueues the call with
 * retries. A response body of "1" sets the special pack flag in AdSdk.
 */
package app.tracker;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.ResultCallback;
import app.ads.core.EventDispatcher;
import app.ads.core.EventListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UnityTracker {
    /**
     * Shared OkHttp client; requestTrack enqueues every attempt on it, so its callbacks run on
     * OkHttp's threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Last ID delivered by fetchGoogleAdId, or null; it is put into the URL template and into the
     * stored activation value.
     */
    private static String advertisingId = null;
    /**
     * Template set by init; each "{0}" is replaced by the advertising ID, or by the text "null"
     * when none is known.
     */
    private static String trackUrl;

    private static Application application;

    /**
     * Set before the active request goes out and never reset, so a failed or skipped request is
     * not repeated by later triggers in this process.
     */
    private static boolean trackingSent = false;

    /**
     * Send conditions taken from the "unity.tracker" remote config value when it is a JSON object.
     */
    private static volatile JSONObject remoteConfig = null;

    /**
     * Optional conversion event name from the config's "event" key; when set, sending waits until
     * the tracker has recorded that event.
     */
    private static volatile String eventName = null;

    /**
     * Package-level entry point; exceptions from the check are logged, not thrown.
     */
    static void checkTrigger() {
        safeCheckTrigger();
    }
    /**
     * Returns at the first unmet condition and sends only when every configured threshold is
     * reached, so the conditions combine with AND. For example, with {"launch":3,"video":2}, 2
     * launches stop at the launch check, while 3 launches and 2 video ads go on to send.
     */
    private static void evaluateTrigger() {
        if (trackingSent) {
            return;
        }

        // No config yet means no limits, so a trigger that arrives before the remote config sends
        // at once.
        if (null == remoteConfig) {
            sendTrackOnce();
            return;
        }

        if (!TextUtils.isEmpty(eventName) && !AdSdk.getEventTracker().hasConversionEvent(eventName)) {
            return;
        }

        final JSONObject condition = remoteConfig;
        if (condition.has("launch")) {
            if (AdSdk.getEventTracker().getLaunchTimes() < condition.optInt("launch", 0)) {
                return;
            }
        }

        if (condition.has("video")) {
            if (AdSdk.getEventTracker().getVideoAdCount() < condition.optInt("video", 0)) {
                return;
            }
        }

        if (condition.has("full")) {
            if (AdSdk.getEventTracker().getFullAdCount() < condition.optInt("full", 0)) {
                return;
            }
        }

        if (condition.has("ads")) {
            if (AdSdk.getEventTracker().getTotalAdCount() < condition.optInt("ads", 0)) {
                return;
            }
        }

        // These three conditions are keyed by country code. A country with no entry in a map does
        // not block sending, but a null country code or a value that is not a JSON object does.
        if (condition.has("ecpm") || condition.has("revenue") || condition.has("avgecpm")) {
            String adsRevenueGroup = AdSdk.getEventTracker().getCountryCode();
            if (adsRevenueGroup == null) {
                return;
            }

            // Both spellings are tried because the map keys may use either case; the upper-case
            // entry wins when both exist.
            final String upperCase = adsRevenueGroup.toUpperCase();
            final String lowerCase = adsRevenueGroup.toLowerCase();
            if (condition.has("ecpm")) {
                final JSONObject ecpm =  condition.optJSONObject("ecpm");
                if (null == ecpm) {
                    return;
                }

                if (ecpm.has(upperCase) || ecpm.has(lowerCase)) {
                    double limitEcpm = Double.MAX_VALUE;
                    if (ecpm.has(upperCase)) {
                        limitEcpm = ecpm.optDouble(upperCase);
                    } else if (ecpm.has(lowerCase)) {
                        limitEcpm = ecpm.optDouble(lowerCase);
                    }

                    // Example: country "us" and ecpm {"US":0.5} give a limit of 0.5, so a max eCPM
                    // of 0.4 returns here and 0.6 goes on. optDouble yields NaN for a non-numeric
                    // entry, and any comparison with NaN is false, so such an entry never blocks.
                    if (AdSdk.getEventTracker().getMaxEcpm() < limitEcpm) {
                        return;
                    }
                }
            }

            if (condition.has("revenue")) {
                final JSONObject revenue =  condition.optJSONObject("revenue");
                if (null == revenue) {
                    return;
                }

                if (revenue.has(upperCase) || revenue.has(lowerCase)) {
                    double limitRevenue = Double.MAX_VALUE;
                    if (revenue.has(upperCase)) {
                        limitRevenue = revenue.optDouble(upperCase);
                    } else if (revenue.has(lowerCase)) {
                        limitRevenue = revenue.optDouble(lowerCase);
                    }

                    if (AdSdk.getEventTracker().getRevenue() < limitRevenue) {
                        return;
                    }
                }
            }

            if (condition.has("avgecpm")) {
                final JSONObject avgecpm =  condition.optJSONObject("avgecpm");
                if (null == avgecpm) {
                    return;
                }

                if (avgecpm.has(upperCase) || avgecpm.has(lowerCase)) {
                    double limitAvgEcpm = Double.MAX_VALUE;
                    if (avgecpm.has(upperCase)) {
                        limitAvgEcpm = avgecpm.optDouble(upperCase);
                    } else if (avgecpm.has(lowerCase)) {
                        limitAvgEcpm = avgecpm.optDouble(lowerCase);
                    }

                    if (AdSdk.getEventTracker().getAverageEcpm() < limitAvgEcpm) {
                        return;
                    }
                }
            }
        }

        sendTrackOnce();
    }

    /**
     * Wraps evaluateTrigger so that any error raised during the check is logged and never reaches
     * the dispatcher or other callers.
     */
    private static void safeCheckTrigger() {

        try {
            evaluateTrigger();
        } catch (Throwable e) {
            Logger2.error("checkSendTrackNew error", e);
        }
    }

    /**
     * Fills the template as getActiveUrl does, then rewrites the path "/game/login" to
     * "/game/active"; a template without that path is left otherwise unchanged.
     */
    public static String getLoginUrl() {
        return trackUrl.replace("{0}", null == advertisingId ? "null" : advertisingId).replace("/game/login","/game/active");
    }

    /**
     * Only fills in the ID; the rest of the template is used as given.
     */
    public static String getActiveUrl() {
        return trackUrl.replace("{0}", null == advertisingId ? "null" : advertisingId);
    }

    /**
     * Runs on each init; the request result is ignored, and a missing ID is only reported as a
     * GAID_NULL event.
     */
    private static void fetchAdvertisingId() {
        fetchGoogleAdId(application, new ResultCallback<String>() {
            @Override
            public void accept(String id) {
                advertisingId = id;
                if (null != id) {
                    requestTrack(getLoginUrl(), 3, new ResultCallback<String>() {
                        @Override
                        public void accept(String result) {

                        }
                    });
                } else {
                    AdSdk.logEventWithValue("GAID_NULL", 1f);
                }
            }
        });
    }

    /**
     * The flag is set before the asynchronous ID lookup, so later triggers cannot start a second
     * send. The stored value is written only after a successful response, and it makes init skip
     * event registration on later launches.
     */
    private static void sendTrackOnce() {
        if (!trackingSent) {
            trackingSent = true;
            fetchGoogleAdId(application, new ResultCallback<String>() {
                @Override
                public void accept(String id) {
                    advertisingId = id;
                    if (null != id) {
                        requestTrack(getActiveUrl(), 3, new ResultCallback<String>() {
                            @Override
                            public void accept(String result) {
                                AdSdk.setKvValue("KEY_UNITY_TRACKER_ACTIVED", "id=" + advertisingId);
                            }
                        });
                    } else {
                        AdSdk.logEventWithValue("GAID_NULL", 1f);
                    }
                }
            });
        }
    }

    /**
     * Must run before any other method here, since the URL builders and the ID lookup rely on
     * trackUrl and application.
     */
    public static void init(Application app, String url) {
        application = app;
        trackUrl = url;
        fetchAdvertisingId();
        // An empty stored value means no active request has succeeded yet; otherwise the listener
        // is never registered and no active request is made.
        if (TextUtils.isEmpty(AdSdk.getKvValue("KEY_UNITY_TRACKER_ACTIVED"))) {
            EventDispatcher.getInstance().registerAll(new int[]{
                    983041,
                    983042,
                    3,
                    6,
            }, new EventListener() {
                @Override
                public void onEvent(int type, Object obj) {
                    switch (type) {
                        case 3:
                        case 6:
                            // Both event types only re-evaluate the current conditions.
                            safeCheckTrigger();
                            break;
                        case 983041:
                            // remote config is available: read the send conditions
                            if (AdSdk.hasRemoteConfigKey("unity.tracker")) {
                                Object conf = AdSdk.getRemoteConfigValue("unity.tracker");
                                if (conf instanceof JSONObject) {
                                    remoteConfig = (JSONObject)conf;
                                    if (remoteConfig.has("event")) {
                                        eventName = remoteConfig.optString("event", null);
                                    }
                                }
                            }
                            safeCheckTrigger();
                            break;
                        case 983042:

                            // Without a configured event name there is nothing to match, so these
                            // events are ignored.
                            if (TextUtils.isEmpty(eventName)) {
                                return;
                            }

                            if (obj instanceof String) {
                                final String eventType = (String)obj;
                                if (!TextUtils.isEmpty(eventType) && eventType.equals(eventName)) {
                                    // Records the matching conversion so the event check in
                                    // evaluateTrigger passes, then re-evaluates.
                                    AdSdk.getEventTracker().addConversionEvent(eventName);
                                    safeCheckTrigger();
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Looks the ID up on an AsyncTask because the Play Services call blocks. Failures are logged
     * and turn into a null ID, which is still passed to the callback.
     */
    public static void fetchGoogleAdId(Application application, final ResultCallback<String> callback) {
        final Application app = application;
        Logger2.debug("getGoogleAdvertisingId");
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger2.error("GooglePlayServicesNotAvailableException", e);
                } catch (GooglePlayServicesRepairableException e) {
                    Logger2.error("GooglePlayServicesRepairableException", e);
                } catch (Exception e) {
                    Logger2.error("getGoogleAdvertisingId Exception", e);
                }
                String advId = null;
                try {
                    advId = idInfo != null ? idInfo.getId() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advId;
            }

            // Runs on the main thread, so callbacks given here update the static fields from that
            // thread.
            protected void onPostExecute(String id) {
                Logger2.debug("getGoogleAdvertisingId onPostExecute: " + id);
                callback.accept(id);
            }
        }.execute();
    }


    /**
     * Makes up to retries + 1 attempts: with 3 it tries at 3, 2, 1 and 0 and stops at -1. A
     * network failure or a non-success status retries at once, with no delay.
     */
    public static void requestTrack(final String url, final int retries, final ResultCallback<String> callback) {
        if( retries < 0 ){
            return;
        }
        Logger2.debug("UnityTracker request: " + url);

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.error("UnityTracker  fail", e);
                requestTrack(url, retries - 1, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        Logger2.error("UnityTracker  response isFail");
                        requestTrack(url, retries - 1, callback);
                        return;
                    }

                    // Reached only for a successful status; the callback is given this raw body.
                    String json = response.body().string();

                    Logger2.debug("UnityTracker success, result = " + json);
                    // A body of exactly "1", ignoring surrounding whitespace, turns on the special
                    // pack flag and logs PACK_UNITY_S.
                    if (null != json && json.trim().equals("1")) {
                        AdSdk.setSpecialPack(true);
                        AdSdk.logEventWithValue("PACK_UNITY_S", 1f);
                    }
                    if (null != callback)
                        callback.accept(json);

                } catch (Throwable e) {
                    // A failure here, including one thrown by the callback, is logged and not
                    // retried.
                    Logger2.error("requestTrackServer exception:", e);
                }
            }

        });
    }
}
