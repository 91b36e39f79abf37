package app.ads.admob;

import static app.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class GoogleVideoTest {
    @Test
    public void videoShowsRewardsAndReloadsAfterItsDelayUntilTheSessionCapAndAFailedShowAnswersFalse() {
        launch();
        // A lower delay than the 30 s floor is ignored; the session cap is 2 shows.
        AdSdk.initWithParams("""
            {"google_appid":"app","google_videos":["v1"],"google_max_video":2,
             "google_delay_complete_video":5000}""");
        idle();
        assertTrue(AdSdk.hasAdVideo());

        AdSdk.showVideo();
        idle();
        assertTrue(gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));
        assertFalse(AdSdk.hasAdVideo());
        idleFor(29_000);
        assertFalse(AdSdk.hasAdVideo());
        idleFor(1_000);
        assertTrue(AdSdk.hasAdVideo());

        // The second call reaches the same ad before it closes, and its show fails.
        clearOutput();
        AdSdk.showVideo();
        AdSdk.showVideo();
        idle();
        assertTrue(gameGot("VIDEO_SHOW_CB", "{\"success\":true}"));
        assertTrue(gameGot("VIDEO_SHOW_CB", "{\"success\":false}"));
        idleFor(60_000);
        assertFalse("no load after the session's last show", AdSdk.hasAdVideo());
    }
}
