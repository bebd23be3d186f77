package com.baidu.voicerecognition.android;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Handy tool for uploading user data.
 * <p>
 * Usage:
 * <p>
 * <code>
 * DataUploader apiClient = new DataUploader(context);<br />
 * apiClient.setDataUploaderListener(listener);<br />
 * apiClient.uploadContactsData(contactsData);
 * </code>
 */
public class DataUploader implements NoProGuard {
    public static final int ERROR_NETWORK_CONNECT_ERROR = 0x01; // 网络连接错误
    public static final int ERROR_RESPONSE_PARSE_ERROR = 0x02; // 返回的结果无法正确解析
    public static final int SERVER_RESPONSE_SUCCEED = 0x00; // 上传成功
    private Context context;
    private DataUploaderListener listener;
    String serverUrl; // 服务器地址
    int productId; // 语音产品ID
    boolean productIdSet; // 是否手动设置过 Product ID
    private DataUploadTask uploadTask; // 联系人上传Task，方便取消上传

    /**
     * Constructor
     *
     * @param context context
     */
    public DataUploader(Context context) {
        this.context = context;
        serverUrl = UploadDefaults.serverUrl;
        productId = UploadDefaults.productId;
        productIdSet = false;
    }

    /**
     * Cancel uploading.
     */
    public void cancelUpload() {
        // Safe to call repeatedly; the field is cleared so a second cancel does nothing and a
        // finished task is not cancelled twice.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
    }

    /**
     * Set API key.
     *
     * @param apiKey    api key
     * @param secretKey secret key
     */
    public void setApiKey(String apiKey, String secretKey) {
        // Keys go to the shared per-context store, so they affect every user of that store, not
        // just this uploader.
        AuthStore.getInstance(context).apiKey = apiKey;
        AuthStore.getInstance(context).secretKey = secretKey;
        AuthStore.getInstance(context).update();
    }

    /**
     * Set listener
     *
     * @param listener listener notified about the upload
     */
    public void setDataUploaderListener(DataUploaderListener listener) {
        this.listener = listener;
    }

    /**
     * Set product ID, this method is optional
     *
     * @param productId product ID
     */
    public void setProductID(int productId) {
        this.productId = productId;
        // Records that the ID was chosen explicitly, so it can be told apart from the default
        // copied in the constructor.
        productIdSet = true;
    }

    /**
     * Set server URL, this method is optional.
     *
     * @param url server URL
     */
    public void setServerURL(String url) {
        serverUrl = url;
    }

    /**
     * Upload contacts data in a background task, cancelling any running upload first.
     *
     * @param contacts contacts data
     */
    @SuppressLint("NewApi")
    public void uploadContactsData(byte[] contacts) {
        // Only one upload runs at a time: any task still in flight is cancelled before the new one
        // replaces it in the field.
        cancelUpload();
        // The task is given this uploader, so it sees the server URL and product ID as they stand
        // now; setters called after this point may not reach it.
        uploadTask = new DataUploadTask(this, context, contacts, listener);
        uploadTask.start();
    }
}
