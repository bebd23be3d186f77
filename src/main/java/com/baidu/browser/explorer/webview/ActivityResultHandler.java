package com.baidu.browser.explorer.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.baidu.browser.explorer.frame.BdFrameController;

import java.io.File;

/**
 * Hands the file chooser's result to the waiting upload callback.
 */
public class ActivityResultHandler {
    private boolean ignoreCancel;
    private BdFrameController host;
    private String cameraPath;
    private ValueCallback uploadCallback;
    private boolean resultDelivered;

    public ActivityResultHandler(final BdFrameController host) {
        this.host = host;
    }

    /**
     * Lets the user pick a file with contentIntent or take a photo, which the camera writes to
     * cameraPath; onActivityResult hands the choice to uploadCallback.
     */
    public void openFileChooser(final ValueCallback<Uri[]> uploadCallback, final Intent contentIntent) {
        this.uploadCallback = uploadCallback;
        this.cameraPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                System.currentTimeMillis() + ".jpg").getAbsolutePath();
        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.cameraPath)));
        final Intent chooser = Intent.createChooser(contentIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
        this.host.getActivity().startActivityForResult(chooser, 0);
    }

    public boolean isResultDelivered() {
        return this.resultDelivered;
    }

    public void onActivityResult(final int n, final Intent intent) {
        // 0 is RESULT_CANCELED and -1 is RESULT_OK. A cancel while ignoreCancel is set is
        // swallowed once, and the callback is not called.
        if (n == 0 && this.ignoreCancel) {
            this.ignoreCancel = false;
        } else {
            Uri data;
            if (intent != null && n == -1) {
                data = intent.getData();
            } else {
                data = null;
            }
            // No intent on success means the result was written to the camera file.
            if (data == null && intent == null && n == -1) {
                // openFileChooser set cameraPath.
                final File file = new File(this.cameraPath);
                if (file.exists() && this.host != null && this.host.getActivity() != null) {
                    data = Uri.fromFile(file);
                    // Asks the media scanner to index the new file.
                    this.host.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
                }
            }
            // Every other outcome delivers null. uploadCallback, set by openFileChooser, is cleared
            // afterwards so it gets one value.
            this.uploadCallback.onReceiveValue(data == null ? null : new Uri[] {data});
            this.uploadCallback = null;
            this.resultDelivered = true;
            this.ignoreCancel = false;
        }
    }
}
