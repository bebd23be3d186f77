package com.baidu;

import android.graphics.Canvas;

/**
 * Candidate bar of the hardware keyboard with modifier keys (ModifierKeyHandler): one row without
 * numbers, where the arrow keys move the selection and turn the page. The skin's arrow width
 * (arrowWidth) gives room at both ends of the row for a left and a right arrow that show this.
 */
public final class ScrollArrowPanel extends ButtonListPanel {

    public ScrollArrowPanel() {
        super(false);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        if (arrowWidth <= 0 || candidateCount == 0) {
            return;
        }
        // Antialiasing is off so each one-pixel line stays sharp.
        paint.setAntiAlias(false);
        paint.setColor(textColor);
        // Half the smaller of arrow width and row height: an arrowWidth of 40 with a height of 60
        // gives arrows 20 columns wide.
        int size = Math.min(arrowWidth, contentArea.height()) >> 1;
        int y = contentArea.centerY();
        // The centres of the two arrow areas, half an arrow width in from each end.
        int left = contentArea.left + (arrowWidth >> 1);
        int right = contentArea.right - (arrowWidth >> 1);
        // Each arrow is a triangle drawn one vertical line per column, from its tip outwards.
        for (int i = 0; i < size; i++) {
            // Column i spans 2i+1 pixels around y. The left arrow's tip is at left - size/2 and it
            // widens to the right; the right arrow mirrors it.
            canvas.drawLine(left - (size >> 1) + i, y - i, left - (size >> 1) + i, y + i + 1, paint);
            canvas.drawLine(right + (size >> 1) - i, y - i, right + (size >> 1) - i, y + i + 1, paint);
        }
    }
}
