package com.baidu.browser.explorer.net;

/**
 * A client of the net layer. It makes requests that report to it, starts them, and hands their
 * events to its NetListener.
 */
public class PrefClickListener {
    private NetListener listener;
    private int priority;

    public void setListener(final NetListener listener) {
        this.listener = listener;
    }

    /**
     * The runner calls the listener without a null check, so it has to be set before any request
     * runs.
     */
    NetListener getListener() {
        return this.listener;
    }

    /**
     * Queued requests of a client with a higher priority run first.
     */
    public int getPriority() {
        return this.priority;
    }

    public NetRequest createRequest(final String url) {
        return NetRequest.create(this, url);
    }

    /**
     * Called by NetRequest.start. Each request gets its own controller.
     */
    void startRequest(final NetRequest request) {
        // A new controller per request means requests of the same client share no controller.
        new NetTaskController(this).start(request);
    }
}
