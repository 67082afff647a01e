/*
 * Stands in for the PelmeVex ad server, which cannot be had. It listens on localhost and
 * answers the SDK's calls from the request and the data files in stubs/adserver/ (read
 * relative to the project root):
 *   GET  /init/<appId>           {"canTrack": <apps.json>}                (404 unknown app)
 *   POST /<appId> (or //<appId>) manifest.json for the app, with session, date, the app id
 *                                as developer code, the asset sizes and the app's mbcd
 *                                (apps.json, child-directed); location in the
 *                                X-Geo-* headers; gzipped when the request accepts gzip
 *   GET  /ad/<zone>              mapped ad: text creative_id=..&order_id=..&line_item_id=..
 *                                &brand_name=..&ad_id=..        (204 unknown zone)
 *   GET  /dfp/<code>/<zone>;k=v;..;ord=N   DoubleClick ad: JSON creative_id, ad_id,
 *                                order_id, line_item_id, brand_name     (204 unknown zone)
 *   GET  /templates/<file>, /assets/<file>   the files, {base} replaced in templates
 *   GET  /v2/metrics/?...        metric call: recorded, 200
 */
package com.pelmevex.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInAdServer {

    private static final Path DIR = Paths.get("stubs", "adserver");

    private final HttpServer server;
    private final String base;
    private final List<String> metricCalls = new CopyOnWriteArrayList<String>();
    private final List<JSONObject> manifestRequests = new CopyOnWriteArrayList<JSONObject>();

    private StandInAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + port;
        server.createContext("/", ex -> answer(ex, () -> manifest(ex)));
        server.createContext("/init/", ex -> answer(ex, () -> init(ex)));
        server.createContext("/ad/", ex -> answer(ex, () -> mappedAd(ex)));
        server.createContext("/dfp/", ex -> answer(ex, () -> dfpAd(ex)));
        server.createContext("/templates/", ex -> answer(ex, () -> file(ex, "templates")));
        server.createContext("/assets/", ex -> answer(ex, () -> file(ex, "assets")));
        server.createContext("/v2/metrics/", ex -> answer(ex, () -> {
            metricCalls.add(ex.getRequestURI().toString());
            send(ex, 200, "text/plain", new byte[0]);
        }));
    }

    public static StandInAdServer start(int port) throws IOException {
        StandInAdServer s = new StandInAdServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The metric calls received so far (path and query), oldest first. */
    public List<String> metricCalls() {
        return new ArrayList<String>(metricCalls);
    }

    /** The bodies of the manifest requests, oldest first. */
    public List<JSONObject> manifestRequests() {
        return new ArrayList<JSONObject>(manifestRequests);
    }

    private void init(HttpExchange ex) throws Exception {
        JSONObject app = app(lastSegment(ex.getRequestURI().getPath()));
        if (app == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/json", new JSONObject().put("canTrack", app.getBoolean("canTrack")));
        }
    }

    private void manifest(HttpExchange ex) throws Exception {
        String appId = lastSegment(ex.getRequestURI().getPath());
        JSONObject app = app(appId);
        if (!"POST".equals(ex.getRequestMethod()) || app == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        manifestRequests.add(request);
        JSONObject manifest = new JSONObject(text("manifest.json"));
        String session = request.optString("session", "");
        manifest.put("session", session.isEmpty() ? UUID.randomUUID().toString() : session);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        manifest.put("date", format.format(new Date()));
        manifest.getJSONObject("developer").put("code", appId);
        if (app.has("mbcd")) manifest.put("mbcd", app.getBoolean("mbcd"));
        JSONArray assets = manifest.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            asset.put("size", Files.size(DIR.resolve(java.net.URI.create(asset.getString("url")).getPath().substring(1))));
        }
        // the location: the device's own when it sends one, else the app's region from apps.json
        JSONObject geo = app.getJSONObject("location");
        JSONObject device = request.optJSONObject("device_info");
        if (device != null && device.optDouble("latitude", 0) != 0) {
            geo.put("latitude", device.get("latitude").toString()).put("longitude", device.get("longitude").toString());
        }
        for (Iterator<String> keys = geo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            ex.getResponseHeaders().set("X-Geo-" + Character.toUpperCase(key.charAt(0)) + key.substring(1), geo.getString(key));
        }
        send(ex, 200, "application/json", manifest);
    }

    private void mappedAd(HttpExchange ex) throws Exception {
        JSONObject ad = zone(lastSegment(ex.getRequestURI().getPath()));
        if (ad == null) {
            send(ex, 204, "text/plain", new byte[0]);
        } else {
            StringBuilder text = new StringBuilder();
            for (Iterator<String> keys = ad.keys(); keys.hasNext(); ) {
                String key = keys.next();
                text.append(key).append('=').append(ad.getString(key)).append(keys.hasNext() ? "&" : "\n");
            }
            send(ex, 200, "text/plain", text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dfpAd(HttpExchange ex) throws Exception {
        String unit = ex.getRequestURI().getRawPath().split(";")[0];
        JSONObject ad = zone(lastSegment(unit));
        if (ad == null) {
            send(ex, 204, "application/json", new byte[0]);
        } else {
            send(ex, 200, "application/json", ad);
        }
    }

    private void file(HttpExchange ex, String folder) throws Exception {
        Path path = DIR.resolve(folder).resolve(lastSegment(ex.getRequestURI().getPath()));
        if (!Files.isRegularFile(path)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (path.toString().endsWith(".html")) {
            send(ex, 200, "text/html", text(folder + "/" + path.getFileName()).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Files.probeContentType(path), Files.readAllBytes(path));
        }
    }

    /** The app's settings in apps.json, or null for an unknown app. */
    private JSONObject app(String appId) throws Exception {
        return new JSONObject(text("apps.json")).optJSONObject(appId);
    }

    /** The ad of a zone from zones.json, with its ad id, or null for a zone without ads. */
    private JSONObject zone(String zone) throws Exception {
        JSONObject ad = new JSONObject(text("zones.json")).optJSONObject(zone);
        return ad == null ? null : ad.put("ad_id", zone + "_" + ad.getString("creative_id"));
    }

    /** A data file as text, with {base} turned into this server's address. */
    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange ex, int code, String type, JSONObject json) throws IOException {
        send(ex, code, type, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs a handler; a failure becomes a 500 naming it. */
    private static void answer(HttpExchange ex, Action action) throws IOException {
        try {
            action.run();
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
