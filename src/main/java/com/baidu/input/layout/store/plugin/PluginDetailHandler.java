/*
 * Applies messages to a PluginDetailView on its Looper thread, chosen by msg.what: refresh the
 * views, show a decoded image, show a toast, report an install about to start, or show the
 * associate-plugin dialog. Every message is dropped while the view has no plugin.
 */
package com.baidu.input.layout.store.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.PluginDownloadManager;
import com.baidu.input.plugin.PluginManager;

class PluginDetailHandler extends Handler {
    final PluginDetailView detailView;
    
    PluginDetailHandler(PluginDetailView detailView) {
        super();
        this.detailView = detailView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (detailView.plugin == null)
        {
            return;
        }
        switch (msg.what)
        {
        case 0:
            // An arg1 of 1 is passed on as true for the second updateViews flag; any other value
            // gives false.
            detailView.updateViews(true, msg.arg1 == 1);
            break;
        case 1:
            if (msg.obj != null && msg.obj instanceof String)
            {
                String obj = (String) msg.obj;

                // obj is the path of an image file. The decoded bitmap goes into every view whose
                // expected path equals it and that has no image loaded yet, so one file can fill
                // both thumbnails and the icon.
                Bitmap bitmap = BitmapFactory.decodeFile(obj);
                if (bitmap != null && !detailView.thumb1View.isLoadBmp() && detailView.plugin.getThumb1Path() != null
                        && obj.equals(detailView.plugin.getThumb1Path()))
                {
                    detailView.thumb1View.setImageBitmap(bitmap);
                }

                if (bitmap != null && !detailView.thumb2View.isLoadBmp() && detailView.plugin.getThumb2Path() != null
                        && obj.equals(detailView.plugin.getThumb2Path()))
                {
                    detailView.thumb2View.setImageBitmap(bitmap);
                }
                if (bitmap != null && !detailView.iconLoaded && detailView.plugin.getStoreIconPath() != null
                        && detailView.plugin.getStoreIconPath().equals(obj))
                {
                    detailView.iconView.setImageBitmap(bitmap);
                }

                if (PluginManager.getInstance() != null)
                    PluginManager.getInstance().ensureNoMediaFile();
            }
            break;
        case 2:
            if (detailView.mContext != null && msg.obj != null && msg.obj instanceof String)
            {
                String str = (String) msg.obj;
                Toast.makeText(detailView.mContext, str, Toast.LENGTH_SHORT).show();
            }
            break;
        case 3:
            if (detailView.installListener != null && msg.obj != null && msg.obj instanceof String) {
                String packageName = (String)msg.obj;
                detailView.installListener.beforePluginInstall(packageName);
            }
            break;
        case 4:
            if (detailView.statusButton != null)
            {
                // PluginInstallController.tryAssociatePlugin sends what 4 when an installed plugin
                // can be associated. Any download task for the package is then removed and the
                // button returns to its resting state.
                detailView.statusButton.showAssoicatePluginDialog();
                PluginDownloadManager.getInstance().removeTask(detailView.plugin.getPackageName());
                detailView.statusButton.recoveryState();
            }
            break;
        }
    }
}
