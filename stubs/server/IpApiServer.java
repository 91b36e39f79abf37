/*
 * Stand-in for ip-api.com's GET /json/ (app.sdk.IpLookup). A small HTTP server on 127.0.0.1
 * (port 80 when run for the app: the JVM hosts file stubs/hosts points ip-api.com at 127.0.0.1).
 * It answers with the caller's address as it sees it and that address's country from a small
 * table, the text file stubs/server/ip_countries.txt (or the system property ipapi.countries):
 * one "ADDRESS CODE COUNTRY NAME" per line, e.g. "127.0.0.1 US United States". An address not in
 * the table gets {"status":"fail","message":"reserved range","query":ADDRESS}.
 * main() runs it alone.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpApiServer extends LoopbackServer {
    private final Map<String, String[]> table = new HashMap<String, String[]>();   // address -> {code, name}
    private final List<String> callers = new ArrayList<String>();

    /** Loads the table from the system property ipapi.countries, else the default file. */
    public IpApiServer() throws IOException {
        this(System.getProperty("ipapi.countries", "stubs/server/ip_countries.txt"));
    }

    public IpApiServer(String tableFile) throws IOException {
        for (String line : dataLines(tableFile)) {
            String[] f = line.split("\\s+", 3);
            if (f.length >= 2) {
                table.put(f[0], new String[]{f[1], f.length > 2 ? f[2] : f[1]});
            }
        }
    }

    /** Answers /json on the port that start is given; the app needs 80. */
    @Override
    void route(HttpServer http) {
        http.createContext("/json", this::handle);
    }

    public synchronized void setCountry(String address, String code, String name) {
        table.put(address, new String[]{code, name});
    }

    /** Addresses that asked, in arrival order. */
    public synchronized List<String> getCallers() {
        return new ArrayList<String>(callers);
    }

    private void handle(HttpExchange ex) throws IOException {
        String addr = ex.getRemoteAddress().getAddress().getHostAddress();
        String[] country;
        synchronized (this) {
            callers.add(addr);
            country = table.get(addr);
        }
        String body = country == null
                ? "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + addr + "\"}"
                : "{\"status\":\"success\",\"country\":\"" + country[1] + "\",\"countryCode\":\"" + country[0]
                        + "\",\"query\":\"" + addr + "\"}";
        System.out.println("[ip-api] " + ex.getRequestURI() + " from " + addr + " -> " + body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, body.getBytes("UTF-8"));
    }

    /** Usage: IpApiServer [PORT [TABLE_FILE]]; PORT defaults to 80. */
    public static void main(String[] args) throws Exception {
        IpApiServer s = args.length > 1 ? new IpApiServer(args[1]) : new IpApiServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("ip-api stand-in on http://127.0.0.1:" + s.getPort() + "/json/");
    }
}
