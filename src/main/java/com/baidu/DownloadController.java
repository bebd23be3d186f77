/*
 * Connects the emoji store UI to download tasks. It starts or cancels a package's type 2 task,
 * updates the DownloadButton stored in the package's userData, and acts as the listener that
 * receives the tasks' state changes. On a successful state 3 it unpacks the archive and registers
 * the package with the shared emoji manager. Every state change is then handed to a
 * StateUpdateTask posted on the bound view.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.lang.ref.WeakReference;

public class DownloadController implements DownloadStateListener {
    Context mContext;
    /**
     * Weak, so the controller does not keep the bound view alive; bindView sets it.
     */
    private WeakReference viewRef;

    public DownloadController(Context context) {
        mContext = context.getApplicationContext();
    }

    private void postStateUpdate(BaseDownloadTask task, int state) {
        // postDelayed runs the update on the view's UI thread after 20 ms. If no view is bound,
        // the view has been collected, or it is not shown, the update is dropped.
        View postView = viewRef == null ? (View) null : (View) viewRef.get();
        if (postView != null && postView.isShown())
            postView.postDelayed(new StateUpdateTask(this, task, state), 20);
    }

    public void startDownload(EmojiPackage emojiPackage) {
        if (emojiPackage != null) {
            // Passes this controller as the listener, so onStateChange receives the task's states.
            emojiPackage.getOrCreateTask((byte) 2, this);
            if (emojiPackage.userData != null)
                ((DownloadButton) emojiPackage.userData)
                        .setState(2);
        }
    }

    public void cancelDownload(EmojiPackage emojiPackage) {
        if (emojiPackage != null
                && emojiPackage
                        .getTask((byte) 2) != null) {
            emojiPackage
                    .cancelTask((byte) 2);
            Toast.makeText(
                    mContext,
                    emojiPackage.name
                            + mContext.getResources().getString(
                                    R.string.skin_download_cancelled),
                    Toast.LENGTH_SHORT).show();
            if (emojiPackage.userData != null) {
                ((DownloadButton) emojiPackage.userData)
                        .setState(emojiPackage.type == 3 ? 1 : 0);
            }
        }
    }

    public void bindView(View view) {
        // Replaces the context given at construction with the bound view's application context.
        mContext = view.getContext().getApplicationContext();
        viewRef = new WeakReference(view);
    }

    @Override
    public void onStateChange(BaseDownloadTask task, int state) {
        if (state == 3 && task.isSuccess()) {
            EmojiPackage emojiPackage = (EmojiPackage) task.getTag();
            boolean result = emojiPackage.unpackPackage();
            // The unpack result overwrites the task's success flag, so StateUpdateTask shows the
            // failure toast when unpacking fails.
            task.setSuccess(result);
            if (result && mContext != null) {
                // The shared manager is created lazily on the first successful unpack.
                if (AppState.emojiManager == null)
                    AppState.emojiManager = new EmojiManager(mContext);
                AppState.emojiManager.addPackage(mContext, emojiPackage.uid, false,
                        false);
            }
        }
        postStateUpdate(task, state);
    }
}
