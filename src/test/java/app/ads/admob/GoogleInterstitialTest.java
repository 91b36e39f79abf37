/*
 * Drives one Google interstitial unit through two back-to-back shows and a delayed reload. The
 * first show answers true; the second reaches the same ad before it opens and answers false. The
 * ad then stays unavailable until the 40 s google_delay_complete has passed.
 */
package app.ads.admob;

import static app.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class GoogleInterstitialTest {
    @Test
    public void interstitialShowsAndReloadsAfterItsDelayAndAFailedShowAnswersFalse() {
        launch();
        AdSdk.initWithParams("""
            {"google_appid":"app","google_fulls":["f1"],"google_delay_complete":40000}""");
        idle();
        assertTrue(AdSdk.hasAdInterstitial());

        // The second call reaches the same ad before it opens, and its show fails.
        AdSdk.showInterstitial();
        AdSdk.showInterstitial();
        idle();
        assertTrue(gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));
        assertTrue(gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":false}"));
        assertFalse(AdSdk.hasAdInterstitial());
        // 39 s after the shows the 40 000 ms delay has not yet elapsed, so no ad is ready; the
        // next 1 s reaches it.
        idleFor(39_000);
        assertFalse(AdSdk.hasAdInterstitial());
        idleFor(1_000);
        assertTrue(AdSdk.hasAdInterstitial());
    }
}
