/*
 * Carries the err_no from an upload reply, together with the uploader that sent it.
 */
package com.baidu.voicerecognition.android;

class UploadResponse {
    final DataUploader uploader;

    UploadResponse(DataUploader uploader) {
        this.uploader = uploader;
    }

    public Integer errNo;

}
