/*
 * STAND-IN for the Evvatec ad server (ConfigUrls' api host), which cannot be reached here.
 * A small HTTP server on 127.0.0.1 that the example and the tests start on a free port and point
 * the SDK at through the system property evvatec.server. It serves:
 *   /v2/get                          an ad built from the request, or another status with "msg"
 *   /sdk/cfg.txt                     the config: status 100 and the url of its own /v2/get
 *   /sdk/create_mrd_html_android.js  getHtml(json, width, height, flag), which draws the ad page
 *   /landing                         the ad's landing page
 *   /download/<name>.apk             bytes with a Content-Length (?stream=1: no length)
 * It is not the real service: it signs nothing and checks only that appid, key and sign are there.
 */
package cn.evvatec.ns.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerStub implements AutoCloseable {

    /** Size of the served .apk files. */
    public static final int APK_SIZE = 64 * 1024;

    private static final String SCRIPT =
        "function getHtml(json, width, height, flag) {\n"
        + "  var ad = JSON.parse(json);\n"
        + "  var box = document.createElement('div');\n"
        + "  box.style.cssText = 'width:' + width + 'px;height:' + height + 'px;background:#1565c0;'\n"
        + "    + 'color:#fff;font:16px sans-serif;display:flex;align-items:center;justify-content:space-around';\n"
        + "  var title = document.createElement('span');\n"
        + "  title.textContent = ad.title;\n"
        + "  title.onclick = function () { mraid.open(ad.link); };\n"
        + "  var get = document.createElement('button');\n"
        + "  get.textContent = 'Download';\n"
        + "  get.onclick = function () { mraid.open(ad.apk); };\n"
        + "  box.appendChild(title);\n"
        + "  box.appendChild(get);\n"
        + "  document.body.appendChild(box);\n"
        + "}\n";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private AdServerStub(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static AdServerStub start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AdServerStub stub = new AdServerStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /** The address to set as evvatec.server, e.g. "http://127.0.0.1:40123". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Path and query (a POST's form body) of every request received, oldest first. */
    public List<String> requests() {
        return requests;
    }

    /** Query parameters of the last request to path, or null if none came. */
    public Map<String, String> lastQuery(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            String[] parts = requests.get(i).split("\\?", 2);
            if (parts[0].equals(path))
                return parseQuery(parts.length > 1 ? parts[1] : "");
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // A POST is recorded with its form body in the place of the query.
        String recorded = "POST".equals(exchange.getRequestMethod())
            ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : query;
        requests.add(recorded == null ? path : path + "?" + recorded);
        Map<String, String> params = parseQuery(query == null ? "" : query);
        try {
            if (path.equals("/v2/get")) {
                send(exchange, 200, "application/json", ad(params));
            } else if (path.equals("/sdk/cfg.txt")) {
                send(exchange, 200, "text/plain", new JSONObject().put("status", "100")
                    .put("url", baseUrl() + "/v2/get").toString());
            } else if (path.equals("/sdk/create_mrd_html_android.js")) {
                send(exchange, 200, "application/javascript", SCRIPT);
            } else if (path.equals("/landing")) {
                send(exchange, 200, "text/html", "<html><body><h1>" + escape(params.get("appid"))
                    + "</h1></body></html>");
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                sendApk(exchange, "1".equals(params.get("stream")));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private String ad(Map<String, String> params) throws JSONException {
        for (String required : new String[] {"appid", "key", "sign"}) {
            String value = params.get(required);
            if (value == null || value.isEmpty())
                return new JSONObject().put("status", "101").put("msg", required + " is missing").toString();
        }
        String appId = params.get("appid");
        return new JSONObject()
            .put("status", "100")
            .put("msg", "ok")
            .put("appid", appId)
            .put("aw", params.get("aw"))
            .put("ah", params.get("ah"))
            .put("title", "Ad for " + appId + " " + params.get("aw") + "x" + params.get("ah"))
            .put("link", baseUrl() + "/landing?appid=" + appId)
            .put("apk", baseUrl() + "/download/" + appId + ".apk")
            .toString();
    }

    private static void sendApk(HttpExchange exchange, boolean stream) throws IOException {
        byte[] body = new byte[APK_SIZE];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        // A length of 0 makes the server send the body chunked, with no Content-Length.
        exchange.sendResponseHeaders(200, stream ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
