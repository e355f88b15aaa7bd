// The stand-in REST server for the Belnonix app, written from what the app sends and reads (the
// request classes' String fields as form keys, the response classes' fields as JSON keys).
// This file: HTTP plumbing, routing, sessions, pictures and web pages. Rules: README.md.
package com.belnonix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, HttpServer> RUNNING = new ConcurrentHashMap<>();
    private static final Map<Integer, StubServer> STUBS = new ConcurrentHashMap<>();
    private static volatile boolean log = Boolean.getBoolean("stub.log");

    private final Store store = new Store();
    private final Api api = new Api(store);

    /** A logical failure: answered as HTTP 200 {"result":false,"error":..,"code":..}. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String error, String code) {
            super(error, null, false, false);
            this.code = code;
        }
    }

    /** One request: path without leading/trailing "/", query and form parameters, session id. */
    static final class Req {
        final String method, path, sid;
        final Map<String, String> params;
        String setCookie;

        Req(String method, String path, String sid, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.sid = sid;
            this.params = params;
        }

        /** The value, or null when absent or blank. */
        String get(String key) {
            String v = params.get(key);
            return v == null || v.isBlank() ? null : v.trim();
        }

        /** The first present value of several keys. */
        String any(String... keys) {
            for (String k : keys) {
                if (get(k) != null) return get(k);
            }
            return null;
        }
    }

    /**
     * Starts a server on 127.0.0.1 (port 0 = a free port) with fresh, empty state and returns its
     * port. Its threads are daemon threads, so tests can run it in-process.
     */
    public static int start(int port) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer stub = new StubServer();
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            int p = server.getAddress().getPort();
            RUNNING.put(p, server);
            STUBS.put(p, stub);
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server started on that port (no-op when none). */
    public static void stop(int port) {
        HttpServer server = RUNNING.remove(port);
        STUBS.remove(port);
        if (server != null) server.stop(0);
    }

    /**
     * Test hook: the captcha text of a captcha session (the session_id that GET user/register
     * handed out), or null when unknown or already used. Not reachable over HTTP.
     */
    public static String captchaText(String sessionId) {
        return Captcha.text(sessionId);
    }

    /**
     * Test hook: marks a photo of the server on that port friends-only, as members do on the
     * website (the app has no call for it). Not reachable over HTTP.
     */
    public static void setFriendsOnly(int port, String picId) {
        Store store = STUBS.get(port).store;
        synchronized (store) {
            store.photos.get(Integer.valueOf(picId)).friendsOnly = true;
        }
    }

    /**
     * Test hook: the reports (message/writeSupportMsg) the server on that port keeps, oldest first,
     * each with from, relatesTo, category, message and date. Not reachable over HTTP.
     */
    public static List<Map<String, String>> supportMessages(int port) {
        Store store = STUBS.get(port).store;
        synchronized (store) {
            return new ArrayList<>(store.supportMessages);
        }
    }

    /** Port from args[0] (default 8080); prints the base URL and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        log = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Belnonix stub server: http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = trimSlashes(URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
            Req req = new Req(ex.getRequestMethod(), path, sessionId(ex), params);
            if (log) System.out.println(req.method + " /" + path + " " + params.keySet());

            if (path.startsWith("home/") && Pages.page(path.substring(5)) != null) {
                send(ex, 200, "text/html; charset=utf-8", Pages.page(path.substring(5)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("payment/payDirect")) {
                send(ex, 200, "text/html; charset=utf-8", Pages.payDirect(req.get("paymentProvider"), req.get("package_id")).getBytes(StandardCharsets.UTF_8));
            } else if (api.has(path)) {
                Object reply;
                try {
                    reply = api.call(req);
                } catch (Fail f) {
                    reply = Api.fail(f.getMessage(), f.code);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Api.fail("Internal error of the stub server: " + e, "500");
                }
                if (req.setCookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + req.setCookie + "; path=/");
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] picture = picture(path);
                String accept = ex.getRequestHeaders().getFirst("Accept");
                if (picture != null) {
                    send(ex, 200, imageType(picture), picture);
                } else if (accept != null && accept.contains("application/json")) {
                    send(ex, 200, "application/json; charset=utf-8",
                            GSON.toJson(Api.fail("Unknown path: /" + path, "404")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(Api.fail("Bad request: " + e.getMessage(), "400")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
    }

    /** Picture bytes for a handed-out path, or null. */
    private byte[] picture(String path) throws IOException {
        if (path.startsWith("captcha/") && path.endsWith(".png")) {
            return Captcha.png(path.substring(8, path.length() - 4));
        }
        if (path.startsWith("pictures/")) {
            synchronized (store) {
                return store.pictureBytes(path.substring(9));
            }
        }
        if (path.startsWith("static/") && path.endsWith(".png") && path.indexOf('/', 7) < 0) {
            try (InputStream in = StubServer.class.getResourceAsStream("img/" + path.substring(7))) {
                return in == null ? null : in.readAllBytes();
            }
        }
        return null;
    }

    private static String imageType(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg";
    }

    private static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("PHPSESSID=") && p.length() > 10) return p.substring(10);
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    /** Percent-decodes as UTF-8, or as ISO-8859-1 (older Spring form encoding) when not valid UTF-8. */
    private static String decode(String s) {
        byte[] bytes = URLDecoder.decode(s, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static String trimSlashes(String p) {
        int a = 0, b = p.length();
        while (a < b && p.charAt(a) == '/') a++;
        while (b > a && p.charAt(b - 1) == '/') b--;
        return p.substring(a, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
