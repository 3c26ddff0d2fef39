// Stands in for the CMS and account servers: serves stubs/data on a loopback port, records reports and monitor hits.
package com.sysaren.linkme.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 whose answers are the files under {@code stubs/data} (relative
 * to the working folder, the project root): a path is served from the file of that name, or of
 * that name plus ".json"; the news list ({@code /cms/generalGetContent}) from
 * {@code news/<category>/<pageNum>.json}, or {@code news/end.json} past the last page. In text
 * files {@code {base}} becomes this server's base URL. Request fields come from the query string
 * and the form-encoded body. Every request is recorded with its fields and path.
 */
public class CmsServer {

    /** The data folder. */
    public static final File DATA = new File("stubs/data");

    private static final String NEWS = "/cms/generalGetContent";
    private static final String REPORT = "/cms/common/uploadClientEvent";
    private static final String MONITOR = "/monitor/";

    private static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static String base;

    /** Starts the server once, points the system property {@code linkme.server} at it and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CmsServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("linkme.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every request so far: its fields, plus "_path" (path and query as sent). */
    public static List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** The form fields of each POST to {@code /cms/common/uploadClientEvent}. */
    public static List<Map<String, String>> reports() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (r.get("_path").startsWith(REPORT)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The paths (with query) of the monitor and click urls fetched, e.g. "/monitor/show?ad=ms_1003". */
    public static List<String> monitorHits() {
        List<String> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (r.get("_path").startsWith(MONITOR)) {
                list.add(r.get("_path"));
            }
        }
        return list;
    }

    public static void clear() {
        requests.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> fields = new LinkedHashMap<>();
            parse(query, fields);
            parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), fields);
            fields.put("_path", path + (query == null ? "" : "?" + query));
            requests.add(fields);

            File file;
            if (path.equals(NEWS)) {
                file = new File(DATA, "news/" + fields.get("category") + "/" + fields.get("pageNum") + ".json");
                if (!file.isFile()) {
                    file = new File(DATA, "news/end.json");
                }
            } else if (path.startsWith(MONITOR)) {
                send(ex, 200, "text/plain", new byte[0]);
                return;
            } else {
                file = new File(DATA, path);
                if (!file.isFile()) {
                    file = new File(DATA, path + ".json");
                }
            }
            if (path.contains("..") || !file.isFile()) {
                send(ex, 404, "text/plain", ("no data for " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.getName();
            byte[] body = Files.readAllBytes(file.toPath());
            if (name.endsWith(".json") || name.endsWith(".html")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, (name.endsWith(".json") ? "application/json" : "text/html") + ";charset=utf-8", body);
                return;
            }
            String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            // resumed downloads ask for the rest of the file: "Range: bytes=N-"
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), body.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                byte[] rest = new byte[body.length - from];
                System.arraycopy(body, from, rest, 0, rest.length);
                send(ex, 206, type, rest);
            } else {
                send(ex, 200, type, body);
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            into.put(URLDecoder.decode(key, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
