package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Backend replacement: a small stand-in for the app's own HTTP API (see README). One JDK HTTP
 * server on 127.0.0.1 at a free port; each path answers from the state in {@link Store}, in the
 * envelope the client's ApiResult parses: {"code": 0, "msg": "ok", "data": ...} on success,
 * {"code": n, "msg": why} when refused (with "data" when the refusal carries some). Unknown paths
 * get HTTP 404.
 *
 * start() points the app at it through the host settings (system properties sporti.api.host and
 * sporti.host.{name}), which the app reads when its classes load, so start() runs first: in tests
 * through {@link BackendPlugin}, in the start command before the app is launched.
 */
public final class Backend {
    /** A path's answer: the "data" of the envelope (a map, a list or null). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** The hosts the code names besides the API host; they are sent here too. */
    private static final String[] OTHER_HOSTS = {"test-api.example", "shop.runapp.example",
            "www.sportapp.example", "h5.runapp.example", "wap.sportsite.example"};
    private static final String SERVER_KEY = "sporti.backend.server";

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();

    private Backend() {
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * An answer whose fields go at the top level of the envelope, beside code and msg, for the
     * paths whose callers read them there (the record and step sync).
     */
    public static final class TopLevel extends LinkedHashMap<String, Object> {
        public TopLevel(Map<String, Object> fields) {
            super(fields);
        }
    }

    /**
     * Starts the server once per JVM (later calls, from any class loader, find it running) and
     * returns its base URL, e.g. "http://127.0.0.1:40123".
     */
    public static String start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SERVER_KEY) == null) {
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    server.createContext("/", Backend::serve);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    System.getProperties().put(SERVER_KEY, server);
                    String url = "http://127.0.0.1:" + server.getAddress().getPort();
                    System.setProperty("sporti.api.host", url);
                    for (String host : OTHER_HOSTS) System.setProperty("sporti.host." + host, url);
                } catch (IOException e) {
                    throw new IllegalStateException("backend could not start", e);
                }
            }
            return System.getProperty("sporti.api.host");
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object server = System.getProperties().remove(SERVER_KEY);
            if (server != null) ((HttpServer) server).stop(0);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (routes.isEmpty()) Routes.registerAll();
        int status = 200;
        Object reply;
        try {
            Req req = new Req(exchange);
            Route route = routes.get(req.path);
            if (req.path.startsWith("/files/")) {
                sendFile(exchange, req.path.substring(7));
                return;
            } else if (route == null) {
                status = 404;
                reply = envelope(404, "no such path: " + req.path, null);
            } else {
                reply = envelope(0, "ok", route.handle(req));
            }
        } catch (ApiError e) {
            reply = envelope(e.code, e.getMessage(), e.data);
        } catch (Exception e) {
            status = 500;
            reply = envelope(500, String.valueOf(e), null);
        }
        byte[] bytes = new GsonBuilder().serializeNulls().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Stores uploaded bytes (table files) and returns the URL that serves them back.
     */
    public static String saveFile(byte[] bytes, String name) {
        Map<String, Object> file = Store.insert("files", Store.row("bytes", bytes, "name", name));
        return System.getProperty("sporti.api.host") + "/files/" + file.get("id") + "/" + name;
    }

    private static void sendFile(HttpExchange exchange, String idAndName) throws IOException {
        Map<String, Object> file = null;
        try {
            file = Store.get("files", Long.parseLong(idAndName.substring(0, idAndName.indexOf('/'))));
        } catch (RuntimeException e) {
            // not a stored file
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = (byte[]) file.get("bytes");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        if (data instanceof TopLevel) body.putAll((TopLevel) data);
        else if (data != null) body.put("data", data);
        return body;
    }
}
