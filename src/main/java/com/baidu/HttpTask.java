/*
 * Runs one HTTP request on a background thread. It reports start, response, cancel, finish and
 * failure to an optional response handler, and clears an optional redirect tracker's listener as
 * the request ends. run sets background priority, sends the start message, gives the handler to
 * the tracker, then calls executeWithRetry. That method loops over executeRequest and asks the
 * client's retry handler after each IOException or wrapped NullPointerException. Thread
 * interruption is checked before and after the network call, so an interrupted request turns into
 * a cancel message. When retries give up, the request is aborted and a ConnectException carrying
 * the last cause reaches run, which sends finish and then failure.
 */
package com.baidu;

import android.os.Process;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Internal class, representing the HttpRequest, done in asynchronous manner
 */
class HttpTask implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext httpContext;
    private final HttpUriRequest request;
    private final ResponseHandler responseHandler;
    private final RedirectTracker callback;
    /**
     * Attempt counter handed to the retry handler; a 200 or 206 response sets it back to zero
     * while resumeCount is below 10.
     */
    private int retryCount;
    /**
     * Counts successful responses that reset retryCount; from 10 on, further successes leave
     * retryCount as it is.
     */
    private int resumeCount = 0;
    /**
     * True when the handler is a ResumableResponseHandler, which makes failure reports pass a null
     * byte[] instead of a null String.
     */
    private boolean binaryResponse = false;

    public HttpTask(AbstractHttpClient client, HttpContext httpContext, HttpUriRequest request,
            ResponseHandler responseHandler, RedirectTracker callback) {
        this.client = client;
        this.httpContext = httpContext;
        this.request = request;
        this.responseHandler = responseHandler;
        this.callback = callback;
        if (responseHandler instanceof ResumableResponseHandler) {
            binaryResponse = true;
        }
    }

    private void executeRequest() throws IOException {
        if (!Thread.currentThread().isInterrupted()) {
            try {
                HttpResponse response = client.execute(request, httpContext);
                // Checked again after execute: if the thread was interrupted during the call, the
                // response is dropped and a cancel message is sent instead.
                if (!Thread.currentThread().isInterrupted()) {
                    // Example: a 206 response with resumeCount 3 sets retryCount to 0 and
                    // resumeCount to 4, so a later failure starts counting retries afresh; with
                    // resumeCount at 10 both stay unchanged.
                    if (((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) || (response
                            .getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT))
                            && (resumeCount < 10)) {
                        retryCount = 0;
                        resumeCount++;
                    }

                    // The tracker's listener is cleared before the handler sees the response.
                    if (callback != null) {
                        callback.setListener(null);
                    }
                    if (responseHandler != null) {
                        responseHandler.sendResponseMessage(response);
                    }
                } else {
                    if (callback != null) {
                        callback.setListener(null);
                    }
                    if (responseHandler != null) {
                        responseHandler.sendCancelMessage();
                    }
                }
            } catch (IOException e) {
                // An IOException on an interrupted thread is swallowed, so this call sends no
                // message and run goes on to send only the finish message.
                if (!Thread.currentThread().isInterrupted()) {
                    throw e;
                }
            }
        } else {
            if (callback != null) {
                callback.setListener(null);
            }
            if (responseHandler != null) {
                responseHandler.sendCancelMessage();
            }
        }
    }

    private void executeWithRetry() throws IOException {
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();

        boolean retry = true;
        IOException cause = null;
        while (retry) {
            try {
                executeRequest();
                // Any normal return, including a cancel or a swallowed interrupt, ends the loop at
                // once without consulting the retry handler.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                cause = ex;
                // The counter is incremented before the call, so the first failure after a reset
                // is reported as execution count 1.
                retry = retryHandler.retryRequest(cause, ++retryCount, httpContext);
            } catch (NullPointerException npe) {
                // wrap the NPE thrown by HttpClient so that it can be retried
                cause = new IOException("NPE in HttpClient" + npe.getMessage());
                npe.printStackTrace();
                retry = retryHandler.retryRequest(cause, ++retryCount, httpContext);
            }
        }
        try {
            // Reached only once the retry handler declines; the request is aborted before the
            // failure is raised, and any exception from abort is ignored.
            request.abort();
        } catch (Exception e) {
        }
        ConnectException ex = null;
        if (cause != null) {
            // The last failure becomes the cause of the ConnectException that run reports to the
            // handler.
            ex = new ConnectException();
            ex.initCause(cause);
        } else {
            ex = new ConnectException("unknow error like not support resuming of file transfers");
        }
        throw ex;
    }

    @Override
    public void run() {
        // Lowers this worker thread to Android's background priority before any network work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (responseHandler != null) {
                responseHandler.sendStartMessage();
            }

            if (callback != null) {
                // The tracker gets the handler as its listener while the request runs; responses,
                // cancels and failures set it back to null.
                callback.setListener((ResumableResponseHandler) responseHandler);
            }
            executeWithRetry();
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
            }
        } catch (Exception e) {

            // Any exception, including the ConnectException from executeWithRetry, ends in a
            // finish message followed by a failure message whose null body type follows
            // binaryResponse.
            if (callback != null) {
                callback.setListener(null);
            }
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                if (binaryResponse) {
                    responseHandler.sendFailureMessage(e, (byte[]) null);
                } else {
                    responseHandler.sendFailureMessage(e, (String) null);
                }
            }
        }
    }
}
