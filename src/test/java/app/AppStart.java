package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;
import server.GTrackerServer;
import server.IpApiServer;
import server.TrackerServer;

/**
 * The README's start: launches the app under Robolectric with the server stand-ins, hands it the
 * game config from stubs/ as the game's script does, then asks for one rewarded video and one
 * interstitial. The engine stand-in prints each cc.game.emit(...) it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        IpApiServer ipApi = new IpApiServer();
        GTrackerServer gtracker = new GTrackerServer("fish-shared-key");
        TrackerServer tracker = new TrackerServer();
        ipApi.start(80);
        gtracker.start(18080);
        tracker.start(18081);
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            String config = new String(Files.readAllBytes(Paths.get("stubs/game_config.json")),
                    StandardCharsets.UTF_8);
            AdSdk.initWithParams(config);
            run(3000);
            System.out.println("== the game asks for a rewarded video");
            AdSdk.showVideo();
            run(1000);
            System.out.println("== the game asks for an interstitial");
            AdSdk.showInterstitial();
            run(1000);
        } finally {
            tracker.stop();
            gtracker.stop();
            ipApi.stop();
        }
    }

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
