package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be had here: the speed-test portal and its download
 * servers, the news server (article_list, news_setting), the weather server, the lock-settings
 * server, the app update server (version and APK) and the in-house offers server (an ad service,
 * so always an empty list). A JDK HttpServer on a loopback port; it answers from the files in
 * stubs/server/data and from the request. settings() gives the global-settings keys that point
 * the app at it.
 */
public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File data;

    private StandInServer(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/portal", this::portal);
        route("/download", this::download);
        route("/news", this::news);
        route("/weather", this::weather);
        route("/lock", this::lock);
        route("/update", this::update);
        route("/ad/", exchange -> send(exchange, 200, "application/json",
                exchange.getRequestURI().getPath().equals("/ad/list") ? "{\"AD_LIST\":[]}" : "{}"));
        http.setExecutor(executor);
        http.start();
    }

    private interface Route {
        void answer(HttpExchange exchange) throws Exception;
    }

    /** Serves path with route; a request it can't answer gets status 500 with the error. */
    private void route(String path, Route route) {
        http.createContext(path, exchange -> {
            try {
                route.answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts on a free loopback port (port 0) or the given one, serving the files in data. */
    public static StandInServer start(File data, int port) throws IOException {
        return new StandInServer(data, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The global-settings keys the app reads its server URLs from, each pointed at this server. */
    public Map<String, String> settings() {
        String base = "http://127.0.0.1:" + port();
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("speedtest_portal_url", base + "/portal");
        settings.put("news_server_url", base + "/news");
        settings.put("weather_server_url", base + "/weather");
        settings.put("lock_server_url", base + "/lock");
        settings.put("update_server_url", base + "/update");
        settings.put("offer_server_url", base);
        return settings;
    }

    /** The two download servers nearest to the posted lat/lng, and the names for the DNS check. */
    private void portal(HttpExchange exchange) throws Exception {
        JSONObject request = postedData(exchange);
        JSONObject file = new JSONObject(read("speedtest.json"));
        final double lat = request.optDouble("lat", 0);
        final double lng = request.optDouble("lng", 0);
        List<JSONObject> servers = new ArrayList<>();
        JSONArray all = file.getJSONArray("servers");
        for (int i = 0; i < all.length(); i++) {
            servers.add(all.getJSONObject(i));
        }
        Collections.sort(servers, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        JSONArray list = new JSONArray();
        for (JSONObject server : servers.subList(0, Math.min(2, servers.size()))) {
            list.put(new JSONObject().put("country", server.getString("country")).put("server",
                    "http://" + host(exchange) + "/download/" + server.getString("country").toLowerCase(Locale.US) + "?bytes=" + server.getLong("bytes") + "&ms=" + server.getLong("ms")));
        }
        JSONObject body = new JSONObject().put("serverList", list).put("domain", file.getJSONArray("domain"));
        sendJson(exchange, new JSONObject().put("status", new JSONObject().put("code", 0)).put("data", body));
    }

    private static double distance(JSONObject server, double lat, double lng) {
        return Math.hypot(server.optDouble("lat") - lat, server.optDouble("lng") - lng);
    }

    /** Streams the asked number of zero bytes, spread evenly over the asked milliseconds. */
    private void download(HttpExchange exchange) throws Exception {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        long bytes = Long.parseLong(query.getOrDefault("bytes", "1000000"));
        long ms = Long.parseLong(query.getOrDefault("ms", "0"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes);
        byte[] chunk = new byte[(int) Math.max(1, Math.min(bytes, Math.max(4096, bytes / 50)))];
        long start = System.currentTimeMillis();
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < bytes; ) {
                int n = (int) Math.min(chunk.length, bytes - sent);
                out.write(chunk, 0, n);
                out.flush();
                sent += n;
                long due = start + ms * sent / bytes - System.currentTimeMillis();
                if (due > 0) {
                    Thread.sleep(due);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** article_list: the articles of the posted country and language; news_setting: the status. */
    private void news(HttpExchange exchange) throws Exception {
        JSONObject request = postedData(exchange);
        String action = request.optString("action");
        if ("news_setting".equals(action)) {
            sendJson(exchange, ok(new JSONObject(read("news_setting.json"))));
        } else if ("article_list".equals(action)) {
            JSONArray all = new JSONArray(read("articles.json"));
            JSONArray articles = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject article = all.getJSONObject(i);
                if (article.getString("country").equalsIgnoreCase(request.optString("country"))
                        && article.getString("lang").equalsIgnoreCase(request.optString("lang"))) {
                    articles.put(article);
                }
            }
            sendJson(exchange, ok(new JSONObject().put("articles", articles)));
        } else {
            sendJson(exchange, new JSONObject().put("code", 1).put("msg", "unknown action " + action));
        }
    }

    /** The forecast of the posted city, dated from now; code 1 for a city without one. */
    private void weather(HttpExchange exchange) throws Exception {
        JSONObject request = postedData(exchange);
        JSONArray places = new JSONArray(read("weather.json"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (!place.getString("city").equalsIgnoreCase(request.optString("city"))) {
                continue;
            }
            JSONArray hours = place.getJSONArray("hours");
            for (int h = 0; h < hours.length(); h++) {
                JSONObject item = hours.getJSONObject(h);
                item.put("dateTime", format.format(new Date(hour + item.getLong("in") * 3600000L)));
                item.put("tempF", fahrenheit(item.getInt("tempC")));
            }
            JSONArray days = place.getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                JSONObject item = days.getJSONObject(d);
                item.put("dateTime", format.format(new Date(hour + item.getLong("in") * 86400000L)));
                item.put("highTempF", fahrenheit(item.getInt("highTempC")));
                item.put("lowTempF", fahrenheit(item.getInt("lowTempC")));
            }
            sendJson(exchange, ok(new JSONObject().put("forecast24Hours", hours).put("forecast10Days", days)));
            return;
        }
        sendJson(exchange, new JSONObject().put("code", 1).put("msg", "no forecast for " + request.optString("city")));
    }

    private static int fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    /** The lock settings, in the status/data envelope LockSettingCallback reads. */
    private void lock(HttpExchange exchange) throws Exception {
        postedData(exchange);
        sendJson(exchange, new JSONObject().put("status", new JSONObject().put("code", 0))
                .put("data", new JSONObject(read("lock.json"))));
    }

    /** /update: the newest version of the asked package with its APK's URL; /update/app.apk: the APK. */
    private void update(HttpExchange exchange) throws Exception {
        if (exchange.getRequestURI().getPath().equals("/update/app.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive",
                    Files.readAllBytes(new File(data, "update.apk").toPath()));
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        JSONObject version = new JSONObject(read("update.json"));
        if (!version.getString("package").equals(query.get("package"))) {
            send(exchange, 404, "text/plain", "no such package");
            return;
        }
        version.put("url", "http://" + host(exchange) + "/update/app.apk");
        sendJson(exchange, version);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    /** The JSON in the form field "data" of a posted body, signed with "v" as the clients sign it. */
    private static JSONObject postedData(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        String data = form(body.toString("UTF-8")).get("data");
        return data == null ? new JSONObject() : new JSONObject(data);
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws Exception {
        send(exchange, 200, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
