/*
 * Makes the first two rewarded loads fail, then follows the retry timeline on the main looper
 * clock: a retry 2 s after the first failure and another 4 s after the second. It then shows both
 * ads and checks the callbacks, impression logs, event order and revenue.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.applovin.MaxInterstitial;
import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class MaxTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void failedLoadsRetryAfterTwoThenFourSecondsThenShowsPayRevenue() {
        AppActivity activity = TestSupport.launch();
        EventDispatcher.getInstance().registerAll(new int[]{1, 2, 3, 4, 5, 6, 9}, (e, p) ->
                events.add(e + " " + (p instanceof EventMessage ? ((EventMessage) p).getAdSource() : p)));
        // Makes the next two rewarded loads fail.
        MaxRewardedAd.failNextLoads = 2;
        AdSdk.initWithParams("{\"max_appid\":\"app1\",\"max_videos\":[\"v1\"],\"max_fulls\":[\"f1\"]}");
        TestSupport.idle();
        // The interstitial unit f1 has no failures and is ready after one idle.
        assertTrue(AdSdk.hasAdInterstitial());
        // One millisecond before the 2 s retry, the video is still missing.
        TestSupport.idleFor(1999);
        assertFalse(AdSdk.hasAdVideo());
        TestSupport.idleFor(1); // second load, fails too: next try 4 s later
        TestSupport.idleFor(3999);
        assertFalse(AdSdk.hasAdVideo());
        // The failure at 2000 ms plus 4000 ms puts the successful load at 6000 ms.
        TestSupport.idleFor(1);
        assertTrue(AdSdk.hasAdVideo());

        TestSupport.clearOutput();
        AdSdk.showVideo();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));
        assertTrue(TestSupport.output().contains("[firebase] ad_impression {ad_format=Rewarded, ad_platform=MAX"));

        TestSupport.clearOutput();
        AdSdk.showInterstitial();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":true}"));
        assertTrue(TestSupport.output().contains("[firebase] ad_impression {ad_format=Interstitial, ad_platform=MAX"));

        // A new interstitial for unit f2, clicked directly, adds "5 f2" as the last event.
        new MaxInterstitial(AppLovinSdk.getInstance(activity), null, activity, "f2").onAdClicked(null);
        // Event 9 names the format: REWARDED is "video", INTER is "full".
        assertEquals(List.of("1 v1", "9 video", "3 v1", "4 f1", "9 full", "6 f1", "5 f2"), events);
        // Two impressions add up to 0.004 revenue; the max eCPM reads 2.0.
        assertEquals(0.004f, AdSdk.getEventTracker().getRevenue(), 1e-6f);
        assertEquals(2.0f, AdSdk.getEventTracker().getMaxEcpm(), 1e-3f);
    }
}
