/*
 * Looks up the device's public IP address and country code from ip-api.com with an asynchronous
 * OkHttp request. The results are kept in volatile static fields and saved through AdSdk's
 * key-value store. init first loads the last saved values, so the getters have something to return
 * before the new request finishes. It then starts the request chain, which retries on failure
 * until its budget runs out.
 */
package app.sdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class IpLookup {
    /**
     * Package-level entry that stores the address in memory and in the key-value store.
     */
    static void updateIp(String newIp) {
        saveIp(newIp);
    }

    private static void saveIp(String newIp) {
        IpLookup.ip = newIp;
        AdSdk.setKvValue("last_ip", newIp);
    }

    private static void saveIpCountry(String newIpCountry) {
        IpLookup.ipCountry = newIpCountry;
        AdSdk.setKvValue("last_ipCountry", ipCountry);
    }

    /**
     * Volatile because it is written on OkHttp's callback thread and read from other threads.
     */
    private static volatile String ip = "";

    public static String getIp() {
        // init assigns the stored value directly, which may be null; the getters turn that into
        // "".
        if (ip == null) {
            return "";
        }
        return ip;
    }

    private static volatile String ipCountry = "";

    public static String getIpCountry() {
        if (ipCountry == null) {
            return "";
        }
        return ipCountry;
    }

    public static void init() {
        ip = AdSdk.getKvValue("last_ip");
        ipCountry = AdSdk.getKvValue("last_ipCountry");
        requestIp(3);
    }

    /**
     * retries is the retry budget: init's value of 3 allows up to four attempts in total. Retries
     * start immediately with no delay.
     */
    public static void requestIp(final int retries) {
        // A negative budget ends the chain: init's 3 leads to calls with 3, 2, 1 and 0, and the
        // next call gets -1 and returns.
        if (retries < 0) {
            return;
        }

        Request req = new Request.Builder()
                .url("http://ip-api.com/json/")
                .build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.error("requestIp fail", e);
                requestIp(retries - 1);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                try {
                    if (!resp.isSuccessful()) {
                        Logger2.error("requestIp response isFail");
                        requestIp(retries - 1);
                    } else {
                        JSONObject jo = new JSONObject(resp.body().string());
                        // A successful HTTP response with no "status" of "success" (any case) also
                        // uses up one retry. On success, "query" and "countryCode" are each saved
                        // only when present.
                        if (jo.has("status") && jo.getString("status").equalsIgnoreCase("success")) {
                            Logger2.debug("request ip success");
                            if (jo.has("query")) {
                                IpLookup.updateIp(jo.getString("query"));
                                Logger2.debug("ip:" + ip);
                            }
                            if (jo.has("countryCode")) {
                                IpLookup.saveIpCountry(jo.getString("countryCode"));
                                Logger2.debug("ipCountry:" + ipCountry);
                            }
                        } else {
                            Logger2.debug("request ip fail");
                            requestIp(retries - 1);
                        }
                    }
                } catch (Throwable e) {
                    Logger2.error("requestIp exception:", e);
                }
            }
        });
    }

    /**
     * One client is shared by every request and retry.
     */
    private static final OkHttpClient client = new OkHttpClient();
}
