package app.tracker;

import static app.TestSupport.idle;
import static app.TestSupport.launch;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.sdk.AdSdk;

/**
 * A unity.tracker remote config, handed with the url as the game does, that holds the one-time
 * /game/login back until it is met. The device is in Germany; each video pays 0.002 (eCPM 2.0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class UnityTrackerConditionTest extends TrackerServerTest {
    @Test
    public void loginWaitsForTheConditionsHandedWithTheUrlAndALaterInitStillWorks() throws Exception {
        launch();
        AdSdk.initWithParams(new JSONObject().put("unity_tracker_url", server.getUrlTemplate())
                .put("remote_cfg", new JSONObject("{\"unity.tracker\":{\"event\":\"x\",\"launch\":5}}")).toString());
        idle();
        waitFor("/game/active", () -> server.getActiveIds().size() == 1, 10_000);

        video();                                           // no event x yet
        settle();
        assertTrue(server.getLoginIds().isEmpty());
        AdSdk.logEventWithValue("x", 1);                   // event x, but launch 1 < 5
        settle();
        assertTrue(server.getLoginIds().isEmpty());

        AdSdk.initWithParams("{\"remote_cfg\":{\"unity.tracker\":{\"event\":\"x\",\"video\":2,\"avgecpm\":{\"DE\":2.5}}}}");
        settle();
        assertTrue(server.getLoginIds().isEmpty());        // one video of two
        video();
        settle();
        assertTrue(server.getLoginIds().isEmpty());        // average eCPM 2.0 < 2.5
        AdSdk.initWithParams("{\"remote_cfg\":{\"unity.tracker\":{\"event\":\"x\",\"video\":2,\"avgecpm\":{\"DE\":1.5}}}}");
        String id = server.getActiveIds().get(0);
        waitFor("the stored activation", () -> ("id=" + id).equals(AdSdk.getKvValue("KEY_UNITY_TRACKER_ACTIVED")), 10_000);
        assertEquals(1, server.getLoginIds().size());
        assertFalse(AdSdk.isSpecialPack());  // answered 0
    }

    /** A video that pays 0.002 is shown and closed. */
    private static void video() {
        EventDispatcher.getInstance().dispatch(9, new EventMessage("max", "net", "video", 0.002f));
        EventDispatcher.getInstance().dispatch(1, null);
        EventDispatcher.getInstance().dispatch(3, null);
    }

    /** Gives a request that was wrongly started time to reach the server. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
    }
}
