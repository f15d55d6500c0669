package eu.syrario.sound.cutter.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app discovery server, which can't be had here: on this machine's loopback it
 * answers GET /apps/{namespace}/fetch with the JSON list of apps in stubs/host/discover/apps.json.
 * The app reaches it through the JVM's standard http.proxyHost / http.proxyPort settings, so the
 * URL in the code stays.
 */
public final class DiscoverServer {

    private final HttpServer server;

    public DiscoverServer() throws IOException {
        byte[] apps = Files.readAllBytes(new File("stubs/host/discover/apps.json").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && exchange.getRequestURI().getPath().matches("/apps/[^/]+/fetch");
            byte[] body = found ? apps : "[]".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
