/*
 * Plugin status button that, in state 3, draws a download background, an update icon and a white
 * label centered in the inherited label area; in other states it draws only what the superclass
 * draws.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.baidu.input.layout.store.plugin.PluginStatusButton;
import com.baidu.input_epd.R;

public class EasrUpdateStatusButton extends PluginStatusButton {

    public EasrUpdateStatusButton(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 3:
                setBackgroundResource(R.drawable.theme_mark_background_download);
                // The drawable is fetched again on every draw and sized to iconRect before it is
                // drawn.
                icon = getResources().getDrawable(R.drawable.voice_update);
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                icon.draw(canvas);
                // Falls back to a fixed label when none has been set, so drawText never receives
                // null.
                if (label == null) {
                    label = "\ufffd\ufffd\ufffd\ufffd";
                }
                textPaint.setColor(Color.WHITE);
                // Adding a third of the text size to the center Y moves the baseline down, so the
                // glyphs sit roughly centered in labelRect.
                canvas.drawText(label, (float) labelRect.centerX(), (float) labelRect.centerY() + textPaint.getTextSize() * 1.0F / 3F, textPaint);
                break;
            default:
                break;
        }
    }
}
