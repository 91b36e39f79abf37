/*
 * Dispatches show and click events straight to EventDispatcher and relaunches the activity. It
 * then reads the show counts back through AdSdk.getEventTracker() and builds AdFrequencyLimiter
 * instances on the "account_ads_all" key to check that click caps apply per ad type.
 */
package app.ads.core;

import static app.TestSupport.launch;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;
import sdk.limit.AdFrequencyLimiter;

@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {
    @Test
    public void showAndClickEventsAreCountedPerTypeAndHoldAcrossARestart() {
        launch();
        // Events 1 and 4 are video and interstitial shows, two and one here; 2 and 5 are the
        // clicks, one per type.
        for (int event : new int[] {1, 1, 2, 4, 5}) {
            EventDispatcher.getInstance().dispatch(event, "unit");
        }
        // This second launch is the restart, so the counts asserted below must have outlived it.
        launch();
        AccountData data = AdSdk.getEventTracker();
        assertEquals("video shows", 2, data.getVideoAdCount());
        assertEquals("interstitial shows", 1, data.getFullAdCount());

        // One click of each type: a click cap of 1 limits that type only.
        AdFrequencyLimiter videoClickCap = new AdFrequencyLimiter("account_ads_all", 9, 1, 9, 2);
        assertTrue(videoClickCap.isVideoLimited());
        assertFalse(videoClickCap.isFullLimited());
        AdFrequencyLimiter fullClickCap = new AdFrequencyLimiter("account_ads_all", 9, 2, 9, 1);
        assertFalse(fullClickCap.isVideoLimited());
        assertTrue(fullClickCap.isFullLimited());
    }
}
