package com.baidu.voicerecognition.android;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Stand-in for the speech server on 127.0.0.1: reads the client's body (boundary, gzipped JSON whose
 * first two bytes the client overwrites, boundary, audio, closing boundary) and answers what the
 * test's responder gives for the JSON and the audio length.
 */
public class SpeechServer {
    static final String SEP = "\r\n----BD**VR++LIB\r\n";
    static final String END = "\r\n----BD**VR++LIB--\r\n";

    public static class Reply {
        final int status;
        final String type;
        final String body;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public final List<JSONObject> params = new CopyOnWriteArrayList<>();
    public final List<Integer> audioLengths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SpeechServer(Function<JSONObject, Reply> responder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            try {
                String text = new String(body, "ISO-8859-1");
                int a = text.indexOf(SEP) + SEP.length();
                int b = text.indexOf(SEP, a);
                byte[] gz = java.util.Arrays.copyOfRange(body, a, b);
                gz[0] = 0x1f;
                gz[1] = (byte) 0x8b;
                JSONObject json = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), "utf-8"));
                params.add(json);
                audioLengths.add(text.lastIndexOf(END) - b - SEP.length());
                reply = responder.apply(json);
            } catch (Exception e) {
                reply = new Reply(400, "text/plain", e.toString());
            }
            byte[] out = reply.body.getBytes("utf-8");
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Stops the server once the recording threads the test started have ended. */
    public void stop() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RecordThread) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        server.stop(0);
    }
}
