package com.baidu.input.pub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The servers' stand-in for the tests: one server on 127.0.0.1 for the whole test run (classes
 * keep the URLs they built from AppStrings.serverBase), answering each path with the reply a test
 * set for it (path prefix match, longest first) and recording the requests it got.
 */
public final class LocalServer {

    /** A reply: content type and body. */
    private static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /**
     * One instance serves the whole run; start() only resets it.
     */
    private static LocalServer instance;

    public final String base;
    private final Map<String, Reply> replies = new ConcurrentHashMap<String, Reply>();
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** With holdAt > 0, a body stops after holdAt bytes until release opens (or 10 s pass). */
    public volatile int holdAt;
    public volatile java.util.concurrent.CountDownLatch release;
    /** With cutAt > 0, the next body ends after cutAt bytes, sent without a length (once). */
    public volatile int cutAt;

    private LocalServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server, with the app's URLs pointed at it and no replies set. */
    public static synchronized LocalServer start() throws IOException {
        if (instance == null) {
            instance = new LocalServer();
        }
        // Clears each test's replies and records but keeps the port, because URLs already built
        // still point to it.
        instance.replies.clear();
        instance.requests.clear();
        instance.ranges.clear();
        instance.holdAt = 0;
        instance.cutAt = 0;
        AppStrings.serverBase = instance.base;
        AppStrings.load(null, false);
        return instance;
    }

    /** Runs the main looper until done holds (the app's network threads answer meanwhile). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 × 25 ms = 10 s. The last idle runs messages posted just as done turned
        // true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    public void reply(String path, String type, byte[] body) {
        replies.put(path, new Reply(type, body));
    }

    public void json(String path, String body) {
        reply(path, "application/json", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString();
        requests.add(uri);
        String range = ex.getRequestHeaders().getFirst("RANGE");
        ranges.add(range == null ? "" : range);
        Reply reply = null;
        String key = "";
        for (Map.Entry<String, Reply> e : replies.entrySet()) {
            // The longest matching key wins. With "a/" and "a/b/" set, "/a/b/c" gets the reply for
            // "a/b/".
            if (uri.startsWith("/" + e.getKey()) && e.getKey().length() >= key.length()) {
                key = e.getKey();
                reply = e.getValue();
            }
        }
        if (reply == null) {
            // With no reply set, the answer is 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply.body;
        int status = 200;
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read, so "bytes=100-" gives from 100; any end is
            // ignored.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        int cut = cutAt;
        // Cleared at once, so a cut applies to one response only.
        cutAt = 0;
        // A length of 0 makes HttpServer send the body chunked, with no length, so the client sees
        // the cut only when the stream ends. Otherwise, for a 1000-byte body from 100, the length
        // is 900.
        ex.sendResponseHeaders(status, cut > from ? 0 : body.length - from);
        OutputStream out = ex.getResponseBody();
        try {
            if (cut > from) {
                out.write(body, from, cut - from);
                out.close();
                return;
            }
            // A hold applies only if its point falls inside the part being sent.
            if (holdAt > from && holdAt < body.length) {
                out.write(body, from, holdAt - from);
                out.flush();
                release.await(10, java.util.concurrent.TimeUnit.SECONDS);
                from = holdAt;
            }
            out.write(body, from, body.length - from);
            out.close();
        } catch (Exception e) {
            // The client closed early or the wait failed; closing the exchange ends the response.
            ex.close();
        }
    }
}
