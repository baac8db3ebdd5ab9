/*
 * Stand-in server for the hosts the app and the stats SDK call (api.deals.example, shop.example,
 * buy.shop.example, update.example, updates.example, img01.shop.example, stats-server.example),
 * which can't be had here. The JVM's hosts file (stubs/hosts) points them all at 127.0.0.1; this
 * server answers on 127.0.0.1 ports 80 and 443 (HTTPS with the certificate that
 * tools/android-build.sh makes) from the JSON files in stubs/data, and records what is posted to it.
 * What it recorded is read back over HTTP, GET /recorded/{kind}, so that every class loader and the
 * start command see the same records.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    private static final String API = "/cps-api/api/v1/";
    private static final int ROWS_DEFAULT = 26;
    private static StandInServer running;

    private final File data;
    private final Map<String, List<Object>> recorded = new ConcurrentHashMap<>();

    private StandInServer(File data) {
        this.data = data;
    }

    /** Starts the server once per JVM; later calls, from any class loader, find it listening. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        File stubs = new File(System.getProperty("stubs.dir", "stubs"));
        StandInServer server = new StandInServer(new File(stubs, "data"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", server);
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
        } catch (BindException alreadyListening) {
            // another class loader of this JVM started it
        }
        running = server;
    }

    private static SSLContext sslContext() throws Exception {
        File tls = new File(System.getProperty("tls.dir", "target/test-tls"));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(tls, "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** What the server recorded of one kind ("dau", "error", "stats", "version" checks), oldest first. */
    public static JSONArray recorded(String kind) throws IOException {
        try (InputStream in = new URL("http://localhost/recorded/" + kind).openStream()) {
            return JSON.parseArray(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** Forgets every record. */
    public static void clearRecords() throws IOException {
        new URL("http://localhost/recorded/clear").openStream().close();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals(API + "tags/all")) {
                send(exchange, 200, file("tags.json"));
            } else if (path.startsWith(API + "tag/") && path.indexOf('/', (API + "tag/").length()) < 0) {
                send(exchange, 200, tagPage(path.substring((API + "tag/").length()), query));
            } else if (path.equals(API + "focus/activity/all")) {
                send(exchange, 200, file("carousel.json"));
            } else if (path.equals(API + "app/daily/living")) {
                record("dau", new JSONObject(new LinkedHashMap<String, Object>(parseForm(text(body)))));
                send(exchange, 200, "{\"status\": 0, \"message\": \"ok\"}");
            } else if (path.equals(API + "report/error")) {
                record("error", new JSONObject(new LinkedHashMap<String, Object>(parseForm(text(body)))));
                send(exchange, 200, "{\"status\": 0, \"message\": \"ok\"}");
            } else if (path.startsWith("/api/v1/client/")) {
                query.put("User-Agent", exchange.getRequestHeaders().getFirst("User-Agent"));
                query.put("client", path.substring("/api/v1/client/".length()));
                query.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
                record("version", new JSONObject(new LinkedHashMap<String, Object>(query)));
                send(exchange, 200, file("version.json"));
            } else if (path.startsWith("/download/")) {
                File file = new File(new File(data, "download"), new File(path).getName());
                if (file.isFile() && query.containsKey("chunked")) {
                    exchange.sendResponseHeaders(200, 0); // no content length, as some servers send it
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                } else if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/wp/stats/v1/dc.json")) {
                send(exchange, 200, stats(query, body));
            } else if (path.equals("/recorded/clear")) {
                recorded.clear();
                send(exchange, 200, "[]");
            } else if (path.startsWith("/recorded/")) {
                List<Object> list = recorded.get(path.substring("/recorded/".length()));
                send(exchange, 200, JSON.toJSONString(list == null ? new ArrayList<>() : list));
            } else {
                send(exchange, 404, "{\"status\": 404, \"message\": \"not found\"}");
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"status\": 500, \"message\": \"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** At most rows items of the tag, after the one whose commodityId is sinceId. */
    private String tagPage(String tag, Map<String, String> query) throws IOException {
        if (tag.equals("活动")) {
            return file("activities.json");
        }
        JSONArray all = JSON.parseObject(file("commodities.json")).getJSONArray(tag);
        JSONArray page = new JSONArray();
        if (all != null) {
            String sinceId = query.get("sinceId");
            int start = 0;
            for (int i = 0; sinceId != null && i < all.size(); i++) {
                if (sinceId.equals(all.getJSONObject(i).getString("commodityId"))) {
                    start = i + 1;
                }
            }
            int rows = query.containsKey("rows") ? Integer.parseInt(query.get("rows")) : ROWS_DEFAULT;
            for (int i = start; i < all.size() && page.size() < rows; i++) {
                page.add(all.get(i));
            }
        }
        JSONObject result = new JSONObject();
        result.put("commodities", page);
        result.put("totalRecords", all == null ? 0 : all.size());
        return result.toJSONString();
    }

    /** The stats SDK's scheme: AES/CBC/PKCS5 body with the app's secKey, sign = hex MD5(json + secKey). */
    private String stats(Map<String, String> query, byte[] body) throws Exception {
        String secKey = null;
        for (Object app : JSON.parseObject(file("stats-keys.json")).getJSONArray("apps")) {
            if (((JSONObject) app).getString("appKey").equals(query.get("appKey"))) {
                secKey = ((JSONObject) app).getString("secKey");
            }
        }
        if (secKey == null) {
            return "{\"resultCode\": 2, \"message\": \"unknown appKey\"}";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.UTF_8)));
        String json;
        try {
            json = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        } catch (Exception badBody) {
            return "{\"resultCode\": 3, \"message\": \"bad body\"}";
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((json + secKey).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        if (!sign.toString().equals(query.get("sign"))) {
            return "{\"resultCode\": 1, \"message\": \"bad sign\"}";
        }
        JSONObject post = JSON.parseObject(json);
        for (Object event : post.getJSONArray("events")) {
            JSONObject recordedEvent = new JSONObject();
            recordedEvent.putAll(post);
            recordedEvent.remove("events");
            recordedEvent.put("event", event);
            record("stats", recordedEvent);
        }
        return "{\"resultCode\": 0}";
    }

    private void record(String kind, Object value) {
        recorded.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    private String file(String name) throws IOException {
        return text(Files.readAllBytes(new File(data, name).toPath()));
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
