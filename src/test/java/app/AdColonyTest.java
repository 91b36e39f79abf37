/*
 * Checks that each AdColony zone named in adc_videos loads, that showVideo and a show by zone id
 * both succeed, and that once every zone has used its one allowed show, nothing reloads.
 */
package app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest {
    @Test
    public void videoZonesOnlyEachZoneGetsItsRewardAndPerZoneVideoCapStopsReload() {
        TestSupport.launch();
        // adc_max_video of 1 caps each zone at one show.
        AdSdk.initWithParams("{\"adc_appid\":\"app1\",\"adc_videos\":[\"zv1\",\"zv2\"],\"adc_max_video\":1}");
        TestSupport.waitFor("AdColony videos", () -> AdSdk.hasRewardVideoById("zv1") && AdSdk.hasRewardVideoById("zv2"), 5000);

        TestSupport.clearOutput();
        AdSdk.showVideo();   // zv1
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));

        TestSupport.clearOutput();
        AdSdk.showRewardVideoById("zv2");
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));

        // Videos reload 30 s after close; each zone has had its one show.
        TestSupport.idleFor(31000);
        assertFalse(AdSdk.hasAdVideo());
        TestSupport.clearOutput();
        // With every zone capped, showing fails, and idling past the reload delay brings no load
        // event.
        AdSdk.showVideo();
        TestSupport.idleFor(31000);
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":false}"));
        assertFalse(TestSupport.output().contains("A_V_LOAD"));
    }
}
