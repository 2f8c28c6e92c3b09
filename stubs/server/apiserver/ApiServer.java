// Stand-in for the app's own API server (Utils.BASE_URL), which can't be had here: a small
// local replacement on the JDK's HTTP server. Every reply is computed from the request and from
// the data in api-data.json (loaded from the class path root); tests may change `data` while the
// server runs (synchronize on it for multi-step changes).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    static final String PATH = "/index.php/api";
    static final String[] CONTACT_FIELDS = {"fullname", "subject", "email", "phone", "message"};

    public final JSONObject data;
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    private ApiServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static ApiServer start() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            if (in == null) throw new IOException("api-data.json not on the class path");
            return new ApiServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad api-data.json", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseParams(ex.getRequestURI().getRawQuery(), p);
            parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object reply;
            synchronized (data) {
                reply = PATH.equals(ex.getRequestURI().getPath()) ? dispatch(p) : null;
            }
            if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "Not found");
            else if (reply instanceof JSONObject) send(ex, 200, "application/json; charset=utf-8", reply.toString());
            else send(ex, 200, "text/html; charset=utf-8", reply.toString());
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void parseParams(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** Returns a JSONObject (JSON reply), a String (HTML reply) or null (404). */
    private Object dispatch(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action_app", ""), lang = lang(p.get("lang"));
        switch (action) {
            case "all_lang": {
                JSONArray records = new JSONArray();
                JSONArray langs = data.getJSONArray("languages");
                for (int i = 0; i < langs.length(); i++) {
                    JSONObject l = langs.getJSONObject(i);
                    records.put(new JSONObject().put("title", l.getString("title")).put("code", l.getString("code")));
                }
                return new JSONObject().put("records", records);
            }
            case "variable": {
                JSONObject texts = data.getJSONObject("texts").optJSONObject(p.getOrDefault("lang", ""));
                if (texts == null) return new JSONObject().put("success", "0");
                JSONArray vars = new JSONArray();
                for (JSONObject src : new JSONObject[] {data.getJSONObject("shared"), texts}) {
                    for (Iterator<String> it = src.keys(); it.hasNext(); ) {
                        String name = it.next();
                        vars.put(new JSONObject().put("name", name).put("value", src.getString(name)));
                    }
                }
                return new JSONObject().put("success", "1").put("variables", vars);
            }
            case "update_notification": {
                JSONObject u = data.getJSONObject("update");
                if (!"android".equals(p.get("device_type"))
                        || compareVersions(p.getOrDefault("app_version", ""), u.getString("android_latest_version")) >= 0)
                    return new JSONObject().put("is_update", "0");
                JSONObject t = u.getJSONObject(lang);
                return new JSONObject().put("is_update", "1").put("msg", t.getString("msg"))
                        .put("force_update", u.getString("force_update"))
                        .put("btn1", t.getString("btn1")).put("btn2", t.getString("btn2"));
            }
            case "category": {
                JSONArray records = new JSONArray();
                JSONArray cats = data.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i), t = c.getJSONObject(lang);
                    records.put(new JSONObject().put("id", c.getString("id")).put("name", t.getString("name"))
                            .put("icon", c.getString("icon")).put("link", c.getString("link"))
                            .put("description", t.getString("description")));
                }
                return new JSONObject().put("records", records);
            }
            case "get_description": {
                if (!"category".equals(p.getOrDefault("table", "category"))) return null;
                JSONArray cats = data.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    if (!c.getString("id").equals(p.get("id"))) continue;
                    JSONObject t = c.getJSONObject(lang);
                    return "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>"
                            + esc(t.getString("name")) + "</title></head><body><h1>" + esc(t.getString("name"))
                            + "</h1><p>" + esc(t.getString("description")) + "</p></body></html>";
                }
                return null;
            }
            case "contact_form": {
                messages.add(new LinkedHashMap<>(p));
                System.out.println("contact_form message: " + p);
                for (String f : CONTACT_FIELDS) {
                    if (p.getOrDefault(f, "").trim().isEmpty()) return new JSONObject().put("success", "0");
                }
                return new JSONObject().put("success", "1");
            }
            case "store": {
                JSONArray records = new JSONArray();
                JSONArray stores = data.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject s = stores.getJSONObject(i), r = new JSONObject();
                    for (String k : new String[] {"name", "address", "phone", "email", "latitude", "longitude", "faxs"}) {
                        Object v = s.get(k);
                        r.put(k, v instanceof JSONObject ? ((JSONObject) v).getString(lang) : String.valueOf(v));
                    }
                    String ll = r.getString("latitude") + "," + r.getString("longitude");
                    records.put(r.put("direction", "geo:" + ll + "?q=" + ll));
                }
                return new JSONObject().put("success", "1").put("records", records);
            }
            default:
                return null;
        }
    }

    /** The requested language if the data has it, else the first language of the data. */
    private String lang(String requested) throws JSONException {
        if (requested != null && data.getJSONObject("texts").has(requested)) return requested;
        return data.getJSONArray("languages").getJSONObject(0).getString("code");
    }

    /** Compares dotted numeric versions part by part; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
