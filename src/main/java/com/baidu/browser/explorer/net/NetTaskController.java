package com.baidu.browser.explorer.net;

import com.baidu.android.appswitchsdk.utils.BdLog;

/**
 * Binds one request to a dispatcher. It runs the request on a runner from NetManager, or queues it
 * at the dispatcher's priority when no runner is free. start records the request and links it back
 * to this controller; stop unlinks it and stops it.
 */
public class NetTaskController
{
    private NetRunner runner;
    private PrefClickListener dispatcher;
    private NetRequest request;
    
    public NetTaskController(final PrefClickListener dispatcher) {
        this.dispatcher = dispatcher;
    }
    
    public boolean hasRequest() {
        return this.request != null;
    }
    
    public void attachRunner(final NetRunner runner) {
        (this.runner = runner).setDispatcher(this.dispatcher);
    }
    
    public void setRequest(final NetRequest request) {
        this.request = request;
    }
    
    // Runs the request on an idle runner, or queues it by the dispatcher's priority.
    public boolean start(final NetRequest request) {
        // Any exception while starting is logged and reported as false. The request stays
        // recorded, so stop can still stop it.
        try {
            this.request = request;
            this.request.setDispatcher(this.dispatcher);
            this.request.setController(this);
            this.runner = NetManager.getInstance().obtainRunner();
            if (this.runner != null) {
                this.runner.setDispatcher(this.dispatcher);
                this.runner.execute(this.request);
            }
            else {
                NetManager.getInstance().enqueue(this.request, this.dispatcher.getPriority());
            }
            return true;
        }
        catch (Exception ex) {
            BdLog.w("start Exception", ex);
            return false;
        }
    }
    
    public void stop() {
        // The back-link is cleared before stopping, so the stopped request no longer refers to
        // this controller.
        if (this.request != null) {
            this.request.setController(null);
            this.request.stop();
            this.request = null;
        }
    }
}
