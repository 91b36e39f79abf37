/*
 * Stores an activation under KEY_UNITY_TRACKER_ACTIVED before init. It then checks that the
 * tracker still sends /game/active to the local server but sends no login after event 6.
 */
package app.tracker;

import static app.TestSupport.idle;
import static app.TestSupport.idleFor;
import static app.TestSupport.launch;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;

/** A start after the activation was stored: the active request still goes, the login does not. */
@RunWith(RobolectricTestRunner.class)
public class UnityTrackerStoredTest extends TrackerServerTest {
    @Test
    public void storedActivationIsNotSentAgain() throws Exception {
        launch();
        AdSdk.setKvValue("KEY_UNITY_TRACKER_ACTIVED", "id=earlier");
        AdSdk.initWithParams(new JSONObject().put("unity_tracker_url", server.getUrlTemplate()).toString());
        idle();
        waitFor("/game/active", () -> !server.getActiveIds().isEmpty(), 10_000);

        EventDispatcher.getInstance().dispatch(6, null);
        // Advances the looper clock and real time together, 2 s each in steps of 500 ms, so that a
        // login request on either would have time to reach the server.
        for (int i = 0; i < 4; i++) {
            idleFor(500);
            Thread.sleep(500);
        }
        assertTrue(server.getLoginIds().isEmpty());
    }
}
