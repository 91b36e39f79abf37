/*
 * Runs one long session of the GTracker reporter against a local GTrackerServer whose clock runs
 * an hour ahead. Login must store the advertising id as the device id. Twenty-two logged events
 * and one ad revenue event must arrive in batches of at most 20, stamped in server time. A
 * forgotten token must cost one rejection and a fresh login, and refused logins must be retried
 * until the server accepts one. Every step waits for the reporter's ticks, so the steps depend on
 * the order of the earlier ones.
 */
package app.tracker.model;

import static app.TestSupport.idle;
import static app.TestSupport.launch;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.sdk.AdSdk;
import server.GTrackerServer;

/** One round trip: TrackReporter is a process-wide singleton that ticks every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class TrackReporterTest {
    /**
     * The offset the server clock runs ahead. Every event's created time must be shifted by
     * exactly this much.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * The same key is passed as encryptKey at init, so client and server share it.
     */
    private final GTrackerServer server = new GTrackerServer("0123456789abcdef-extra");

    @After
    public void stop() {
        // Stopping here runs even when an assertion fails, so the server does not outlive its
        // test.
        server.stop();
    }

    @Test
    public void logsInSendsBatchesOfTwentyInServerTimeLogsInAgainAfterMinusTwoAndResendsARefusedLogin() throws Exception {
        server.start(0);
        server.setClockOffset(HOUR);
        launch();
        AdSdk.initWithParams(new JSONObject().put("GTracker", new JSONObject()
                .put("appKey", "app1").put("server", server.getUrl())
                .put("encryptKey", "0123456789abcdef-extra")).toString());
        idle();

        // The times before and after the logging bracket the events. For example, before =
        // 1,000,000 gives a lowest accepted created time of 1,000,000 + 3,600,000 - 2,000 =
        // 4,598,000 ms.
        long before = System.currentTimeMillis();
        // The 22 events plus the revenue event make 23, more than one batch of 20, so a full batch
        // of 20 is expected.
        for (int i = 0; i < 22; i++) {
            AdSdk.logEventWithValue("level_" + i, 5);
        }
        // Event 9 with this message is expected to arrive as e_ads_revenue, with network admob and
        // networkPlacement unit-1.
        EventDispatcher.getInstance().dispatch(9, new EventMessage("video", "admob", "unit-1", 0.002f));
        long after = System.currentTimeMillis();

        waitFor("the login", () -> server.getLoginCount() == 1, 10_000);
        String device = AdSdk.getKvValue("KEY_GTRACKER_DEVICEID");
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId(), device);
        waitFor("the events", () -> names(server.getEvents(device)).contains("e_ads_revenue"), 15_000);

        List<JSONObject> got = server.getEvents(device);
        List<String> names = names(got);
        for (int i = 0; i < 22; i++) {
            assertTrue(names.contains("level_" + i));
        }
        for (JSONObject e : got) {
            long created = e.getLong("created");
            assertTrue("created " + created, created >= before + HOUR - 2000 && created <= after + HOUR + 2000);
        }
        JSONObject revenue = got.get(names.indexOf("e_ads_revenue"));
        assertEquals("admob", revenue.getJSONObject("params").getString("network"));
        assertEquals("unit-1", revenue.getJSONObject("params").getString("networkPlacement"));
        // The value 5 given to logEventWithValue is expected to arrive as val 1.0.
        assertEquals(1.0, got.get(names.indexOf("level_0")).getDouble("val"), 0);
        assertTrue(server.getBatchSizes().contains(20));
        assertTrue(server.getBatchSizes().stream().allMatch(n -> n <= 20));

        // With its tokens dropped, the server refuses the next batch once. The client must then
        // log in again and resend: 1 rejection, 2 logins.
        server.forgetTokens();
        AdSdk.logEventWithValue("after_forget", 1);
        waitFor("the resent batch", () -> names(server.getEvents(device)).contains("after_forget"), 15_000);
        assertEquals(1, server.getRejectedCount());
        assertEquals(2, server.getLoginCount());

        // A refused login is resent, not queued again: three -2 answers a tick (the batch and
        // the login twice), then the next tick logs in and sends the batch.
        server.refuseLogins(true);
        server.forgetTokens();
        AdSdk.logEventWithValue("while_refused", 1);
        waitFor("the refusals", () -> server.getRejectedCount() >= 4, 15_000);
        // The wait ends as soon as the count reaches 4. Sleeping and then checking for exactly 4
        // (1 earlier + 3 this tick) shows no further refusals came in that time.
        Thread.sleep(2_000);
        assertEquals(4, server.getRejectedCount());
        server.refuseLogins(false);
        waitFor("the batch after the refusals", () -> names(server.getEvents(device)).contains("while_refused"), 15_000);
        // The three logins are the first, the one after the forgotten token, and the one accepted
        // once refusals stop.
        assertEquals(3, server.getLoginCount());
    }

    /**
     * optString gives an empty name rather than throwing, so positions in this list match the
     * events list one to one.
     */
    private static List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) {
            names.add(e.optString("name"));
        }
        return names;
    }
}
