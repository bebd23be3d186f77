/*
 * Routes HTTP request lifecycle events to overridable callbacks through android.os.Message
 * envelopes tagged with a code: 0 success, 1 failure, 2 start, 3 finish, 5 cancel. sendMessage
 * calls handleMessage directly, so each callback runs synchronously on the sending thread and no
 * Handler or Looper is involved. A success goes sendSuccessMessage → handleMessage →
 * dispatchSuccess → handleSuccess → onSuccess(int, String) → onSuccess(String). A failure goes
 * sendFailureMessage → handleFailureMessage → onFailure → onThrowable. Subclasses override the on*
 * methods, which do nothing by default beyond this chaining.
 */
package com.baidu;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class ResponseHandler {
    protected void sendCancelMessage() {
        this.sendMessage(obtainMessage(5, null));
    }

    public void handleSuccess(int s, final Header[] h , final String r) {
        this.onSuccess(s, r);
    }

    protected void sendMessage(Message message) {
        this.handleMessage(message);
    }

    public void onThrowable(Throwable t) {
    }

    protected void sendSuccessMessage(int s, final Header[] h, final String r) {
        this.sendMessage(this.obtainMessage(0, new Object[]{s, h, r}));
    }

    protected void dispatchSuccess(int s, final Header[] h, final String r) {
        this.handleSuccess(s, h, r);
    }

    protected void handleFailureMessage(final Throwable t, final String r) {
        this.onFailure(t, r);
    }

    protected void handleMessage(final Message message) {
        Object[] obj;
        // Code 5 from sendCancelMessage has no case here, so a cancel reaches no callback.
        switch (message.what) {
            case 0:

                obj = (Object[]) message.obj;
                // obj[0] is the status code that sendSuccessMessage autoboxed into the payload
                // array.
                dispatchSuccess(((Integer) obj[0]).intValue(),
                        (Header[]) obj[1], (String) obj[2]);
                break;
            case 1:

                obj = (Object[]) message.obj;
                // A null body is replaced with "error" before onFailure is called, while a null
                // throwable is passed on as null.
                if (obj[0] != null && obj[1] != null)
                    this.handleFailureMessage((Throwable) obj[0], obj[1]
                            .toString());
                else if (obj[1] == null)
                    this.handleFailureMessage((Throwable) obj[0], "error");
                else if (obj[0] == null)
                    this.handleFailureMessage(null, obj[1].toString());
                else
                    this.handleFailureMessage(null, "error");
                break;
            case 2:

                onStart();
                break;
            case 3:

                onFinish();
                break;
        }
    }

    /**
     * Message.obtain takes an instance from the platform pool; what carries the event code and obj
     * the payload.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg = Message.obtain();
        msg.what = responseMessage;
        msg.obj = response;
        return msg;
    }

    public void onFailure(final Throwable e, final String response) {
        this.onThrowable(e);
    }

    public void onFinish() {
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, final String response) {
        this.onSuccess(response);
    }

    public void onSuccess(final String response) {
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        this.sendMessage(this.obtainMessage(1, new Object[]{e, responseBody}));
    }

    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        this.sendMessage(this.obtainMessage(1, new Object[]{e, responseBody}));
    }

    protected void sendFinishMessage() {
        this.sendMessage(obtainMessage(3, null));
    }

    /**
     * Reads the whole entity as UTF-8 through BufferedHttpEntity before checking the status,
     * leaving the body null when there is no entity. A status of 300 or more throws
     * HttpResponseException with the code and reason phrase, sends no message, and leaves the
     * exception to the caller.
     */
    void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            responseBody = EntityUtils
                    .toString(new BufferedHttpEntity(entity),"UTF-8");
        }
        if (status.getStatusCode() >= 300) {
            throw new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase());
        }
        this.sendSuccessMessage(status.getStatusCode(),
                response.getAllHeaders(), responseBody);

    }

    protected void sendStartMessage() {
        this.sendMessage(obtainMessage(2, null));
    }

}
