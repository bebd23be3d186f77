/*
 * Runnable posted by the panel that shows the PreviewThread bitmap in the preview image, or the
 * default skin drawable when there is none, then enables the share button.
 */
package com.baidu.input.theme;

import android.graphics.Bitmap;

import com.baidu.PreviewThread;
import com.baidu.input_epd.R;

class ThumbnailLoader implements Runnable {
    final ThemeSelectPanel owner;

    ThumbnailLoader(ThemeSelectPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bitmap bitmap = PreviewThread.getPreviewBitmap();
        if (bitmap == null) {
            // 这里设置的是默认主题缩略的图片
            owner.preview.setImageResource(R.drawable.theme_default_skin);
        } else {
            // 设置动态加载主题的图片
            owner.preview.setImageBitmap(bitmap);
        }
        owner.shareButton.setEnabled(true);
    }
}
