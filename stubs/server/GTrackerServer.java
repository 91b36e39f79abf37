/*
 * Stand-in for the GTracker event server that app.tracker.model.TrackReporter posts to.
 * A small HTTP server on 127.0.0.1: each request body is XXTEA-encrypted JSON (the shared key given
 * to the constructor) holding appKey, deviceId, token, msgNo and data.events[]. A batch holding an
 * e_login event gets a fresh token for its device and the server's clock (or code -2 while logins
 * are refused, as for an app key the server does not know); a batch with an unknown token gets
 * code -2; any other batch is stored under its device and gets code 0. Answers are
 * encrypted with the same key. Tests read what it stored; main() runs it alone.
 */
package server;

import app.crypto.Xxtea;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GTrackerServer extends LoopbackServer {
    private final String key;
    private volatile long clockOffset = 0;
    private final Map<String, String> tokens = new HashMap<String, String>();          // deviceId -> token
    private final Map<String, List<JSONObject>> events = new HashMap<String, List<JSONObject>>();
    private final List<Integer> batchSizes = new ArrayList<Integer>();
    private int logins = 0;
    private int rejected = 0;
    private boolean refuseLogins = false;

    public GTrackerServer(String key) {
        this.key = key;
    }

    @Override
    void route(HttpServer http) {
        http.createContext("/", this::handle);
    }

    /** The server URL to configure in the app (any path is accepted). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/gtracker";
    }

    /** serverTime = System.currentTimeMillis() + offset. */
    public void setClockOffset(long offsetMs) {
        clockOffset = offsetMs;
    }

    /** Forgets every issued token, so the next data batch gets code -2. */
    public synchronized void forgetTokens() {
        tokens.clear();
    }

    /** While set, every login is answered with code -2. */
    public synchronized void refuseLogins(boolean refuse) {
        refuseLogins = refuse;
    }

    public synchronized String getToken(String deviceId) {
        return tokens.get(deviceId);
    }

    /** Stored events of one device, in arrival order (each: name, val, params, created). */
    public synchronized List<JSONObject> getEvents(String deviceId) {
        List<JSONObject> list = events.get(deviceId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** Sizes of the stored (accepted data) batches, in arrival order; its size is the batch count. */
    public synchronized List<Integer> getBatchSizes() {
        return new ArrayList<Integer>(batchSizes);
    }

    public synchronized int getBatchCount() {
        return batchSizes.size();
    }

    public synchronized int getLoginCount() {
        return logins;
    }

    /** Batches answered with code -2. */
    public synchronized int getRejectedCount() {
        return rejected;
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            byte[] plain = Xxtea.decrypt(ex.getRequestBody().readAllBytes(), key);
            answer = answer(new JSONObject(new String(plain, "UTF-8"))).toString();
        } catch (Exception e) {
            answer = "{\"code\":-1}";   // undecryptable or malformed request
        }
        System.out.println("[gtracker] -> " + answer);
        reply(ex, Xxtea.encrypt(answer.getBytes("UTF-8"), key));
    }

    private synchronized JSONObject answer(JSONObject req) throws Exception {
        String deviceId = req.optString("deviceId");
        String token = req.optString("token");
        JSONArray list = req.getJSONObject("data").getJSONArray("events");
        System.out.println("[gtracker] <- device " + deviceId + " msgNo " + req.optInt("msgNo") + ", " + list.length() + " events");
        for (int i = 0; i < list.length(); i++) {
            if ("e_login".equals(list.getJSONObject(i).optString("name"))) {
                if (refuseLogins) {
                    rejected++;
                    return new JSONObject().put("code", -2);
                }
                String fresh = UUID.randomUUID().toString();
                tokens.put(deviceId, fresh);
                logins++;
                JSONObject login = new JSONObject().put("type", "login").put("token", fresh)
                        .put("serverTime", System.currentTimeMillis() + clockOffset);
                return new JSONObject().put("code", 0).put("data", new JSONArray().put(login));
            }
        }
        if (token.isEmpty() || !token.equals(tokens.get(deviceId))) {
            rejected++;
            return new JSONObject().put("code", -2);
        }
        List<JSONObject> stored = events.get(deviceId);
        if (stored == null) {
            stored = new ArrayList<JSONObject>();
            events.put(deviceId, stored);
        }
        for (int i = 0; i < list.length(); i++) {
            stored.add(list.getJSONObject(i));
        }
        batchSizes.add(list.length());
        return new JSONObject().put("code", 0);
    }

    /** Usage: GTrackerServer KEY [PORT] */
    public static void main(String[] args) throws Exception {
        GTrackerServer s = new GTrackerServer(args[0]);
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("GTracker stand-in on " + s.getUrl());
    }
}
