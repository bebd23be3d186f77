/*
 * Full-width drag handle for choosing one of nine keyboard height levels, 0 to 8. loadConfig reads
 * the level position table and the saved level for the current orientation. Each touch records the
 * finger y plus offsetY, and moves trigger a redraw in which drawIndicator snaps the dragged
 * position to the nearest level and draws the dashed line, the indicator bitmap and the touch
 * band. Releasing saves that level, applies it through the input service and dismisses the editor
 * popup.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public final class HeightAdjustPanel extends BasePopupPanel {
   private Paint linePaint = new Paint();
   private Bitmap indicatorBitmap;
   private int[] levelPositions;
   private String[] labels;
   private int currentY;
   private int downY;
   private int defaultLevel;
   private int currentLevel;

   public HeightAdjustPanel(EditorPopup editor) {
      super(editor);
   }

   /**
    * Only action 1 commits the level; any other action just records y for the next redraw.
    * Portrait and landscape levels are saved under separate keys, 30 and 31.
    */
   private void finishAdjust(int action, int x, int y) {
      this.currentY = y;
      if(action == 1) {
         int level = this.findNearestLevel();
         if(AppState.isPortrait) {
            AppState.prefs.setData(30, level);
         } else {
            AppState.prefs.setData(31, level);
         }

         this.imeService.onKeyboardHeightChanged(level);
         AppState.editor.dismiss();
         if(PrefConfig.skinMatched) {
            StringBuilder builder = new StringBuilder();
            // When the skin matches, a cache message is sent holding the token file's text (or
            // nothing), the current time in milliseconds and boardH, joined by "|".
            byte[] token = SysFileManager.open(AppState.sysFilePath + "skin.token", false);
            if(token != null) {
               builder.append(new String(token));
            } else {
               builder.append("");
            }

            AppState.sendStringToCache((byte)24, (byte)16, builder.append("|").append(System.currentTimeMillis()).append("|").append(AppState.boardH).toString());
         }
      }

   }

   /**
    * The dragged position is the current level's position minus the finger's travel. Dragging up
    * searches from the current level toward 8, dragging down from 0 toward it, and the search
    * advances while the next entry is at least as close, so ties go to the higher level. For
    * example, with positions 100, 120, ..., 260, level 4 (180) and a 25 px drag up, the target is
    * 205, so it steps to level 5 (distance 5) and stops before level 6 (distance 15).
    */
   private final int findNearestLevel() {
      int delta = this.currentY - this.downY;
      int level;
      if(delta != 0 && this.levelPositions != null) {
         int target = this.levelPositions[this.currentLevel] - delta;
         int last;
         if(delta < 0) {
            level = this.currentLevel;
            last = 8;
         } else {
            level = 0;
            last = this.currentLevel;
         }

         // The search does not step past index 8 when dragging up or past the current level when
         // dragging down.
         while(level <= last - 1 && Math.abs(this.levelPositions[level] - target) >= Math.abs(this.levelPositions[level + 1] - target)) {
            ++level;
         }
      } else {
         level = this.currentLevel;
      }

      return level;
   }

   private final void drawIndicator(Canvas canvas) {
      if(this.levelPositions != null) {
         int level = this.findNearestLevel();
         this.linePaint.setColor(-12348709);
         Paint textPaint = new Paint();
         textPaint.setAntiAlias(true);
         textPaint.setColor(-12348709);
         textPaint.setTextSize(16.0F * AppState.selfScale);
         String label;
         // Levels 0 and 8 and the default level each get their own label and the others get none;
         // the two end levels also switch both paints to a second color.
         if(level == 0) {
            label = this.labels[2];
            this.linePaint.setColor(-65536);
            textPaint.setColor(-65536);
         } else if(level == 8) {
            label = this.labels[1];
            this.linePaint.setColor(-65536);
            textPaint.setColor(-65536);
         } else if(level == this.defaultLevel) {
            label = this.labels[0];
         } else {
            label = null;
         }

         // The drawn position follows the finger exactly, clamped to the range between the level 0
         // and level 8 entries, while the label and color come from the snapped level.
         int position = this.levelPositions[this.currentLevel] - (this.currentY - this.downY);
         if(position > this.levelPositions[8]) {
            position = this.levelPositions[8];
         }

         if(position < this.levelPositions[0]) {
            position = this.levelPositions[0];
         }

         // Positions count upward from the screen bottom, so this converts one to a canvas y.
         int lineY = AppState.screenH - position - this.offsetY - 2;
         canvas.drawLine(0.0F, (float)lineY, (float)AppState.screenW, (float)lineY, this.linePaint);
         int left = AppState.screenW / 2 - this.indicatorBitmap.getWidth() / 2;
         int right = this.indicatorBitmap.getWidth() + left;
         int top = lineY - this.indicatorBitmap.getHeight() / 2;
         int bottom = this.indicatorBitmap.getHeight() + top;
         canvas.drawBitmap(this.indicatorBitmap, (float)left, (float)top, (Paint)null);
         short screenW = AppState.screenW;
         // The touch band spans the full width and reaches one indicator height times (sysScale +
         // 1) beyond the bitmap above and below; onTouchDown checks presses against it.
         int touchTop = (int)((float)top - (float)this.indicatorBitmap.getHeight() * (AppState.sysScale + 1.0F));
         int touchBottom = (int)((float)bottom + (float)this.indicatorBitmap.getHeight() * (AppState.sysScale + 1.0F));
         this.boundsRect.set(0, touchTop, screenW, touchBottom);
         if(label != null) {
            canvas.drawText(label, 0, lineY - 10, textPaint);
         }
      }

   }

   @Override
   protected final void loadConfig() {
      this.levelPositions = BoardSkin.computeLayoutOffsets(9);
      this.linePaint.setStyle(Paint.Style.STROKE);
      // Dashes of 8 px with 8 px gaps, with the pattern starting 1 px in.
      this.linePaint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F, 8.0F, 8.0F}, 1.0F));
      this.linePaint.setStrokeWidth(2.0F);
      if(AppState.isPortrait) {
         this.currentLevel = AppState.prefs.getData(30);
      } else {
         this.currentLevel = AppState.prefs.getData(31);
      }

      // Saved levels outside 0 to 8 are clamped to the ends.
      if(this.currentLevel < 0) {
         this.currentLevel = 0;
      } else if(this.currentLevel > 8) {
         this.currentLevel = 8;
      }

      // The default level depends on the height to width ratio, about 1.78 on a 1920 by 1080
      // screen.
      float ratio = (float)AppState.screenH / (float)AppState.screenW;
      this.defaultLevel = AppState.prefs.defaultHeightLevel(ratio);
   }

   @Override
   protected final void loadResources() {
      this.indicatorBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.height_adjust_indicator);
      this.labels = this.imeService.getResources().getStringArray(R.array.keymapheight);
   }

   @Override
   public boolean canShow() {
      return true;
   }

   @Override
   protected void initBounds() {
      // This rect stays empty until the first drawIndicator sets it, and an empty Rect contains no
      // point, so any press before then dismisses the popup.
      this.boundsRect = new Rect();
   }

   @Override
   public final void onTouchDown(int x, int y) {
      if(this.boundsRect == null || !this.boundsRect.contains(x, y)) {
         AppState.editor.dismiss();
      }

      // The start y is still recorded after a dismiss.
      this.currentY = this.offsetY + y;
      this.downY = this.currentY;
   }

   @Override
   public void onTouchUp(int x, int y) {
      this.finishAdjust(1, x, this.offsetY + y);
      AppState.editor.dismiss();
   }

   @Override
   public void onTouchMove(int x, int y) {
      this.finishAdjust(2, x, this.offsetY + y);
      this.editor.invalidate();
   }

   @Override
   protected void releaseResources() {
      this.indicatorBitmap = null;
      this.labels = null;
      this.levelPositions = null;
   }

   @Override
   protected int measureHeight(int space) {
      // Zero height leaves contentRect empty; this panel draws its own overlay and never uses the
      // shared background.
      return 0;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      canvas.save();
      // The fill covers from the top of the candidate bar area to the screen bottom, and the
      // restore lets the indicator draw outside that clip.
      canvas.clipRect(0, AppState.screenH - AppState.lastSoftH - AppState.candViewH - this.offsetY, AppState.screenW, AppState.screenH);
      canvas.drawColor(2013265920);
      canvas.restore();
      this.drawIndicator(canvas);
   }
}
