package app.tracker;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import server.TrackerServer;

/** The UnityTracker test classes' tracker server: started on a free port before each test, stopped after. */
public abstract class TrackerServerTest {
    /** No campaign file: every id is answered 0 unless a test adds it. */
    TrackerServer server;

    @Before
    public void startServer() throws IOException {
        server = new TrackerServer("none");
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
