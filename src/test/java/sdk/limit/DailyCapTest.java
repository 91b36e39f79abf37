/*
 * Checks per-day ad caps. Google and AdColony are each limited to 2 videos and 3 interstitials a
 * day. Two rounds of shows use up the video cap while interstitials keep loading, and a third
 * round uses up the interstitial cap. New limiters under the stored names M and A must read
 * today's counts back, and setting the stored day to yesterday must clear them.
 */
package sdk.limit;

import static app.TestSupport.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class DailyCapTest {
    /** One video and/or one interstitial from each network (Google, AdColony), then the 30 s reload delay. */
    private static void round(boolean videos) {
        for (int i = 0; i < 2; i++) {
            if (videos) {
                AdSdk.showVideo();
                idle();
            }
            AdSdk.showInterstitial();
            idle();
        }
        idleFor(30_000);
    }

    @Test
    public void eachTypeStopsLoadingAtItsOwnDailyCapUntilANewDay() throws Exception {
        launch();
        AdSdk.initWithParams("""
            {"google_appid":"app","google_videos":["gv"],"google_fulls":["gf"],
             "google_max_daily_video":2,"google_max_daily_full":3,
             "adc_appid":"app","adc_videos":["av"],"adc_fulls":["af"],
             "adc_max_daily_video":2,"adc_max_daily_full":3}""");
        idle();
        round(true);
        assertTrue(AdSdk.hasAdVideo());
        round(true);
        // After two rounds each network has shown 2 videos, its cap of 2.
        assertFalse("third video of the day is not loaded", AdSdk.hasAdVideo());
        round(false);
        long shown = gameCalls().stream()
            .filter(c -> c.contains("INTERSTITIAL_SHOW_CB\",{\"success\":true}")).count();
        // Three rounds of two interstitials give 6 successful shows, 3 per network, which matches
        // each network's cap of 3.
        assertEquals("both networks' interstitials still loaded after the video cap", 6, shown);
        assertFalse("fourth interstitial of the day is not loaded", AdSdk.hasAdInterstitial());

        // As on a restart, a limiter of the same name reads today's counts back; a stored day
        // that is not today starts them again.
        for (String name : new String[] {"M", "A"}) {
            assertTrue(new AdFrequencyLimiter(name, 2, 3, 3, 3).isVideoLimited());
            String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 86_400_000L));
            // Only the day field of the stored JSON is rewritten, so the counts stay but are dated
            // yesterday.
            AdSdk.setKvValue(name, new JSONObject(AdSdk.getKvValue(name)).put("day", yesterday).toString());
            AdFrequencyLimiter nextDay = new AdFrequencyLimiter(name, 2, 3, 3, 3);
            assertFalse(nextDay.isVideoLimited() || nextDay.isFullLimited());
        }
    }
}
