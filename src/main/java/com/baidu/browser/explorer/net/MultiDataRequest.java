/*
 * Posts a form body to a URL and hands the response back as text. post creates a PrefClickListener
 * on first use, registers this object as its listener, then builds and starts a POST request. The
 * net callbacks share one ResponseBuffer: onTaskStart opens it and onDownloadData appends each
 * chunk. onDownloadComplete reads the bytes, closes the buffer, decodes them as UTF-8 and passes
 * the string to the ConfigListener given to setCallback. An error closes the buffer without
 * calling the callback.
 */
package com.baidu.browser.explorer.net;

import android.text.TextUtils;

import com.baidu.android.appswitchsdk.utils.BdLog;

import java.io.UnsupportedEncodingException;

public class MultiDataRequest implements NetListener {
    /**
     * Created once in the constructor and reused for each request, so it holds the body of
     * whichever request is running.
     */
    private ResponseBuffer buffer = null;
    private ConfigListener callback;
    private PrefClickListener dispatcher;

    public MultiDataRequest() {
        this.buffer = new ResponseBuffer();
    }

    @Override
    public void onDownloadComplete(final PrefClickListener prefClickListener) {
        BdLog.d("onNetDownloadComplete");
        if (this.buffer != null) {
            final byte[] byteArray = this.buffer.toByteArray();
            this.buffer.close();
            Label_0076:
            {
                // When the buffer yields no bytes, the callback is not called.
                if (byteArray == null) {
                    break Label_0076;
                }
                try {
                    final String s = new String(byteArray, "UTF-8");
                    if (this.callback != null) {
                        this.callback.onStringReceived(s);
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDownloadData(final PrefClickListener prefClickListener, final NetRequest netRequest, final byte[] array, final int n) {
        if (this.buffer != null) {
            this.buffer.write(array, n);
        }
    }

    @Override
    public void onDownloadError(final PrefClickListener prefClickListener, final NetRequest netRequest, final NetError netError, final int n) {
        BdLog.d("onNetDownloadError");
        if (this.buffer != null) {
            this.buffer.close();
        }
    }

    @Override
    public void onReceiveHeaders(final PrefClickListener prefClickListener, final NetRequest netRequest) {
        BdLog.d("onNetReceiveHeaders");
    }

    @Override
    public void onResponseCode(final PrefClickListener prefClickListener, final NetRequest netRequest, final int n) {
        BdLog.d("onNetResponseCode");
    }

    @Override
    public void onStateChanged(final PrefClickListener prefClickListener, final NetRequest netRequest, final NetState netState, final int n) {
        BdLog.d("onNetStateChanged");
    }

    @Override
    public void onTaskComplete(final PrefClickListener prefClickListener, final NetRequest netRequest) {
        BdLog.d("onNetTaskComplete");
    }

    @Override
    public void onTaskStart(final PrefClickListener prefClickListener, final NetRequest netRequest) {
        BdLog.d("onNetTaskStart");
        if (this.buffer != null) {
            this.buffer.open();
        }
    }

    @Override
    public void onUploadComplete(final PrefClickListener prefClickListener, final NetRequest netRequest) {
        BdLog.d("onNetUploadComplete");
    }

    @Override
    public void onUploadData(final PrefClickListener prefClickListener, final NetRequest netRequest, final int n, final int n2) {
        BdLog.d("onNetUploadData");
    }

    /**
     * s is the URL and str the value of the cate[sys_sdk_api] field. An empty URL sends nothing.
     * An empty or null str still sends the field with no value, as "cate[sys_sdk_api]=". getBytes
     * uses the platform default charset.
     */
    public void post(final String s, final String str) {
        if (!TextUtils.isEmpty(s)) {
            // The dispatcher is made once and kept, so later posts go through the same one and
            // reach this listener.
            if (this.dispatcher == null) {
                this.dispatcher = new PrefClickListener();
                this.dispatcher.setListener(this);
            }
            final NetRequest request = this.dispatcher.createRequest(s);
            if (request != null) {
                request.setMethod(HttpMethod.METHOD_POST);
                request.setPostData((!TextUtils.isEmpty(str) ? "cate[sys_sdk_api]=" + str : "cate[sys_sdk_api]=").getBytes());
                request.start();
            }
        }
    }

    public void setCallback(final ConfigListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldRetry(final PrefClickListener prefClickListener, final NetRequest netRequest, final int n) {
        // Failed requests are never retried.
        return false;
    }
}
