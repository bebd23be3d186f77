/*
 * Streams an HTTP response body in chunks and reports progress through handler messages, so the
 * on* hooks run when each message is handled. sendResponseMessage first checks the status and
 * reads Content-Range or Content-Length to learn the start offset and total size. It then posts
 * start, partial and total-length messages, followed by one message per chunk with its running
 * offset, until the stream ends or cancel stops it. handleMessage maps the message codes back to
 * dispatch methods and on* hooks that subclasses override. Success arrives through onFailureBytes,
 * which forwards to onBytes.
 */
package com.baidu;

import android.os.Message;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class ResumableResponseHandler extends ResponseHandler {
    /**
     * Matches a value such as "bytes 100-199/1000", capturing the start (100) and the total
     * (1000); the end number is not captured.
     */
    private static Pattern rangePattern = Pattern
            .compile("bytes (\\d+)\\-\\d+/(\\d+)");
    private int bufferSize = 4096;
    private long contentLength = 0L;
    /**
     * Offset of the next chunk within the whole resource; it starts at the range start and grows
     * by each chunk read.
     */
    private long rangeStart;
    /**
     * Size of the whole resource, taken from the range total or from Content-Length; it stays zero
     * when neither is found.
     */
    private long totalLength = 0L;
    private StatusLine statusLine;
    private boolean isPartial;
    /**
     * Set in the constructor and cleared by cancel; checked after each read to stop streaming.
     */
    private boolean running = false;

    public ResumableResponseHandler() {
        running = true;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void cancel() {
        running = false;
    }

    protected void sendTotalLength() {
        sendMessage(obtainMessage(6, Long.valueOf(totalLength)));
    }

    protected void sendPartialFlag() {
        sendMessage(obtainMessage(7, Integer.valueOf(isPartial ? 1 : 0)));
    }

    public void onResponseStarted(HttpResponse response) {
    }

    public void onContent(byte[] responseBody, int length, long offset) {
    }

    /**
     * Success messages reach this hook through dispatchSuccess; by default it passes the body to
     * onBytes.
     */
    public void onFailureBytes(int statusCode, byte[] responseBody) {
        onBytes(responseBody);
    }

    public void onBytes(byte[] responseBody) {
    }

    public void onRangeStart(long start) {
    }

    public void onTotalLength(long totalLength) {
    }

    public void onPartial(boolean partial) {
    }

    @Override
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        sendMessage(obtainMessage(1, new Object[] { e,
                responseBody }));
    }

    protected void sendResponseStart(HttpResponse response) {
        sendMessage(obtainMessage(8, response));
    }

    protected void sendContent(byte[] chunk, int length, long offset) {
        sendMessage(obtainMessage(4, new Object[] { chunk,
                Integer.valueOf(length), Long.valueOf(offset) }));
    }

    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        sendMessage(obtainMessage(0, new Object[] {
                Integer.valueOf(statusCode), responseBody }));
    }

    protected void dispatchRangeStart(long start) {
        onRangeStart(start);
    }

    protected void dispatchResponseStart(HttpResponse response) {
        onResponseStarted(response);
    }

    protected void dispatchContent(byte[] responseBody, int length, long offset) {
        onContent(responseBody, length, offset);
    }

    protected void dispatchSuccess(int statusCode, byte[] responseBody) {
        onFailureBytes(statusCode, responseBody);
    }

    @Override
    void sendResponseMessage(HttpResponse response) {
        try {
            statusLine = response.getStatusLine();
            // Only 200 and 206 pass; any other status is thrown and reaches the caller through the
            // catch below.
            if ((statusLine.getStatusCode() != 200)
                    && (statusLine.getStatusCode() != 206)) {
                throw new HttpResponseException(statusLine.getStatusCode(),
                        statusLine.getReasonPhrase());
            }

            HttpEntity entity = null;
            entity = response.getEntity();

            Header contentRange = response.getFirstHeader("Content-Range");
            // A Content-Range that does not fit the pattern leaves rangeStart, totalLength and
            // isPartial at their earlier values.
            if (contentRange != null) {
                String string = contentRange.getValue();
                Matcher m = rangePattern.matcher(string);
                if (m.matches()) {
                    rangeStart = Long.valueOf(m.group(1)).longValue();
                    totalLength = Long.valueOf(m.group(2)).longValue();
                    isPartial = true;
                }
            } else {
                // Without a range the body starts at offset 0, and it is treated as whole when
                // Content-Length is present.
                rangeStart = 0L;
                Header contentLength = response
                        .getFirstHeader("Content-Length");
                if (contentLength != null) {
                    String string = contentLength.getValue();
                    if (string != null) {
                        totalLength = Long.valueOf(string).longValue();
                        isPartial = false;
                    }
                }
            }

            sendResponseStart(response);
            sendPartialFlag();
            // The total is posted only when it is known and positive.
            if (totalLength > 0L) {
                sendTotalLength();
            }
            if (entity != null) {
                InputStream in = null;
                in = entity.getContent();
                contentLength = entity.getContentLength();

                // setBufferSize must not set zero; a zero buffer makes read return 0 forever.
                byte[] tmp = new byte[bufferSize];
                int l = 0;
                while ((l = in.read(tmp)) != -1) {
                    if (!running) {
                        break;
                    }
                    // Each chunk is sent with the offset where it begins; e.g. rangeStart 100 and
                    // a 4096-byte read send 100, then 4196 for the next chunk.
                    sendContent(tmp, l, rangeStart);
                    rangeStart += l;
                }
            }

            // A finished stream posts success with no body, while a cancelled one posts only the
            // status code as message 5.
            if (running) {
                sendSuccessMessage(statusLine.getStatusCode(),
                        null);
            } else if (!running) {
                sendStatusCode(statusLine.getStatusCode());
            }
        } catch (Throwable e) {
            // Every failure, including the status exception above, propagates to the caller
            // instead of being posted as message 1.
            throw rethrow(e);
        }
    }

    public void onStatusCode(int statusCode) {
    }

    public void onErrorStatusCode(int statusCode) {
    }

    protected void sendStatusCode(int statusCode) {
        sendMessage(obtainMessage(5, Integer.valueOf(statusCode)));
    }

    protected void dispatchStatusCode(int statusCode) {
        onStatusCode(statusCode);
    }

    protected void dispatchErrorStatusCode(int code) {
        onErrorStatusCode(code);
    }

    public void onMessage(String message) {
    }

    protected void dispatchMessage(String message) {
        onMessage(message);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Codes are 0 success, 1 failure, 4 chunk, 5 status, 6 total length, 8 response start and
        // 9 text; any other code goes to the superclass.
        switch (msg.what) {
        case 0: {
            Object[] response = (Object[]) msg.obj;
            dispatchSuccess(((Integer) response[0]).intValue(),
                    (byte[]) response[1]);
            break;
        }
        case 1: {
            Object[] response = (Object[]) msg.obj;
            // A missing body becomes the text "error", otherwise the body's toString is used; a
            // missing throwable is passed on as null.
            if (response[0] != null && response[1] != null) {
                handleFailureMessage((Throwable) response[0], response[1].toString());
            } else if (response[1] == null) {
                handleFailureMessage((Throwable) response[0], "error");
            } else if (response[0] == null) {
                handleFailureMessage(null, response[1].toString());
            } else {
                handleFailureMessage(null, "error");
            }
            break;
        }
        case 4: {
            Object[] response = (Object[]) msg.obj;
            dispatchContent((byte[]) response[0],
                    ((Integer) response[1]).intValue(),
                    ((Long) response[2]).longValue());
            break;
        }
        case 5:
            // A status message without a value is dispatched as 0.
            if (msg.obj == null) {
                dispatchStatusCode(0);
            } else {
                dispatchStatusCode((Integer) msg.obj);
            }
            break;
        case 6:
            onTotalLength(((Long) msg.obj).longValue());
            break;
        // Message 7 carries the partial flag, 1 or 0.
        case 7:
            onPartial(((Integer) msg.obj).intValue() == 1);
            break;
        case 8:
            dispatchResponseStart((HttpResponse) msg.obj);
            break;
        case 9:
            dispatchMessage((String) msg.obj);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    // Rethrows the caught exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
