// Stand-in for the app's web service (the update check's version service, the device list and the
// video-course order details): a small HTTP server on 127.0.0.1 that answers GET requests from the
// data it is given (the version service per app name) and records each request's path and query.
package com.robot.td.minirobot.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServiceStandIn implements Closeable {
    public static final String VERSION = "/version";
    public static final String DEVICES = "/devices";
    public static final String ORDER = "/order";

    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private volatile long delayMillis;

    public WebServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The full URL of a path on this server, e.g. url(VERSION). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** GET path answers body (200); a path given nothing answers 404 (VERSION answers from setVersion). */
    public void answer(String path, String body) {
        bodies.put(path, body);
    }

    /**
     * The version service: a request with appname=appName gets {"rows":[{"Version":version}]}, what the
     * update check reads; a name given no version, or none, gets {"rows":[]}.
     */
    public void setVersion(String appName, String version) {
        versions.put(appName, version);
    }

    /** The device list: {"rows":[{"Name":name}, ...]}. */
    public void setDevices(String... names) {
        JSONObject[] rows = new JSONObject[names.length];
        for (int i = 0; i < names.length; i++) {
            rows[i] = row("Name", names[i]);
        }
        answer(DEVICES, rows(rows));
    }

    /** The video-course order details: {"rows":[{"OrderId":id,"Name":course,"Price":price}]}. */
    public void setOrder(String orderId, String course, String price) {
        answer(ORDER, rows(row("OrderId", orderId, "Name", course, "Price", price)));
    }

    /** Every answer waits this long first (longer than the client's read timeout makes it time out). */
    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** The requests so far, each as its path and query, e.g. "/version?appname=x". */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static JSONObject row(String... keysAndValues) {
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                row.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return row;
    }

    private static String rows(JSONObject... rows) {
        return "{\"rows\":" + new JSONArray(Arrays.asList(rows)) + "}";
    }

    private String versionRows(String query) {
        for (String param : query == null ? new String[0] : query.split("&")) {
            String version = param.startsWith("appname=") ? versions.get(param.substring(8)) : null;
            if (version != null) {
                return rows(row("Version", version));
            }
        }
        return rows();
    }

    /** A request is recorded once its answer is chosen. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = VERSION.equals(path) ? versionRows(exchange.getRequestURI().getQuery()) : bodies.get(path);
        requests.add(exchange.getRequestURI().toString());
        try {
            Thread.sleep(delayMillis);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (InterruptedException ignored) {
            // closed while waiting
        } finally {
            exchange.close();
        }
    }
}
