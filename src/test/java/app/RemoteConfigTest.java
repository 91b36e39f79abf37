/*
 * Tests four things: remote config from the remote_cfg key of the params, A/B values with defaults
 * and a fetched file, the persisted special pack flag, and the deferred Facebook app link that
 * grants the pack within applinks_fb_active_sec. Two system properties steer the app link and the
 * fetch file, and both are cleared after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;

/** Remote config, A/B values, the special pack and Facebook app links. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * When set, checkFbAppLinks finds a deferred link.
     */
    private static final String LINK = "fb.deferred.applink";
    /**
     * Path of the file the remote config fetch reads at launch.
     */
    private static final String FILE = "firebase.remoteconfig.file";

    @After
    public void clearProperties() {
        System.clearProperty(LINK);
        System.clearProperty(FILE);
    }

    private static void init(String params) {
        AdSdk.initWithParams(params);
        TestSupport.idle();
    }

    @Test
    public void remoteCfgIsReadBackAndDispatched() {
        TestSupport.launch();
        List<Integer> events = new CopyOnWriteArrayList<>();
        // Records each dispatch of event 983041.
        EventDispatcher.getInstance().register(983041, (event, param) -> events.add(event));
        init("{\"remote_cfg\":{\"speed\":3,\"mode\":\"fast\"}}");
        assertEquals(3, AdSdk.getRemoteConfigValue("speed"));
        assertTrue(AdSdk.hasRemoteConfigKey("mode"));
        assertFalse(AdSdk.hasRemoteConfigKey("none"));
        // One dispatch for the one params call that carries remote_cfg.
        assertEquals(1, events.size());

        // A second remote_cfg merges: mode becomes slow while speed stays 3; the empty params call
        // dispatches nothing.
        init("{\"remote_cfg\":{\"mode\":\"slow\"}}");
        init("{}");
        assertEquals("slow", AdSdk.getRemoteConfigValue("mode"));
        assertEquals(3, AdSdk.getRemoteConfigValue("speed"));
        assertEquals(2, events.size());
    }

    @Test
    public void abDefaultsThenFetchedValuesGrantConsent() throws Exception {
        // Points the fetch at a file that does not exist, so the fetch fails.
        System.setProperty(FILE, "missing.json");
        TestSupport.launch(); // its fetch fails
        // setAdUnit supplies the defaults; the number 5 reads back as the text "5".
        AdSdk.setAdUnit("{\"ab_group\":\"a\",\"level\":5}");
        assertEquals("5", AdSdk.getAbTestValue("level"));
        // There is no consent while no fetch has succeeded.
        assertFalse(AdSdk.isConsentGranted());

        // A file of its own, so this fetch changes the activated values whatever ran before.
        Path file = Files.createTempFile("remote", ".json");
        Files.writeString(file, "{\"ab_group\":\"b\",\"run\":\"" + System.nanoTime() + "\"}");
        System.setProperty(FILE, file.toString());
        TestSupport.launch();
        TestSupport.idle();
        Files.delete(file);
        // A successful fetch grants consent.
        assertTrue(AdSdk.isConsentGranted());
        assertEquals("b", AdSdk.getAbTestValue("ab_group"));
        JSONObject all = new JSONObject(AdSdk.getAbTestConfig());
        assertEquals("b", all.getString("ab_group"));
        // level still comes from the defaults, since the file holds only ab_group and run.
        assertEquals("5", all.getString("level"));
    }

    @Test
    public void specialPackSurvivesRestartUntilCleared() {
        TestSupport.launch();
        AdSdk.loadSpecialPack();
        AdSdk.setSpecialPack(true);
        assertTrue(TestSupport.gameGot("event_special_pack", "{}"));
        TestSupport.idle();
        TestSupport.clearOutput();
        // Setting the pack again when it is already set sends no second event.
        AdSdk.setSpecialPack(true);
        assertFalse(TestSupport.gameGot("event_special_pack", "{}"));

        // After a relaunch, the flag loads back from storage.
        TestSupport.launch();
        AdSdk.loadSpecialPack();
        assertTrue(AdSdk.isSpecialPack());
        AdSdk.clearSpecialPack();
        TestSupport.idle();
        AdSdk.loadSpecialPack();
        assertFalse(AdSdk.isSpecialPack());
    }

    @Test
    public void deferredAppLinkGrantsThePackWithinItsWindow() {
        TestSupport.launch();
        AdSdk.loadSpecialPack();
        AdSdk.checkFbAppLinks();
        TestSupport.idle();
        assertNull(AdSdk.getKvValue("fb_pack_time"));

        System.setProperty(LINK, "game://pack/1");
        AdSdk.checkFbAppLinks();
        TestSupport.idle();
        assertNotNull(AdSdk.getKvValue("fb_pack_time"));
        // A stored link time alone does not grant the pack; the active window has to arrive in the
        // params.
        assertFalse(AdSdk.isSpecialPack());

        init("{\"applinks_fb_active_sec\":3600}");
        assertTrue(AdSdk.isSpecialPack());
        assertTrue(TestSupport.output().contains("[facebook] PACK_FB value=1.0"));

        AdSdk.clearSpecialPack();
        TestSupport.idle();
        AdSdk.loadSpecialPack();
        // A link time 7200 s old lies outside the 3600 s window, so the pack is not granted.
        AdSdk.setKvValue("fb_pack_time", "" + (AdSdk.getCurrentTimeSeconds() - 7200));
        init("{\"applinks_fb_active_sec\":3600}");
        assertFalse(AdSdk.isSpecialPack());

        // The property is still set and the window is already known, so a fresh check grants the
        // pack at once.
        AdSdk.checkFbAppLinks();
        TestSupport.idle();
        assertTrue(AdSdk.isSpecialPack());
    }
}
