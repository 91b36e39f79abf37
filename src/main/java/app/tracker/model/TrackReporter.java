/*
 * Batches analytics events, encrypts them with XXTEA under the secret key and posts them as JSON
 * to a tracking server from a single scheduler thread. Events enter pendingEvents through
 * recordEvent or ad revenue dispatcher messages. On each tick, drainEvents packs them into batches
 * of up to 20 once a login token exists, and flushBatches posts the batch queue in order. A login
 * batch goes first to obtain the token and a server time offset, and the server's -2 code clears
 * the token and queues a new login ahead of the rejected batch. Uploading starts only once a
 * device ID is known.
 */
package app.tracker.model;

import android.app.Activity;
import android.text.TextUtils;

import base.util.json.JsonEncoder;

import app.crypto.Xxtea;
import app.sdk.AdSdk;
import app.sdk.DeviceUtil;
import app.sdk.Logger2;
import app.sdk.ResultCallback;
import app.ads.core.EventDispatcher;
import app.ads.core.EventListener;
import app.ads.core.EventMessage;
import app.tracker.UnityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackReporter implements EventListener {
    private static final OkHttpClient client = new OkHttpClient();
    private static TrackReporter instance = null;

    /**
     * Events not yet batched, shared between caller threads and the scheduler; addPendingEvent
     * caps it at 1000 although the deque could hold 2000.
     */
    private final BlockingDeque<TrackEvent> pendingEvents = new LinkedBlockingDeque<TrackEvent>(2000);
    private final String appKey;
    private final String serverUrl;
    private final String secretKey;
    private final String appVersion;
    /**
     * Empty until a login reply supplies one; while empty, drainEvents holds events back.
     */
    private volatile String token = "";
    private volatile String deviceId;
    /**
     * Message number stamped on each send attempt; it advances only when a reply removes the
     * batch, so a resent batch keeps its number.
     */
    private volatile int sequence = 1;
    /**
     * Server time minus local time in milliseconds, learned from the login reply and added to each
     * event's time when it is batched.
     */
    private volatile long timeOffset = 0L;

    /**
     * Batches awaiting upload, in send order; flushBatches removes them only from the front.
     */
    private final BlockingDeque<TrackBatch> pendingBatches = new LinkedBlockingDeque<TrackBatch>(2000);

    /**
     * One thread runs every tick, so drainEvents and flushBatches never overlap each other.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Turns an ad revenue message into an e_ads_revenue event whose value equals the revenue.
     */
    private void trackAdRevenue(String type, String networkName, String networkPlacement, float revenue) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("network", networkName);
        params.put("networkPlacement", networkPlacement);
        params.put("revenue", revenue);
        queueEvent("e_ads_revenue", revenue, params);
    }

    /**
     * Registers for dispatcher message 9 at once, but uploads begin only in start, after a device
     * ID is known.
     */
    private TrackReporter(Activity activity, String appKey, String serverUrl, String secretKey) {
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.secretKey = secretKey;
        appVersion = AdSdk.getAppVersionName();
        EventDispatcher.getInstance().registerAll(new int[]{
                9,
        }, this);
        // A stored device ID lets start run at once; otherwise the advertising ID lookup finishes
        // first and calls start from its callback.
        deviceId = AdSdk.getKvValue("KEY_GTRACKER_DEVICEID");
        if (TextUtils.isEmpty(deviceId)) {
            UnityTracker.fetchGoogleAdId(activity.getApplication(), new ResultCallback<String>() {
                @Override
                public void accept(String s) {
                    // An empty advertising ID falls back to DeviceUtil's unique ID, and the result
                    // is stored so later launches reuse it.
                    if (TextUtils.isEmpty(s)) {
                        s = DeviceUtil.getUniqueId(activity);
                    }

                    AdSdk.setKvValue("KEY_GTRACKER_DEVICEID", s);
                    deviceId = s;
                    start();
                }
            });
        } else {
            start();
        }

    }

    private void start() {
        enqueueLogin();
        // First tick after 2 seconds, then every 10; a tick that runs long delays the next one
        // instead of running alongside it.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 2, 10, TimeUnit.SECONDS);
    }

    /**
     * Puts the login batch at the front so it goes out before any queued event batch. The login
     * event is never drained, so its time stays local.
     */
    private void enqueueLogin() {
        final TrackBatch batch = createBatch();
        batch.addEvent(createEvent("e_login", 1, null));
        pendingBatches.addFirst(batch);
    }

    /**
     * Packs pending events into batches of at most maxBatchEvents; for example 45 events make
     * batches of 20, 20 and 5, each appended after any batches already queued.
     */
    private void drainEvents() {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (pendingEvents.size() > 0) {

            final int maxBatchEvents = 20;
            TrackBatch batch = createBatch();
            // Drains only while the batch queue has more than two free places, so the last batch
            // and a login always fit; the other events wait in pendingEvents.
            while (pendingEvents.size() > 0 && pendingBatches.remainingCapacity() > 2) {
                if (batch.getEvents().getEvents().size() >= maxBatchEvents) {
                    pendingBatches.addLast(batch);
                    batch = createBatch();
                }

                TrackEvent event = pendingEvents.removeFirst();
                // Example: with an offset of 500, an event created at local time 1,000,100 is sent
                // as 1,000,600.
                event.setCreated(event.getCreated() + timeOffset);
                batch.addEvent(event);
            }
            if (batch.getEvents().getEvents().size() > 0) {
                pendingBatches.addLast(batch);
            }
        }
    }

    /**
     * Sends queued batches one at a time, blocking, until the queue is empty or three attempts in
     * this tick have failed; what remains waits for the next tick.
     */
    private void flushBatches() {
        int maxRetries = 3;
        while (pendingBatches.size() > 0) {
            if (maxRetries <= 0) {
                return;
            }

            // Peeked, not removed, so a failed send leaves the batch in place to be retried.
            final TrackBatch batch = pendingBatches.getFirst();
            // Token and message number are refreshed on each attempt, so a batch built before
            // login carries the token current at send time.
            batch.setToken(token);
            batch.setMsgNo(sequence);

            final Map<String, Object> data = buildPayload(batch);
            final String json = new JsonEncoder().encode(data);
            // The JSON is encrypted with the secret key before posting, and the reply body is
            // decrypted with the same key before parsing.
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), encrypt(json.getBytes()));
            final Request request = new Request.Builder().url(serverUrl).post(requestBody).build();
            // A new client with 60-second connect and read timeouts is built for every attempt.
            OkHttpClient cli = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
            try {
                final Response response = cli.newCall(request).execute();
                final byte[] decrypted = decrypt(response.body().bytes());
                final String rawJson = new String(decrypted);
                JSONObject obj = new JSONObject(rawJson);
                // A reply without a code reads as -99999, which counts as a failure below.
                final int code = obj.optInt("code", -99999);

                // -2: the token is no longer valid, log in again before this batch
                if (code == -2) {
                    token = "";
                    // The batch stays queued and is resent after the new login; a rejected login
                    // is itself resent, so no second one is queued. Either way it uses up a retry.
                    maxRetries--;
                    if (!"e_login".equals(batch.getEvents().getEvents().get(0).getName())) {
                        enqueueLogin();
                    }
                } else {
                    // Any code other than -2 removes the batch for good, even an error code; only
                    // code 0 leaves the retry budget untouched.
                    pendingBatches.removeFirst();
                    this.sequence++;

                    if (code == 0) {
                        final JSONArray dataList = obj.optJSONArray("data");
                        // Only a login-type entry is used; it may update the clock offset and the
                        // token, and a missing or empty token keeps the current one.
                        if (null != dataList && dataList.length() > 0) {
                            for (int i = 0; i < dataList.length(); i++) {
                                final JSONObject dataObj = dataList.optJSONObject(i);
                                if (null != dataObj) {
                                    final String type = dataObj.optString("type", null);
                                    if ("login".equals(type)) {
                                        final long serverTime = dataObj.optLong("serverTime", -1);
                                        if (serverTime > 0) {
                                            // Example: server time 1,000,500 against local time
                                            // 1,000,000 gives an offset of 500.
                                            timeOffset = serverTime - System.currentTimeMillis();
                                        }
                                        final String newToken = dataObj.optString("token", null);
                                        if (!TextUtils.isEmpty(newToken)) {
                                            token = newToken;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        maxRetries--;
                    }
                }
            } catch (IOException e) {
                Logger2.error("GTracker.sendRequestToServer io err", e);
                maxRetries--;
            } catch (JSONException e) {
                Logger2.error("GTracker.sendRequestToServer json err", e);
                maxRetries--;
            } catch (Throwable t) {
                Logger2.error("GTracker.sendRequestToServer err", t);
                maxRetries--;
            }
        }
    }

    private void tick() {
        drainEvents();
        flushBatches();
    }

    /**
     * Does nothing before a successful init, so earlier events are dropped rather than buffered.
     */
    public static void recordEvent(String eventName, double value, Map<String, Object> data) {
        if (null != instance) {
            instance.queueEvent(eventName, value, data);
        }
    }

    /**
     * Creates the single instance only when all three settings are non-empty; later calls are
     * ignored, even with other arguments.
     */
    public static void init(Activity activity, String appKey, String serverUrl, String secretKey) {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(secretKey)) {
            if (null == instance) {
                instance = new TrackReporter(activity, appKey, serverUrl, secretKey);
            }
        }
    }

    private byte[] decrypt(byte[] data) {
        return Xxtea.decrypt(data, secretKey);
    }

    private void queueEvent(final String eventName, final double eventValue, Map<String, Object> data) {
        addPendingEvent(createEvent(eventName, eventValue, data));
    }

    @Override
    public void onEvent(int messageType, Object messageBody) {
        // Only message type 9 carrying an EventMessage is handled; anything else is ignored.
        if (messageType == 9 && (messageBody instanceof EventMessage)) {
            final EventMessage msg = (EventMessage)messageBody;
            trackAdRevenue(msg.getAdSource(), msg.getNetwork(), msg.getPlacement(), msg.getRevenue());
        }
    }

    /**
     * Events arriving while 1000 are waiting are dropped silently, which keeps the queue bounded
     * while the token is missing or uploads fail.
     */
    private void addPendingEvent(TrackEvent event) {
        if (pendingEvents.size() < 1000) {
            pendingEvents.addLast(event);
        }
    }

    private TrackEvent createEvent(String name, double val, Map<String, Object> data) {
        TrackEvent event = new TrackEvent();
        event.setName(name);
        event.setValue(val);
        event.setParams(data);
        event.setCreated(System.currentTimeMillis());
        return event;
    }

    /**
     * Copies the current device ID, app settings and token; flushBatches sets the token and
     * message number again before sending.
     */
    private TrackBatch createBatch() {
        TrackBatch batch = new TrackBatch();
        batch.setDeviceId(this.deviceId);
        batch.setAppKey(appKey);
        batch.setAppVersion(appVersion);
        batch.setVersion("0.0.1");
        batch.setToken(token);
        return batch;
    }

    private byte[] encrypt(byte[] data) {
        return Xxtea.encrypt(data, this.secretKey);
    }

    /**
     * Builds the request body: the batch header fields at the top level and the events under
     * data.events, each as name, val, params and created.
     */
    private Map<String, Object> buildPayload(TrackBatch batch) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appKey", batch.getAppKey());
        map.put("deviceId", batch.getDeviceId());
        map.put("version", batch.getVersion());
        map.put("appVersion", batch.getAppVersion());
        map.put("token", batch.getToken());
        map.put("msgNo", batch.getMsgNo());
        final Map<String, Object> dataMap = new HashMap<String, Object>();
        map.put("data", dataMap);
        final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        dataMap.put("events", events);

        for (int i = 0; i < batch.getEvents().getEvents().size(); i++) {
            final TrackEvent event = batch.getEvents().getEvents().get(i);
            final Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("name", event.getName());
            eventMap.put("val", event.getValue());
            eventMap.put("params", event.getParams());
            eventMap.put("created", event.getCreated());
            events.add(eventMap);
        }

        return map;
    }
}
