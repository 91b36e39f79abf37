/*
 * Checks the Unity tracker against a test server. Once the device's advertising id is on the
 * server's campaign list and the SDK starts with the server's URL template, the id must reach the
 * active endpoint and the game must get event_special_pack, with no login yet. Dispatching event 6
 * must then store the activation and produce exactly one login for that id.
 */
package app.tracker;

import static app.TestSupport.gameGot;
import static app.TestSupport.idle;
import static app.TestSupport.launch;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;

/** No unity.tracker remote config; the device is on the server's campaign list. */
@RunWith(RobolectricTestRunner.class)
public class UnityTrackerTest extends TrackerServerTest {
    @Test
    public void startSendsActiveFirstCloseSendsLoginAndOneAnswerSetsSpecialPack() throws Exception {
        launch();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // The id is added before init, because the active call that init starts is where the
        // server checks the list.
        server.addCampaignId(id);
        AdSdk.initWithParams(new JSONObject().put("unity_tracker_url", server.getUrlTemplate()).toString());
        idle();

        waitFor("/game/active", () -> server.getActiveIds().contains(id), 10_000);
        waitFor("event_special_pack", () -> gameGot("event_special_pack", "{}"), 10_000);
        assertTrue(AdSdk.isSpecialPack());
        // A login at this point would mean the active call alone triggered it.
        assertTrue(server.getLoginIds().isEmpty());

        EventDispatcher.getInstance().dispatch(6, null);
        waitFor("the stored activation", () -> ("id=" + id).equals(AdSdk.getKvValue("KEY_UNITY_TRACKER_ACTIVED")), 10_000);
        // Comparing with a one-element list also proves the login was sent only once.
        assertEquals(Collections.singletonList(id), server.getLoginIds());
    }
}
