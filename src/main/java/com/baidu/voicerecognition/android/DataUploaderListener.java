package com.baidu.voicerecognition.android;

/**
 * Told once when an upload of {@link DataUploader} ends.
 */
public interface DataUploaderListener extends NoProGuard {
    /**
     * @param uploader the uploader that ran the upload
     * @param result   the server's err_no on a reply, else DataUploader.ERROR_NETWORK_CONNECT_ERROR or
     *                 DataUploader.ERROR_RESPONSE_PARSE_ERROR
     */
    void onCompleted(DataUploader uploader, int result);
}
