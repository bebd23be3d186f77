package com.baidu.browser;

import com.baidu.input.pub.AppStrings;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 that the app's one server setting (AppStrings.serverBase) points at. It
 * answers each path it was given and 404 otherwise, and records "METHOD uri body" per request.
 */
public class LocalHttpServer {
    /**
     * A copy-on-write list, because the handler thread adds entries while awaitRequest iterates on
     * the test thread.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole request body is read before replying, so it can be recorded with the
            // request.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // Bodies are looked up by path only, so a query such as "?t=2048" still gets the
            // served bytes.
            byte[] answer = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
            exchange.close();
        });
        server.start();
        // Set after start, because only then is the chosen port known. Each new server replaces
        // the previous base.
        AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void serve(String path, byte[] body) {
        bodies.put(path, body);
    }

    /** The first recorded request that contains the text, waiting up to five seconds. */
    public String awaitRequest(String text) throws InterruptedException {
        // 100 rounds of 50 ms give the five seconds.
        for (int i = 0; i < 100; i++) {
            for (String request : requests) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + text + " in " + requests);
    }

    public void stop() {
        server.stop(0);
    }
}
