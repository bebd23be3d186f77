package com.baidu.input.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.input.pub.AppStrings;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The servers' stand-in for tests: an HTTP server on 127.0.0.1 (a free port) that keeps every
 * request it takes and answers each with the status, content type and body set last. Making
 * one points the app's URLs at it (AppStrings.serverBase, then the tables are built again).
 */
public final class StandInServer {

    /** One request as the server took it. */
    public static final class Request {
        public final String method, uri;
        public final byte[] body;

        Request(String method, String uri, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        public String text() {
            // ISO-8859-1 maps every byte to one char, so binary multipart bodies come through
            // whole and string indexes equal byte offsets.
            return new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    private final HttpServer server;
    /** The requests not yet taken; guarded by this. */
    private final List<Request> requests = new ArrayList<>();
    private volatile int status = 200;
    private volatile String type = "text/plain";
    private volatile byte[] answer = new byte[0];
    private volatile CountDownLatch gate;

    public StandInServer() throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole body is read before the request is recorded, so take() never sees a
            // partial body.
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            // Inside the lambda, this is the StandInServer, the same monitor that take() waits on;
            // notifyAll wakes it.
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().toString(), body.toByteArray()));
                notifyAll();
            }
            // The wait for the gate happens outside the lock, so take() can return the request
            // while its answer is still held.
            try {
                if (gate != null) {
                    // After 20 s the answer goes out anyway, so a gate never counted down does not
                    // block the thread forever.
                    gate.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // The answer is read once, so the length and the bytes sent come from the same array
            // even if answer() runs meanwhile.
            byte[] out = answer;
            // A length of -1 sends no body, so an empty answer goes out as no body at all.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // A cached pool lets other requests be answered while one is held at the gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The URL tables are built again from the new base. URLs a class built earlier keep the
        // old address.
        AppStrings.load(null, false);
    }

    /** The device on a Wi-Fi network, as the connectivity service tells it. */
    public static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public StandInServer answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.answer = body;
        return this;
    }

    public StandInServer answer(String type, String body) {
        return answer(200, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** From now on answers wait until the latch given back is counted down. */
    public CountDownLatch hold() {
        gate = new CountDownLatch(1);
        return gate;
    }

    /**
     * The first request to a path starting with path, waiting up to 10 s; null when none came.
     * Requests to other paths (other tests' background work may still be running) stay.
     */
    public synchronized Request take(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Request r;
        while ((r = poll(path)) == null && end > System.currentTimeMillis()) {
            // wait() releases the monitor so handler threads can add requests. Math.max keeps the
            // argument at 1 or more, because wait(0) would wait with no limit.
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return r;
    }

    /** The first request to a path starting with path that already came, or null. */
    public synchronized Request poll(String path) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).uri.startsWith(path)) {
                // The request is removed, so a second take() on the same path gets the next
                // request.
                return requests.remove(i);
            }
        }
        return null;
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still open.
        server.stop(0);
    }
}
