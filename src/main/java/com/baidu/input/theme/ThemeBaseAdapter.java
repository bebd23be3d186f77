/*
 * Base list adapter with delayed thumbnail loading. Subclasses post messages with what 101, the
 * row index as arg1 and the row view as obj to a CallbackHandler built with this adapter.
 * cancelLoad removes the messages for one row view, and clean removes all of them. One default
 * skin bitmap is shared by every instance, setColumns sizes thumbnails from the screen width, and
 * decodeFile samples images down towards that size.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

/**
 * Theme列表显示基类，注意缩略图的延迟加载处理
 */
public abstract class ThemeBaseAdapter extends BaseAdapter {
    /**
     * Static, so every adapter shares it; release recycles it, and the next constructor decodes it
     * again.
     */
    protected static Bitmap defaultSkinBitmap = null;
    protected int thumbHeight = 80;
    protected int thumbWidth = 100;
    private Handler mHandler;

    /**
     * Holds the context of the activity
     */
    protected Context mContext;

    public ThemeBaseAdapter(Context context) {
        mHandler = new CallbackHandler(this);
        mContext = context;
        if (null == defaultSkinBitmap) {
            defaultSkinBitmap = BitmapFactory.decodeResource(mContext
                    .getResources(), R.drawable.theme_default_skin);
        }
    }

    /**
     * 释放默认图片
     */
    public static void release() {
        if (null != defaultSkinBitmap) {
            defaultSkinBitmap.recycle();
        }
        defaultSkinBitmap = null;
    }

    /**
     * 延迟发送装载图片的消息
     * 
     * @param what 要装载的行索引
     */
    protected void postLoadMessage(View parent, int what, int arg1, int delayed) {
        // The row view is the message object, so cancelLoad can remove exactly that row's
        // messages.
        Message msg = mHandler.obtainMessage(101, what, 0,
                parent);
        mHandler.sendMessageDelayed(msg, delayed);
    }

    /**
     * 将该行尚未处理的装载图片消息从handler中删除
     */
    protected void cancelLoad(View parent) {
        // Removes only messages with what 101 whose object is this same view instance.
        mHandler.removeMessages(101, parent);
    }

    /**
     * 装载图片
     * 
     * @param parent 所要装载图片的行
     * @param startIndex 所要装载的图片的索引
     */
    protected abstract void updateItemView(View parent, int startIndex,
            int count);

    /**
     * 释放资源
     */
    public void clean() {
        if (mHandler != null) {
            mHandler.removeMessages(101);
        }
    }

    protected Bitmap decodeFile(String path) {
        Bitmap b = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size, so no pixels are loaded yet.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int scale = Math.round((float) opts.outWidth / thumbWidth);
            int h = Math.round((float) opts.outHeight / thumbHeight);
            // The smaller of the two ratios is used, so the image is not shrunk far below the
            // thumbnail on either side: 400x240 with a 100x80 thumbnail gives 4 and 3, so 3 is
            // used. A ratio below 0.5 rounds to 0, which the decoder treats as no sampling.
            if (scale >= h) {
                scale = h;
            }
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            b = BitmapFactory.decodeFile(path, opts);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b;
    }

    /**
     * 设置缩略图尺寸
     * 
     * @param columns 列数
     */
    public void setColumns(int columns) {
        // Example with appScale 1, screenWidth 480 and 2 columns: space 8 and width 236; 236 > 64,
        // so space becomes 29; width 207 is rounded down to a multiple of 20, giving 200 by 160.
        int space = (int) (8 * AppState.appScale);
        int width = (ImeThemeActivity.screenWidth - space) / columns;
        if (width > space * 8) {
            space = width / 8;
        }
        width -= space;
        thumbWidth = width / 20 * 20;
        thumbHeight = (int) (thumbWidth * 0.8f);
    }
}
