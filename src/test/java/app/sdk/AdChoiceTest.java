/*
 * Loads MAX and ironSource ads together and checks which one AdSdk's show calls pick. With flow 1,
 * successive shows take turns between the networks; with flow 2, they repeat the first. Condition
 * filters select by network type or unit id, and readiness drives the hasAd answers and the
 * state-change emits. A listener on the show events records each shown ad's event and key, and
 * show() reads that record after the main looper has run the call.
 */
package app.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestSupport;
import app.ads.core.EventDispatcher;
import app.ads.core.EventListener;

/** Which ad is shown, with MAX (v1, f1) and ironSource (ironvideo, IronSrcFull) loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdChoiceTest {
    /**
     * Shared by the static SHOWN listener and show(), and cleared at the start of each show() so
     * it holds only that call's shows.
     */
    private static final List<String> shown = new ArrayList<>();
    // event 1: a video was shown, 4: an interstitial; the argument is the ad's key
    private static final EventListener SHOWN = (event, key) -> shown.add(event + ":" + key);

    @Before
    public void loadBothNetworks() {
        EventDispatcher.getInstance().registerAll(new int[]{1, 4}, SHOWN);
        TestSupport.launch();
        flow(1);
        // Polls the looper with real sleeps, for up to 10 s, until a video from each network
        // reports ready.
        TestSupport.waitFor("both networks' ads", () -> AdSdk.hasRewardVideoById("v1")
                && AdSdk.hasRewardVideoById("ironvideo"), 10000);
    }

    /** Finishes the shows and the reloads 1 s after them, before the looper is reset. */
    @After
    public void finishShows() {
        TestSupport.idleFor(1_000);
    }

    private static void flow(int n) {
        // The params are written with single quotes and N, then swapping in double quotes and the
        // flow number makes them JSON. For example, flow(2) sets both ads_flow_video and
        // ads_flow_full to 2, and calling it mid-test re-inits with that flow.
        AdSdk.initWithParams(("{'max_appid':'m','max_videos':['v1'],'max_fulls':['f1'],'ironsrc_appid':'i',"
                + "'ads_flow_video':N,'ads_flow_full':N}").replace('\'', '"').replace("N", "" + n));
        TestSupport.idle();
    }

    /** Runs the calls and the shows they start; gives the ads shown. */
    private static String show(Runnable calls) {
        shown.clear();
        // Clearing output too lets got() see only the emits of this call.
        TestSupport.clearOutput();
        calls.run();
        TestSupport.idle();
        return String.join(",", shown);
    }

    private static boolean got(String name, String args) {
        return TestSupport.gameGot(name, args.replace('\'', '"'));
    }

    @Test
    public void successiveShowsTakeTurnsAndFlowTwoStartsFromTheFirst() {
        // With flow 1, the first two shows cover both networks in either order and the third
        // repeats the first, so the choice alternates.
        String a = show(AdSdk::showVideo), b = show(AdSdk::showVideo);
        assertEquals(Set.of("1:v1", "1:ironvideo"), Set.of(a, b));
        assertEquals(a, show(AdSdk::showVideo));
        String f = show(AdSdk::showInterstitial), g = show(AdSdk::showInterstitial);
        assertEquals(Set.of("4:f1", "4:IronSrcFull"), Set.of(f, g));

        // With flow 2, consecutive separate shows pick the same ad instead of taking turns.
        flow(2);
        String first = show(AdSdk::showVideo);
        assertEquals(first, show(AdSdk::showVideo));
        String firstFull = show(AdSdk::showInterstitial);
        assertEquals(firstFull, show(AdSdk::showInterstitial));
        // back to back: the first is no longer ready, so the second show takes the next
        assertEquals(2, Set.of(show(() -> { AdSdk.showVideo(); AdSdk.showVideo(); }).split(",")).size());
    }

    @Test
    public void filtersPickTheMatchingAdAndAMissAnswersFalse() {
        // The type filters match the network names max and ironsource. The id filters take
        // comma-separated unit ids, and an id that matches nothing, like x, is passed over.
        assertEquals("1:ironvideo", show(() -> AdSdk.showVideoByCondition("include_types", "ironsource")));
        assertEquals("1:v1", show(() -> AdSdk.showVideoByCondition("include_ids", "x,v1")));
        assertEquals("1:v1", show(() -> AdSdk.showVideoByCondition("exclude_types", "ironsource")));
        assertEquals("1:ironvideo", show(() -> AdSdk.showVideoByCondition("exclude_ids", "v1")));
        assertFalse(show(() -> AdSdk.showVideoByCondition("all", null)).isEmpty());
        // No loaded ad is of type admob, so nothing is shown and the game gets a false show
        // callback.
        assertEquals("", show(() -> AdSdk.showVideoByCondition("include_types", "admob")));
        assertTrue(got("VIDEO_SHOW_CB", "{'success':false}"));
        assertEquals("4:IronSrcFull", show(() -> AdSdk.showInterstitialByCondition("include_ids", "IronSrcFull")));
        assertEquals("", show(() -> AdSdk.showInterstitialByCondition("exclude_types", "max,ironsource")));
        assertTrue(got("INTERSTITIAL_SHOW_CB", "{'success':false}"));

        // The check calls answer through VIDEO_HAS_CB or INTERSTITIAL_HAS_CB. The answer is true
        // when a ready ad passes the filter, and false when every ready ad is excluded or, as with
        // f2, the id matches no configured ad.
        show(() -> AdSdk.checkVideoCondition("include_ids", "v1"));
        assertTrue(got("VIDEO_HAS_CB", "{'success':true}"));
        show(() -> AdSdk.checkVideoCondition("exclude_ids", "v1,ironvideo"));
        assertTrue(got("VIDEO_HAS_CB", "{'success':false}"));
        show(() -> AdSdk.checkInterstitialCondition("include_types", "max"));
        assertTrue(got("INTERSTITIAL_HAS_CB", "{'success':true}"));
        show(() -> AdSdk.checkInterstitialCondition("include_ids", "f2"));
        assertTrue(got("INTERSTITIAL_HAS_CB", "{'success':false}"));
    }

    @Test
    public void rewardedVideoById() {
        assertFalse(AdSdk.hasRewardVideoById("unknown"));
        assertEquals("1:ironvideo", show(() -> AdSdk.showRewardVideoById("ironvideo")));
        assertTrue(got("VIDEO_SHOW_CB", "{'success':true}"));
    }

    @Test
    public void hasAdAndStateChangesFollowReadiness() {
        assertTrue(AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial());
        TestSupport.clearOutput();
        // Queues a video and an interstitial show for each network, four in all.
        for (String type : new String[]{"max", "ironsource"}) {
            AdSdk.showVideoByCondition("include_types", type);
            AdSdk.showInterstitialByCondition("include_types", type);
        }
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();   // the four shows, not yet their ends
        }
        // Between the show tasks and their ends, no ad of either type is ready, not even v1 by id.
        assertFalse(AdSdk.hasAdVideo() || AdSdk.hasAdInterstitial() || AdSdk.hasRewardVideoById("v1"));
        TestSupport.idle();   // the shows end and the networks load again
        assertTrue(AdSdk.hasAdVideo() && AdSdk.hasAdInterstitial());
        // For each type, the state emit must go to false while the shows run and then back to true
        // once the ads reload, in that order among the recorded calls.
        for (String name : new String[]{"VIDEO_STATE_CHANGE", "INTERSTITIAL_STATE_CHANGE"}) {
            List<String> calls = TestSupport.gameCalls();
            String emit = "cc && cc.game && cc.game.emit(\"" + name + "\",{\"state\":";
            int off = calls.indexOf(emit + "false})");
            assertTrue(name + " false, then true", off >= 0 && calls.subList(off, calls.size()).contains(emit + "true})"));
        }
    }
}
