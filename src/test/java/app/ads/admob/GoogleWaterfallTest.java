package app.ads.admob;

import static app.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.MobileAds;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class GoogleWaterfallTest {
    @Test
    public void waterfallTriesTheNextUnitAfterAFailStartsOverAfterAShowAndAFailedShowAnswersFalse() {
        MobileAds.failingUnitIds.add("v1");
        MobileAds.failingUnitIds.add("f1");
        launch();
        AdSdk.initWithParams("""
            {"google_appid":"app","google_videos_waterfall":["v1","v2"],
             "google_fulls_waterfall":["f1","f2"]}""");
        idle();
        // The first units failed; the second ones load after the 1 s step.
        assertFalse(AdSdk.hasAdVideo() || AdSdk.hasAdInterstitial());
        idleFor(1_000);
        assertTrue(AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial());

        // Each second call reaches the same ad before it opens, and its show fails.
        AdSdk.showVideo();
        AdSdk.showVideo();
        AdSdk.showInterstitial();
        AdSdk.showInterstitial();
        idle();
        assertTrue(gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));
        assertTrue(gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));
        assertTrue(gameGot("VIDEO_SHOW_CB", "{\"success\":false}"));
        assertTrue(gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":false}"));
        // After the show the reload starts again at the first (failing) unit, then steps on.
        idleFor(30_000);
        assertFalse(AdSdk.hasAdVideo() || AdSdk.hasAdInterstitial());
        idleFor(1_000);
        assertTrue(AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial());
    }
}
