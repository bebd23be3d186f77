/*
 * Runs on the thread of the Looper it was created on and finishes an icon load. It takes a
 * WeakReference to a StoreImageView, decodes the file at the view's icon path, shows the bitmap,
 * and stores it as a SoftReference in PluginIconLoader's shared iconCache under the view's cache
 * id. It then makes sure the no-media file and directory exist.
 */
package com.baidu.input.layout.store.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.baidu.AppItem;
import com.baidu.input.plugin.PluginManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

class IconLoadHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        try
        {
            if (msg.obj != null && msg.obj instanceof WeakReference)
            {
                WeakReference sirWeakRef = (WeakReference)msg.obj;
                // The view may have been collected since the message was sent. In that case
                // nothing is decoded, cached or created.
                if(sirWeakRef != null && sirWeakRef.get() != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(
                            ( (StoreImageView)sirWeakRef.get()).getIconFilePath());
                    if (bitmap != null)
                    {
                        ( (StoreImageView)sirWeakRef.get()).setImageBitmap(bitmap);
                        PluginIconLoader.iconCache.put( ( (StoreImageView)sirWeakRef.get()).
                                getCacheId(), new SoftReference<Bitmap>(bitmap));
                    }

                    if (PluginManager.getInstance() != null) {
                        PluginManager.getInstance().ensureNoMediaFile();
                    }
                    AppItem.createNoMediaDir();
                }
            }
        } catch (Throwable t)
        {

        }
    }
}
