/*
 * Initializes MoPub with one video unit capped at one show, one interstitial unit and one banner
 * named bottomBanner. It then checks the shows, the cap after reload and the banner's visibility
 * by name.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class MoPubTest {
    @Test
    public void videoInterstitialPerUnitCapAndBannerByName() {
        TestSupport.launch();
        // mopub_videos_max pairs with mopub_videos, and mopub_bannerNames with mopub_banners; here
        // mv gets a cap of 1 and mb the name bottomBanner.
        AdSdk.initWithParams("{\"mopub_appid\":\"app1\",\"mopub_videos\":[\"mv\"],\"mopub_videos_max\":[1],"
                + "\"mopub_fulls\":[\"mf\"],\"mopub_banners\":[\"mb\"],\"mopub_bannerNames\":[\"bottomBanner\"]}");
        TestSupport.waitFor("MoPub ads", () -> AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial(), 5000);

        TestSupport.clearOutput();
        AdSdk.showVideo();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));

        TestSupport.clearOutput();
        AdSdk.showInterstitial();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));

        // Both reload 1 s after close; the video unit has had its one show.
        TestSupport.idleFor(1100);
        assertTrue(AdSdk.hasAdInterstitial());
        assertFalse(AdSdk.hasAdVideo());
        TestSupport.clearOutput();
        AdSdk.showVideo();
        // Waiting past the reload delay still leaves the capped unit empty.
        TestSupport.idleFor(1100);
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":false}"));
        assertFalse(AdSdk.hasAdVideo());

        // The banner is the overlay layer's first child.
        View banner = AdSdk.getOverlayLayer().getChildAt(0);
        assertTrue(banner instanceof MoPubView);
        AdSdk.closeInterstitialById("bottomBanner");
        TestSupport.idle();
        // Closing by name sets INVISIBLE, not GONE; showing restores VISIBLE.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AdSdk.showInterstitialById("bottomBanner");
        TestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
