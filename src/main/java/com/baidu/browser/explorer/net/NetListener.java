package com.baidu.browser.explorer.net;

/**
 * Events of the requests a PrefClickListener starts, called on the runner's thread in this order:
 * onTaskStart, onStateChanged, onUploadData and onUploadComplete for a post body,
 * onResponseCode, onReceiveHeaders, onDownloadData per chunk, then onDownloadComplete or
 * onDownloadError, and last onTaskComplete.
 */
public interface NetListener {
    void onTaskStart(PrefClickListener net, NetRequest request);

    void onStateChanged(PrefClickListener net, NetRequest request, NetState state, int value);

    void onUploadData(PrefClickListener net, NetRequest request, int sent, int total);

    void onUploadComplete(PrefClickListener net, NetRequest request);

    /**
     * This is called before the status is checked, so error statuses arrive here too.
     */
    void onResponseCode(PrefClickListener net, NetRequest request, int code);

    void onReceiveHeaders(PrefClickListener net, NetRequest request);

    /**
     * data is a buffer the runner reuses. Only its first length bytes are valid, and the next
     * chunk overwrites them.
     */
    void onDownloadData(PrefClickListener net, NetRequest request, byte[] data, int length);

    /**
     * This comes only for a body read to its end while the request was not stopped.
     */
    void onDownloadComplete(PrefClickListener net);

    /**
     * value is the http status for ERROR_HTTP and the attempt number for ERROR_IO.
     */
    void onDownloadError(PrefClickListener net, NetRequest request, NetError error, int value);

    /**
     * This is the last call for every request a runner performs, whether it was stopped or not.
     */
    void onTaskComplete(PrefClickListener net, NetRequest request);

    /**
     * Asked after a failed attempt (0 for the first); true tries the request again.
     */
    boolean shouldRetry(PrefClickListener net, NetRequest request, int attempt);
}
