/*
 * Draws each candidate cell: unavailable or multimedia items as a centred symbol bitmap, emoji
 * through one of two emoji drawers, and text through drawTruncatedText. That method shrinks text
 * that does not fit its rectangle and, if still too wide, splits it over two lines, ending the
 * second with an ellipsis when needed. onPostLayout sets flipOrder and config flag 6 by mode,
 * rebuilds the layout and, for modes 2 and 4, selects a list entry.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;

public final class TextRenderer extends CandidateListView {
  /**
   * 画被截断的候选字符
   * @param c Canvas
   * @param r Rect
   * @param cs CoreString
   * @param p Paint
   */
  private final void drawTruncatedText(Canvas c, Rect r, CoreString cs,
                                       Paint p) {
    if (c == null || r == null || cs == null || !cs.isAvailable() || p == null)
      return;
    Bitmap mmp = null;
    int tmpHeight = 0, startX, startY, nameY;
    float tmpWidth;
    final float textSize = p.getTextSize();
    p.setTextSize(this.textSize);
    final Paint.Align align = p.getTextAlign();
    // A symbol mark is drawn for items with flag 1 or index -10, except top predictions and the
    // first grammar candidate while gramCjMode is on.
    final boolean isSP = !cs.isTopPred() &&
                         !(AppState.gramCjMode && cs.index == 0 &&
                           cs.isGramCJ()) &&
                         (cs.hasFlag((short) 1)
               || cs.index == -10);
    if (isSP) {
      mmp = BoardSkin.getSymbolBitmap((byte) 7);
    }

    // 1、测量出该候选的文本长度、符号长度
    int textWidth = r.width() - (AppState.fontOS << 1);
    if (mmp != null) {
      textWidth -= mmp.getWidth() << 1;
      tmpHeight = mmp.getHeight();
    }

    startX = r.centerX();
    startY = r.centerY() + (this.textSize >> 1) - AppState.fontOS;
    nameY = Math.max(r.top + AppState.fontOS,
                     startY - this.textSize - tmpHeight);

    String name = cs.value;
    tmpWidth = p.measureText(name);

    // 如果不展开也够用则直接画在中央位置
    if (tmpWidth <= textWidth) {
      c.drawText(name, startX, startY, p);
    }
    // 如果展开后仍文本较长、不够用
    else {
      StringBuilder builder;
      // 对过长的候选进行瘦身
      int len = r.height() >> 1;
      if (len - AppState.fontOS >= this.textSize) {
        len = this.textSize - AppState.fontOS;
      } else {
        len -= AppState.fontOS;
      }
      p.setTextSize(len);
      startY = r.centerY() + (len >> 1) - AppState.fontOS;
      nameY = Math.max(r.top + AppState.fontOS, startY - len - tmpHeight);
      tmpWidth = p.measureText(name);

      // 瘦身后够用则画在中央位置
      if (tmpWidth <= textWidth) {
        c.drawText(name, startX, startY, p);
      }
      // 瘦身后仍不够用，分两行显示
      else {
        // For two lines the first baseline moves up to the centre, and the second sits one shrunk
        // size lower.
        startY = r.centerY() - AppState.fontOS;
        nameY = Math.max(r.top + AppState.fontOS, startY - len - tmpHeight);
        builder = new StringBuilder();

        // 做截断处理
        char[] sglnm = new char[1];
        // Non-ASCII characters are all counted at the width of one wide reference glyph; ASCII
        // characters are measured one by one.
        int bmw = (int) p.measureText("田");
        // 文本过长时第二行以省略号结尾
        boolean ellipsis = ((int) tmpWidth >> 1) + bmw > textWidth;
        int i = 0;
        int acw = 0;
        int chw = 0;

        // A character fetched in one pass is appended only in the next, after its width has fit,
        // so i ends at the first character left for the second line.
        while (acw + chw < textWidth && i < name.length()) {
          acw += chw;
          if (sglnm[0] != 0) {
            builder.append(sglnm[0]);
            i++;
          }

          if (i >= name.length())
            break;

          sglnm[0] = name.charAt(i);
          if (sglnm[0] > 0 && sglnm[0] < 128) {
            chw = (int) p.measureText(sglnm, 0, 1);
            continue;
          }
          chw = bmw;
        }

        tmpWidth = p.measureText(builder.toString());
        c.drawText(builder.toString(), startX, startY, paint);

        // The second line is left aligned from the x where the centred first line begins.
        p.setTextAlign(Paint.Align.LEFT);
        startY += len;
        startX = r.centerX() - ((int) tmpWidth >> 1);
        builder = new StringBuilder();

        // 将后续的候选字加入第二行。
        if (ellipsis) {
          // Room for the second line shrinks by the ellipsis and that left offset, and the running
          // width starts at one wide glyph width.
          textWidth -= (int) p.measureText("...")
            + (startX - r.left);
          for (chw = 0;
               bmw + chw < textWidth && i < name.length();
               chw = (int) p.measureText(sglnm, 0, 1)) {
            bmw += chw;
            if (sglnm[0] != 0) {
              builder.append(sglnm[0]);
              i++;
            }
            if (i >= name.length())
              break;

            sglnm[0] = name.charAt(i);
          }

          builder.append("...");
        } else {
          // Without an ellipsis the whole remainder goes on the second line.
          builder.append(name.substring(i));
        }

        c.drawText(builder.toString(), startX, startY, p);
      }
    }

    if (mmp != null) {
      // The mark sits right of the cell centre by half the last measured text width, at nameY.
      c.drawBitmap(mmp, ((int) tmpWidth >> 1) + r.centerX(), nameY,
                   p);
    }

    // Alignment and size are restored so the next item drawn with this paint starts from the
    // caller's values.
    p.setTextAlign(align);
    p.setTextSize(textSize);
  }

  @Override
  protected final void drawItem(Canvas c, Rect r, CoreString cs) {
    if (cs == null)
      return;
    if (!cs.isAvailable() || cs.isMultimedia()) {
      Bitmap mmp = null;
      switch (cs.index) {
      case -17:
      case -12:
        // Indices -17 and -12 set config flag 44, and -12 also dims the paint to alpha 136.
        AppState.configFlags[44] = true;
        if (cs.index == -12)
          paint.setAlpha(136);
      }
      if (cs.isMultimedia()) {
        // The multimedia type maps to a symbol key; -1 means no bitmap is drawn.
        byte mmType = predictor.keyCodeFor(cs.getMultimediaType(), false);
        if (mmType != -1)
          mmp = BoardSkin.getSymbolBitmap(mmType);
      }
      if (mmp != null) {
        c.drawBitmap(mmp, r.centerX() - (mmp.getWidth() >> 1),
                     r.centerY() - (mmp.getHeight() >> 1),
                     paint);
      }

    } else if (cs.isEmoji()) {
      // Emoji with flag 8 go to the app emoji manager, the rest to EmojiLoader by index.
      if (cs.hasFlag((short) 8)) {
        AppState.emojiManager.drawEmoji(cs.value, cs.index, c, paint, r, true);
      } else {
        EmojiLoader.getInstance().draw(cs.index, c, paint, r);
      }
    } else {
      drawTruncatedText(c, r, cs, paint);
    }
  }

  // 在后处理时处理UI变换
  @Override
  protected final void onPostLayout() {
    switch (mode) {
    // Modes 2 and 4 take flipOrder as the inverse of config flag 9, selecting currentIndex - 1 or
    // currentIndex; mode 3 sets it true. Other modes are left unchanged.
    case 2:
      flipOrder = !AppState.configFlags[9];
      AppState.configFlags[6] = flipOrder;
      initLayout();
      candidateList2.setSelectedIndex(AppState.currentIndex - 1);
      break;
    case 3:
      flipOrder = true;
      AppState.configFlags[6] = flipOrder;
      initLayout();
      flipOrder = true;
      AppState.configFlags[6] = flipOrder;
      initLayout();
      break;
    case 4:
      candidateList2.setSelectedIndex(AppState.currentIndex);
      flipOrder = !AppState.configFlags[9];
      AppState.configFlags[6] = flipOrder;
      initLayout();
      break;
    }
  }
}
