package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Class MarkView. Draws the labels under a seek bar preference.
 */
public final class MarkView extends View {
  /** Start point.*/
  public int minValue;

  /** End point.*/
  public int max;

  /** Default progress.*/
  public int baseValue;

  /** Left mark info.*/
  public String leftLabel;

  /** Right mark info.*/
  public String rightLabel;

  /** This is a middle ruler. default is true.*/
  public boolean showTicks = true;

  /** The paint. use at draw*/
  private Paint paint;

  /**
   * Instantiates a new mark view.
   * @param context Context information
   * @param attrs   Attributes
   */
  public MarkView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint();
    paint.setAntiAlias(true);
  }

  /**
   * On draw.
   * @param canvas  Canvas
   */
  @Override
  protected void onDraw(final Canvas canvas) {
    final int maxValue = max;
    // max stays 0 until a SeekBarPref sets it, and nothing is drawn while it is 0.
    if (maxValue == 0) {
      return;
    }

    final int viewHight = getHeight();
    final int textOffset = 2;

    // Text fills the view height less 2 px above and below. A 20 px view gives size 16 with the
    // baseline at 18.
    final int textSize = viewHight - textOffset * 2;
    paint.setTextSize(textSize);

    final boolean pressed = isSelected();
    final boolean enabled = isEnabled();

    final int highColor = android.R.color.secondary_text_dark;
    final int lowColor = android.R.color.secondary_text_light;

    // The light color is used while the view is selected or disabled.
    final int colorId = (pressed || !enabled) ? lowColor : highColor;

    paint.setColor(getContext().getResources().getColor(colorId));

    if (leftLabel != null) {
      paint.setTextAlign(Paint.Align.LEFT);
      canvas.drawText(leftLabel, 0,
          viewHight - textOffset, paint);
    }

    if (rightLabel != null) {
      paint.setTextAlign(Paint.Align.RIGHT);
      // Right alignment at getWidth() makes the label end at the right edge.
      canvas.drawText(rightLabel, getWidth(),
          viewHight - textOffset, paint);
    }
  }
}
