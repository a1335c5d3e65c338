/*
 * Stand-in for the DU ad servers (not rebuilt here): a small HTTP server on this machine. It
 * serves the video config that ConfigPuller pulls (/vsdk/config?pids=..., answered with the
 * server's time and each asked pid's config as its caller set it) and the files its caller puts,
 * such as the ads' videos; anything else is 404. Its address, url(), is what the system property
 * "du.server.url" names for the app.
 */
package com.duapps.ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalAdServer {
    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = "/vsdk/config".equals(exchange.getRequestURI().getPath())
                        ? config(exchange.getRequestURI().getRawQuery())
                        : files.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    private byte[] config(String query) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject asked = new JSONObject();
            for (String param : query.split("&")) {
                if (param.startsWith("pids=")) {
                    for (String pid : URLDecoder.decode(param.substring(5), "UTF-8").split(",")) {
                        asked.putOpt(pid, configs.get(pid));
                    }
                }
            }
            answer.put("time", System.currentTimeMillis()).put("configs", asked);
        } catch (JSONException | IOException e) {
            return null;
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    public void config(int pid, JSONObject config) {
        configs.put(String.valueOf(pid), config);
    }

    public void file(String path, byte[] content) {
        files.put(path, content);
    }

    /** The requests served so far, as path and query. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
