/*
 * Stand-in for the activation tracker server behind the config key unity_tracker_url
 * (app.tracker.UnityTracker). A small HTTP server on 127.0.0.1 answering GET /game/login and
 * GET /game/active; the advertising id comes in the query parameter gaid, so the url template is
 * http://127.0.0.1:PORT/game/login?gaid={0} (see getUrlTemplate()). It records the ids seen on
 * each path and answers "1" (a special pack) for ids on its campaign list, "0" for others.
 * The campaign list is a text file, one id per line (default stubs/server/campaign_ids.txt,
 * or the system property tracker.campaign_ids); tests can add ids with addCampaignId.
 * main() runs it alone.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackerServer extends LoopbackServer {
    private final Set<String> campaignIds = new HashSet<String>();
    private final List<String> activeIds = new ArrayList<String>();
    private final List<String> loginIds = new ArrayList<String>();

    /** Loads the campaign list from the system property tracker.campaign_ids, else the default file. */
    public TrackerServer() throws IOException {
        this(System.getProperty("tracker.campaign_ids", "stubs/server/campaign_ids.txt"));
    }

    /** Loads the campaign list from the given file, if it exists. */
    public TrackerServer(String campaignFile) throws IOException {
        campaignIds.addAll(dataLines(campaignFile));
    }

    @Override
    void route(HttpServer http) {
        http.createContext("/game/login", ex -> handle(ex, loginIds));
        http.createContext("/game/active", ex -> handle(ex, activeIds));
    }

    /** The value for the config key unity_tracker_url. */
    public String getUrlTemplate() {
        return "http://127.0.0.1:" + getPort() + "/game/login?gaid={0}";
    }

    public synchronized void addCampaignId(String id) {
        campaignIds.add(id);
    }

    /** Ids seen on /game/active, in arrival order (repeats kept). */
    public synchronized List<String> getActiveIds() {
        return new ArrayList<String>(activeIds);
    }

    /** Ids seen on /game/login, in arrival order (repeats kept). */
    public synchronized List<String> getLoginIds() {
        return new ArrayList<String>(loginIds);
    }

    private void handle(HttpExchange ex, List<String> seen) throws IOException {
        String id = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("gaid=")) {
                    id = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        String body;
        synchronized (this) {
            seen.add(id);
            body = id != null && campaignIds.contains(id) ? "1" : "0";
        }
        System.out.println("[tracker] " + ex.getRequestURI().getPath() + " gaid=" + id + " -> " + body);
        reply(ex, body.getBytes("UTF-8"));
    }

    /** Usage: TrackerServer [PORT [CAMPAIGN_FILE]] */
    public static void main(String[] args) throws Exception {
        TrackerServer s = args.length > 1 ? new TrackerServer(args[1]) : new TrackerServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tracker stand-in, unity_tracker_url = " + s.getUrlTemplate());
    }
}
