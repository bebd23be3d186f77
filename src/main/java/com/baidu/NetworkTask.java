/*
 * Adapts an AbsLinkHandler into a BaseDownloadTask. start() connects the handler and reports start
 * and 0% progress; the handler's INetListener callback toUI then stores a copy of the result
 * strings and completes the task. The task counts as successful only when at least one string came
 * back. stop() cancels the handler and drops it, so isReady is false afterwards.
 */
package com.baidu;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;

/**
 *用来封装AbsLinkHandler
 */
public class NetworkTask extends BaseDownloadTask implements INetListener {

    public void setLinkHandler(AbsLinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }
    @Override
    public boolean isReady() {
        return this.linkHandler!= null;
    }
    @Override
    public AbsLinkHandler getLinkHandler() {
        return this.linkHandler;
    }

    public String[] getResultStrings() {
        return this.resultStrings;
    }

    @Override
    public void start() {
        if (linkHandler != null) {
            linkHandler.connect();
            notifyStarted();
            updateProgress(0);
        }
    }

    @Override
    protected void stop() {
        if (linkHandler != null) {
            linkHandler.cancelRunnable(true);
            linkHandler = null;
        }
    }

    @Override
    public void toUI(int command, String[] url) {
        // The array is cloned so later changes by the caller do not alter stored results. A null
        // or empty array completes the task as failed, without the 100% progress step.
        this.resultStrings = (url == null? null: url.clone());
        boolean success = url != null && url.length > 0;
        if (success) {
            updateProgress(100);
        }
        complete(success);
    }

    private AbsLinkHandler linkHandler;
    private String[] resultStrings;
}
