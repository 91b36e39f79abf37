/*
 * What the three server stand-ins share: a small HTTP server on 127.0.0.1 whose paths each
 * stand-in routes to its own handler.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public abstract class LoopbackServer {
    private HttpServer http;

    /** Adds the stand-in's paths. */
    abstract void route(HttpServer http);

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        route(http);
        http.start();
        return getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The trimmed lines of a data file that are neither empty nor "#" comments; none if it is missing. */
    static List<String> dataLines(String file) throws IOException {
        List<String> lines = new ArrayList<String>();
        Path path = Paths.get(file);
        if (Files.exists(path)) {
            for (String line : Files.readAllLines(path)) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
