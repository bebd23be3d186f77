/*
 * Holds an icon file path, a Handler and a cache id, all set by initData. On a network reply it
 * posts a message to that handler carrying a weak reference to itself, so the queued message holds
 * no strong reference to the view.
 */
package com.baidu.input.layout.store.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.input.network.INetListener;

import java.lang.ref.WeakReference;

public class StoreImageView extends ImageView implements INetListener
{
    private String iconFilePath;
    private Handler handler;
    private String cacheId;

    public StoreImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public String getCacheId()
    {
        return cacheId;
    }

    public String getIconFilePath()
    {
        return iconFilePath;
    }

    public void initData(String filePath, Handler handler, String cacheId)
    {
        iconFilePath = filePath;
        this.handler = handler;
        this.cacheId = cacheId;
    }

    public void toUI(int id, String[] data)
    {
        // A message is sent only for a successful reply whose second entry equals this view's file
        // path, so replies for other files are ignored. initData must have set both the path and
        // the handler first.
        if (data != null && data.length > 1 && data[0].equals("true") && handler != null && iconFilePath != null && data[1].equals(iconFilePath))
        {
            Message msg = new Message();
            msg.obj = new WeakReference(this);
            if (handler != null)
                handler.sendMessage(msg);
        }
    }
}
