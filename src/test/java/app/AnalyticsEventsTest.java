/*
 * Each test launches the app and registers a handler for event 983042 that records its parameter.
 * It then calls AdSdk's event loggers and compares the printed analytics lines and the recorded
 * parameters, which are the event names.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;

/** Game events reach both analytics stand-ins and the event dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    /**
     * Static so the handler lambda and the asserts share one list; it is cleared after
     * registering, so earlier launches leave nothing in it.
     */
    private static final List<Object> dispatched = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        TestSupport.launch();
        TestSupport.idle();
        EventDispatcher.getInstance().register(983042, (event, param) -> dispatched.add(param));
        dispatched.clear();
        TestSupport.clearOutput();
    }

    private static void assertLogged(String line) {
        // The newline makes the match run to the end of the line, so a longer line with the same
        // start fails.
        assertTrue(line, TestSupport.output().contains(line + "\n"));
    }

    @Test
    public void eventWithValueIsLoggedAndDispatched_emptyNameLogsNothing() {
        AdSdk.logEventWithValue("LEVEL_UP", 2);
        // The int value 2 appears as 2.0.
        assertLogged("[facebook] LEVEL_UP value=2.0");
        assertLogged("[firebase] LEVEL_UP {value=2.0}");
        assertEquals(List.of("LEVEL_UP"), dispatched);

        TestSupport.clearOutput();
        // An empty or null event name produces neither output nor a dispatch.
        AdSdk.logEventWithValue("", 1);
        AdSdk.logEventWithJson(null, 1, "{\"a\":1}");
        assertEquals("", TestSupport.output());
        assertEquals(List.of("LEVEL_UP"), dispatched);
    }

    @Test
    public void eventWithBundleReachesBothAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("item", "rod");
        AdSdk.logEventWithBundle("SHOP", 3, bundle);
        assertLogged("[facebook] SHOP value=3.0 {item=rod}");
        assertLogged("[firebase] SHOP {item=rod, value=3.0}");
    }

    @Test
    public void eventWithJsonConvertsParameters_badJsonStillLogs() {
        AdSdk.logEventWithJson("WIN", 1,
                "{\"s\":\"x\",\"n\":3,\"d\":1.5,\"b\":true,\"f\":false,\"o\":{\"k\":1}}");
        // Booleans become 1 and 0, and the nested object o is dropped.
        assertLogged("[facebook] WIN value=1.0 {b=1, d=1.5, f=0, n=3, s=x}");
        assertLogged("[firebase] WIN {b=1, d=1.5, f=0, n=3, s=x, value=1.0}");

        // Unparsable JSON still logs the event, with no parameters.
        AdSdk.logEventWithJson("LOSE", 1, "{oops");
        assertLogged("[facebook] LOSE value=1.0 {}");
        assertLogged("[firebase] LOSE {value=1.0}");
        assertEquals(List.of("WIN", "LOSE"), dispatched);
    }
}
