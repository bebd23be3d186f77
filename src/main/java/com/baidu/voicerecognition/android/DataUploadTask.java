/*
 * Uploads a block of bytes to the uploader's server URL on its own thread and reports the outcome
 * to an optional listener. run builds a multipart-style body, sets it on the HttpPost created in
 * the constructor, and calls sendRequest, which turns the outcome into a small result code. The
 * body holds a gzip-compressed JSON parameter block followed by the raw data. cancel may be called
 * from another thread: it sets a flag and aborts the shared HttpPost, and sendRequest checks the
 * flag to turn the failure this causes into a silent cancelled result. Thread.start can run only
 * once, so each upload needs a new task.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据的线程。
 * 
 */
class DataUploadTask extends Thread {
    /**
     * Supplies the server URL, the product id and the productIdSet flag that choose the request
     * fields, and is passed back to the listener.
     */
    final DataUploader uploader;
    private HttpPost httpPost;
    private byte[] data;
    private Context context;

    /**
     * Starts as "no response" and is replaced by the raw reply body in parseResponse before
     * parsing, so error logs show what the server sent.
     */
    private String errorMessage = "no response";
    /**
     * Set by cancel; sendRequest reads it to report result 3 instead of a failure.
     */
    private boolean cancelled;
    private DataUploaderListener listener;
    /**
     * Filled by sendRequest; run reads its errNo only when the result is 0.
     */
    private UploadResponse response;

    /**
     * constructor.
     * 
     * @param uploader
     * @param context
     * @param data
     * @param listener
     *            null is allowed
     */
    public DataUploadTask(DataUploader uploader, Context context, byte[] data, DataUploaderListener listener) {
        this.uploader = uploader;
        this.context = context;
        this.data = data;
        this.httpPost = new HttpPost(uploader.serverUrl);
        this.listener = listener;
    }

    /**
     * Expects {"result":{"err_no":N}} and returns an UploadResponse carrying N, so
     * {"result":{"err_no":0}} gives errNo 0. A missing key or a non-JSON body throws
     * JSONException, which sendRequest turns into result 2.
     */
    private UploadResponse parseResponse(String json) throws JSONException {
        this.errorMessage = json;
        SpeechLogger.logD("get response: " + json);
        UploadResponse result = new UploadResponse(this.uploader);
        JSONObject jo = new JSONObject(json);
        JSONObject ret = jo.getJSONObject("result");
        int errNo = ret.getInt("err_no");
        result.errNo = errNo;
        return result;
    }

    private HttpEntity buildRequestEntity() {
        final JSONObject jo = new JSONObject();
        try {
            String pfm = Utility.getPlatform();
            // The platform string gets the suffix "&1" on Wi-Fi and "&3" otherwise.
            if (Utility.isWifiConnected(this.context)) {
                pfm += "&1";
            } else {
                pfm += "&3";
            }
            jo.put("pfm", pfm);
            final String ver = "1.6.1.0-11793+";
            jo.put("ver", ver);
            jo.put("uid", DeviceIdUtil.getDeviceId(this.context));
            final String pdt = String.valueOf(this.uploader.productId);
            jo.put("pdt", pdt);
            // Without a product id set, the stored auth token is sent; with one, the app package
            // name is sent instead.
            if (!this.uploader.productIdSet) {
                jo.put("tok", AuthStore.getInstance(this.context).getToken());
            } else {
                final String app = this.context.getPackageName();
                jo.put("app", app);
            }
            // A fresh random UUID for every request.
            final String guid = UUID.randomUUID().toString();
            jo.put("glb", guid);
            final int idx = -1;
            jo.put("idx", idx);
            final String fun = String.valueOf(268435456);
            jo.put("fun", fun);
            jo.put("rtn", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jo.toString();
        // The logged copy replaces the token value with ***; the request itself keeps the real
        // value.
        SpeechLogger.logD("request params: " + param.replaceAll("\"tok\":\"[^\"]*\"", "\"tok\":\"***\""));
        final byte[] paramData = GzipUtil.gzip(param.getBytes());
        // Overwrites the first two bytes of the gzip output, which in a gzip stream are its fixed
        // magic header bytes, so the body does not begin with the standard gzip signature.
        paramData[0] = 117;
        paramData[1] = 123;
        // Each delimiter line is "--" plus the boundary declared in the content type, and the
        // closing one adds a trailing "--", as in multipart bodies.
        final String requestMD = "\r\n----BD**VR++LIB\r\n";
        final byte[] requestMDData = requestMD.getBytes();
        final String endSpliter = "\r\n----BD**VR++LIB--\r\n";
        final byte[] endSpliterData = endSpliter.getBytes();
        // Exact size of the five appended pieces: the delimiter is 19 bytes and the closing one
        // 21, so a 100-byte parameter block with 3200 bytes of data gives 38 + 100 + 21 + 3200 =
        // 3359.
        final int bufferSize = requestMDData.length * 2 + paramData.length + endSpliterData.length + this.data.length;
        final ByteArrayBuffer buffer = new ByteArrayBuffer(bufferSize);
        buffer.append(requestMDData, 0, requestMDData.length);
        if (paramData != null) {
            buffer.append(paramData, 0, paramData.length);
        }
        buffer.append(requestMDData, 0, requestMDData.length);
        buffer.append(this.data, 0, this.data.length);
        buffer.append(endSpliterData, 0, endSpliterData.length);
        final ByteArrayEntity reqBody = new ByteArrayEntity(buffer.toByteArray());
        reqBody.setContentType("multipart/form-data; boundary=--BD**VR++LIB");
        return reqBody;
    }

    /**
     * Returns 0 on success, 1 on a protocol or I/O failure, 2 on a missing, non-JSON or unparsable
     * reply, 3 when cancelled, and otherwise the HTTP status when it is not 200.
     */
    private int sendRequest() {
        final ProxyHttpClient httpClient = new ProxyHttpClient(this.context, new ConnectManager(this.context));
        final int CONNECT_TIMEOUT_MS = 30000;
        final int READ_TIMEOUT_MS = 30000;
        // Connecting and waiting for data each time out after 30 seconds; a timeout surfaces as an
        // IOException and gives result 1.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), READ_TIMEOUT_MS);
        try {
            final HttpResponse response = httpClient.execute(this.httpPost);
            final StatusLine sl = response.getStatusLine();
            final int status = sl.getStatusCode();
            if (status != 200) {
                return status;
            }

            final HttpEntity en = response.getEntity();
            if (en == null || en.getContentType() == null) {
                SpeechLogger.logE("parse error, missing body or content-type");
                return 2;
            }
            final String contentType = en.getContentType().getValue();
            // Only the exact content type text/json is parsed; a value carrying parameters such as
            // a charset falls to result 2.
            if (contentType.equals("text/json")) {
                this.response = parseResponse(EntityUtils.toString(en, "utf-8"));
                if (this.response == null) {
                    SpeechLogger.logE("get bad response: " + this.errorMessage);
                    return 2;
                } else {
                    // A cancel that lands after the reply was read still takes precedence, so no
                    // callback is made.
                    if (this.cancelled) {
                        return 3;
                    }
                    return 0;
                }
            } else {
                SpeechLogger.logE("parse error, content-type: " + contentType);
                return 2;
            }

        } catch (ClientProtocolException e) {
            return 1;
        } catch (IOException e) {
            // cancel aborts the HttpPost, which makes the blocking execute fail with an
            // IOException; the flag separates that case from a network error.
            if (this.cancelled) {
                return 3;
            } else {
                return 1;
            }
        } catch (JSONException e) {
            // Falls through to return 2 after the finally block closes the client.
            SpeechLogger.logE("get bad response, expect json, get: " + this.errorMessage);
        } finally {
            // Runs on every return path, so the client is closed once per request.
            httpClient.close();
        }
        return 2;
    }

    /**
     * cancel request.
     */
    public void cancel() {
        // The flag is set before abort, so the failure that abort causes is already seen as a
        // cancel.
        this.cancelled = true;
        this.httpPost.abort();
    }

    @Override
    public void run() {
        // The body is built here on the task thread, so gzipping and buffer assembly run off the
        // caller's thread.
        this.httpPost.setEntity(buildRequestEntity());
        int result = sendRequest();
        SpeechLogger.logD("http request task result: " + result);
        // A cancelled task, or one without a listener, ends silently.
        if (result == 3 || this.listener == null) {
            return;
        }
        // Success passes the server's err_no, while results 1 and 2 pass the code itself. Any
        // other value, such as a non-200 HTTP status, matches no case, so the listener is not
        // called.
        switch (result) {
        case 0:
            SpeechLogger.logD("request success!");
            this.listener.onCompleted(this.uploader, this.response.errNo);
            break;
        case 1:
        case 2:
            SpeechLogger.logE("request error!");
            this.listener.onCompleted(this.uploader, result);
            break;
        }
    }
}
