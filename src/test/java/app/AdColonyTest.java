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
    public void rewardedVideoAndInterstitialShowAndPerZoneVideoCapStopsReload() {
        TestSupport.launch();
        AdSdk.initWithParams("{\"adc_appid\":\"app1\",\"adc_videos\":[\"zv\"],\"adc_fulls\":[\"zf\"],\"adc_max_video\":1}");
        TestSupport.waitFor("AdColony ads", () -> AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial(), 5000);

        TestSupport.clearOutput();
        AdSdk.showVideo();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));

        TestSupport.clearOutput();
        AdSdk.showInterstitial();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));

        // Both reload 30 s after close; the video zone has had its one show.
        TestSupport.idleFor(31000);
        assertTrue(AdSdk.hasAdInterstitial());
        assertFalse(AdSdk.hasAdVideo());
        TestSupport.clearOutput();
        AdSdk.showVideo();
        TestSupport.idleFor(31000);
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":false}"));
        assertFalse(TestSupport.output().contains("A_V_LOAD"));
    }
}
