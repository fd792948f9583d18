/*
 * Stand-in for the app's web API, its image host and the store pages (JDK HttpServer on
 * 127.0.0.1). The app keeps its host names: get() points the JVM's http proxy settings at this
 * server, which then sees absolute URIs and routes on host and path. Each area registers its
 * endpoints in a class of its own (see ROUTES); answers are computed from the request, the data
 * files in stubs/server/data and the state kept in memory.
 */
package com.gallavan.browser.app.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One endpoint: computes the reply to a request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** Registers an area's routes on the server. */
    public interface Routes {
        void register(StubServer server);
    }

    /** The areas whose endpoints the server answers. */
    private static final Routes[] ROUTES = {
        new NetworkRoutes(),
        new StartRoutes(),
        new NewerRoutes(),
        new SearchRoutes(),
        new CollectsRoutes(),
    };

    private static StubServer instance;

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** In-memory state of the areas (users, sessions, collects...), cleared by reset(). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    /** Starts the server once per JVM and points the JVM's http proxy at it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        for (Routes r : ROUTES) {
            r.register(this);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets what was received and the in-memory state. */
    public void reset() {
        received.clear();
        state.clear();
    }

    /** The requests received since the last reset, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received for a path, or null. */
    public Request last(String path) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * Registers a route. host: a host name or "*"; path: exact, or a prefix ending in '*'. A
     * trailing '/' of the request path is ignored.
     */
    public void route(String host, String path, Route route) {
        routes.put(host + " " + path, route);
    }

    private Route find(String host, String path) {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        for (String h : new String[] {host, "*"}) {
            Route r = routes.get(h + " " + p);
            if (r != null) {
                return r;
            }
        }
        Route best = null;
        int bestLength = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            int space = key.indexOf(' ');
            String h = key.substring(0, space);
            String k = key.substring(space + 1);
            if ((h.equals(host) || h.equals("*")) && k.endsWith("*")
                    && p.startsWith(k.substring(0, k.length() - 1)) && k.length() > bestLength) {
                best = e.getValue();
                bestLength = k.length();
            }
        }
        return best;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            received.add(req);
            Route r = find(req.host, req.path);
            reply = r == null ? Reply.status(404, "no route for " + req.host + req.path) : r.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().put(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- data files -------------------------------------------------------------------------

    private static final Gson GSON = new Gson();

    /** Reads stubs/server/data/<name> as JSON. */
    public static JsonElement data(String name) {
        try {
            return GSON.fromJson(new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8),
                    JsonElement.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataFile(String name) {
        File dir = new File("stubs/server/data");
        if (!dir.isDirectory()) {
            dir = new File(System.getProperty("user.dir"), "../stubs/server/data");
        }
        return new File(dir, name);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    // ---- request and reply ------------------------------------------------------------------

    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String h = uri.getHost();
            if (h == null) {
                h = ex.getRequestHeaders().getFirst("Host");
            }
            if (h != null && h.contains(":")) {
                h = h.substring(0, h.indexOf(':'));
            }
            host = h == null ? "" : h;
            path = uri.getRawPath();
            rawQuery = uri.getRawQuery();
            query = decode(rawQuery, StandardCharsets.UTF_8);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                body = buf.toByteArray();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            Charset cs = StandardCharsets.UTF_8;
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                cs = Charset.forName(contentType.substring(i + 8).split(";")[0].trim());
            }
            form = contentType.startsWith("application/x-www-form-urlencoded") || (body.length > 0 && ct == null)
                    ? decode(new String(body, StandardCharsets.ISO_8859_1), cs) : new LinkedHashMap<String, String>();
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String c : cookieHeaders) {
                    for (String part : c.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) {
                            cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        /** A query or form parameter ("" when absent). */
        public String param(String name) {
            String v = form.get(name);
            if (v == null) {
                v = query.get(name);
            }
            return v == null ? "" : v;
        }

        private static Map<String, String> decode(String s, Charset cs) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) {
                return m;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    m.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
                } catch (Exception e) {
                    m.put(k, v);
                }
            }
            return m;
        }
    }

    public static class Reply {
        public int status = 200;
        public String contentType = "text/plain; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, List<String>> headers = new LinkedHashMap<>();

        public static Reply text(String s) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply json(Object o) {
            Reply r = text(o instanceof String ? (String) o : toJson(o));
            r.contentType = "application/json; charset=utf-8";
            return r;
        }

        public static Reply html(String s) {
            Reply r = text(s);
            r.contentType = "text/html; charset=utf-8";
            return r;
        }

        public static Reply bytes(byte[] b, String type) {
            Reply r = new Reply();
            r.body = b;
            r.contentType = type;
            return r;
        }

        public static Reply status(int code, String message) {
            Reply r = text(message);
            r.status = code;
            return r;
        }

        public Reply cookie(String name, String value) {
            headers.computeIfAbsent("Set-Cookie", k -> new ArrayList<>()).add(name + "=" + value + "; Path=/");
            return this;
        }
    }
}
