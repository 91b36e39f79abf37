/*
 * Initializes only ironSource from ironsrc_appid with one top banner, and waits for the video and
 * the interstitial to load. It then shows each and checks the game callbacks, impression logs,
 * dispatched events, revenue and banner visibility.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.ads.ironsource.IronSourceRewardedVideo;
import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest {
    /**
     * Each entry is the event id followed by the ad source, or by the raw parameter when it is not
     * an EventMessage.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void videoInterstitialBannerAndRevenueFromIronsrcAppid() {
        TestSupport.launch();
        EventDispatcher.getInstance().registerAll(new int[]{1, 2, 3, 4, 5, 6, 9}, (e, p) ->
                events.add(e + " " + (p instanceof EventMessage ? ((EventMessage) p).getAdSource() : p)));
        AdSdk.initWithParams("{\"ironsrc_appid\":\"key1\",\"ironsrc_banners\":[{\"name\":\"topBanner\",\"layout\":\"top\"}]}");
        // Allows up to 10 s for both ad types to load.
        TestSupport.waitFor("ironSource ads", () -> AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial(), 10000);

        TestSupport.clearOutput();
        AdSdk.showVideo();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));
        assertTrue(TestSupport.output().contains("[firebase] ad_impression {ad_format=rewarded_video, ad_platform=ironSource"));

        TestSupport.clearOutput();
        AdSdk.showInterstitial();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));
        assertTrue(TestSupport.output().contains("[firebase] ad_impression {ad_format=interstitial, ad_platform=ironSource"));
        // The next load waits retryDelayMs (1 s) after the close.
        assertFalse(AdSdk.hasAdInterstitial());
        TestSupport.idleFor(1000);
        // One second later the reload has finished.
        assertTrue(AdSdk.hasAdInterstitial());

        // Called directly on a new instance with a null argument, so the click event is added at
        // the end of the list.
        new IronSourceRewardedVideo().onRewardedVideoAdClicked(null);
        // Video events 1 and 3 and interstitial events 4 and 6 carry the source name; event 9
        // carries the ad format.
        assertEquals(List.of("1 ironvideo", "9 rewarded_video", "3 ironvideo",
                "4 IronSrcFull", "9 interstitial", "6 IronSrcFull", "2 ironvideo"), events);
        // Revenue sums the two impressions to 0.004; the max eCPM reads 2.0.
        assertEquals(0.004f, AdSdk.getEventTracker().getRevenue(), 1e-6f);
        assertEquals(2.0f, AdSdk.getEventTracker().getMaxEcpm(), 1e-3f);

        View banner = AdSdk.getOverlayLayer().getChildAt(0);
        assertTrue(banner instanceof IronSourceBannerLayout);
        // The banner is added to the overlay hidden and is shown only when asked for by its name.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AdSdk.showInterstitialById("topBanner");
        TestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdSdk.closeInterstitialById("topBanner");
        TestSupport.idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
