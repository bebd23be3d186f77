/*
 * Base for popup panels drawn over the soft keyboard: init measures the room around the key rect,
 * loads a nine-patch background and an arrow image, and places contentRect below or above the key.
 * Subclasses supply resources, sizing, bounds, drawing and touch handling through the abstract
 * hooks. draw and onTouchEvent do nothing until init has run its layout branch, and recycle2 puts
 * the panel back in that state. offsetY, stored on each draw, shifts everything drawn upward by
 * that many pixels.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.io.IOException;

public abstract class BasePopupPanel {
   /**
    * True places the content below the key with the arrow on its top edge; false places it above
    * with the arrow on the bottom edge.
    */
   protected boolean arrowUp;
   protected Rect boundsRect;
   protected int pressedIndex;
   protected int selectedIndex;
   protected int itemWidth;
   protected int itemHeight;
   protected int itemCount;
   protected EditorPopup editor;
   protected int alpha;
   protected NinePatch backgroundPatch;
   protected NinePatch pressedPatch;
   /**
    * Nine-patch paddings of the background; index 1 is applied at the top edge and index 3 at the
    * bottom edge.
    */
   protected int[] paddings;
   protected int arrowX;
   protected int arrowOffset;
   protected ImeService_EPD imeService;
   protected InputController settings;
   public int screenWidth;
   public int screenHeight;
   protected Bitmap arrowBitmap;
   protected Bitmap itemsBitmap;
   protected Rect contentRect;
   protected int margin;
   protected int extraOffset;
   protected int extraSpace;
   protected boolean disabled;
   private boolean ready;
   protected int offsetY;

   /**
    * loadResources runs here, before the subclass's own field initializers, so a field it sets
    * must not also have an initializer in the subclass.
    */
   public BasePopupPanel(EditorPopup editor) {
      this.arrowUp = true;
      this.editor = editor;
      this.imeService = editor.getIMEService();
      this.settings = this.imeService.inputController;
      this.contentRect = new Rect();
      // -1 means no item is pressed.
      this.pressedIndex = -1;
      this.disabled = false;
      this.loadResources();
   }

   protected abstract void loadResources();

   protected abstract void loadConfig();

   public abstract boolean canShow();

   protected abstract void onTouchDown(int x, int y);

   protected abstract void onTouchUp(int x, int y);

   protected abstract void onTouchMove(int x, int y);

   protected abstract void onDraw(Canvas canvas);

   protected abstract void initBounds();

   protected abstract void releaseResources();

   protected abstract int measureHeight(int space);

   public final void init() {
      int contentTop = 0;
      // When switch 4 is on and the panel is not disabled, only the candidate bar is refreshed and
      // ready stays false, so this panel never draws or takes touches.
      if(AppState.configFlags[4] && !this.disabled) {
         if(this.imeService != null && this.imeService.candView != null && this.imeService.candView.candidates != null) {
            this.imeService.candView.candidates.clearToolFocus();
         }

         CandidateView.contentDirty = true;
         if(this.imeService != null && this.imeService.candView != null) {
            AppState.redrawFlag = 1;
            this.imeService.candView.update();
         }
      } else {
         this.loadConfig();
         // softTop is the screen y where the soft input area starts; keyboardRect is offset from
         // it, so adding its top or bottom gives screen coordinates.
         int softTop = AppState.screenH - AppState.lastSoftH;
         if(AppState.keyboardRect == null) {
            AppState.keyboardRect = new Rect();
         }

         int keyBottom = AppState.keyboardRect.bottom;
         int keyTop = AppState.keyboardRect.top;
         int space;
         // With the candidate bar shown, the area starts candViewH higher. For example, with
         // candViewH 100, lastSoftH 600 and key bottom 500, space is 100 - 500 + 600 = 200, and
         // without the bar it is 100.
         if(AppState.candVisible) {
            softTop -= AppState.candViewH;
            space = AppState.candViewH - keyBottom + AppState.lastSoftH;
         } else {
            space = AppState.lastSoftH - keyBottom;
         }

         if(this instanceof VoicePanel && VoicePanel.useTopKeyHeight) {
            space = this.imeService.keyboardView.getTop4BottomKey();
         }

         this.arrowX = AppState.keyboardRect.centerX();
         // The subclass turns the available space into the content height, which sets
         // contentRect.bottom below.
         int height = this.measureHeight(space);
         this.paddings = new int[4];
         Bitmap background = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.pop_back);
         byte[] chunk = background.getNinePatchChunk();
         // paddings are read as little-endian values from the nine-patch chunk
         this.paddings[0] = chunk[12] & 255 | (chunk[13] & 255) << 8;
         this.paddings[2] = chunk[16] & 255 | (chunk[17] & 255) << 8;
         this.paddings[1] = chunk[20] & 255 | (chunk[21] & 255) << 8;
         this.paddings[3] = chunk[24] & 255 | (chunk[25] & 255) << 8;
         this.backgroundPatch = new NinePatch(background, chunk, (String)null);
         String arrowPath;
         if(this.arrowUp) {
            arrowPath = SysFileManager.getScaledResPath() + "pop_arrow_up.png";

            try {
               this.arrowBitmap = BitmapFactory.decodeStream(this.imeService.getAssets().open(arrowPath));
               // The arrow overlaps the background by its top padding, so the content starts that
               // much less than one arrow height below the key. If the asset fails to open,
               // contentTop stays 0 and no arrow is drawn.
               contentTop = softTop + keyBottom + this.arrowBitmap.getHeight() - this.paddings[1];
            } catch (IOException e) {
               this.arrowBitmap = null;
            }
         } else {
            arrowPath = SysFileManager.getScaledResPath() + "pop_arrow_down.png";

            try {
               this.arrowBitmap = BitmapFactory.decodeStream(this.imeService.getAssets().open(arrowPath));
               // The content and the arrow are stacked above the key top, and arrowOffset moves
               // them down.
               int arrowTop = softTop + keyTop - height - this.arrowBitmap.getHeight() + this.arrowOffset;
               contentTop = this.paddings[3] + arrowTop;
               if(this instanceof VoicePanel && VoicePanel.useTopKeyHeight) {
                  contentTop = space + softTop - height;
               }
            } catch (IOException e) {
               this.arrowBitmap = null;
            }
         }

         // 255 draws the background fully opaque.
         this.alpha = 255;
         Paint paint = new Paint();
         paint.setAlpha(this.alpha);
         this.backgroundPatch.setPaint(paint);
         Bitmap pressed = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.logo_button_pressed);
         byte[] pressedChunk = pressed.getNinePatchChunk();
         this.pressedPatch = new NinePatch(pressed, pressedChunk, (String)null);
         if(this.arrowBitmap != null) {
            // This centres the arrow on the key; for example, a key centre of 300 and an arrow 40
            // wide give arrowX 280.
            this.arrowX -= this.arrowBitmap.getWidth() >> 1;
         }

         this.contentRect.top = contentTop;
         this.contentRect.bottom = contentTop + height;
         this.screenWidth = AppState.screenW;
         this.screenHeight = AppState.screenH;
         this.initBounds();
         // Set last, so that draw and touch handling only begin once every field above is filled.
         this.ready = true;
      }

   }

   /**
    * The horizontal span is copied from keyboardRect only when boundsRect is first created, or
    * again after recycle2 clears it. The top is recomputed on each call as the key top in screen
    * coordinates minus offsetY, and minus candViewH when the candidate bar shows.
    */
   protected final void updateBounds() {
      if(this.boundsRect == null) {
         this.boundsRect = new Rect();
         this.boundsRect.left = AppState.keyboardRect.left;
         this.boundsRect.right = AppState.keyboardRect.right;
      }

      this.boundsRect.top = AppState.keyboardRect.top + (AppState.screenH - AppState.lastSoftH - this.offsetY);
      if(AppState.candVisible) {
         this.boundsRect.top -= AppState.candViewH;
      }

      this.boundsRect.bottom = this.boundsRect.top + AppState.keyboardRect.height();
   }

   public final void draw(int offsetY, Canvas canvas) {
      if(this.ready) {
         // Stored before onDraw so that subclass drawing and drawBackground use the current shift.
         this.offsetY = offsetY;
         this.onDraw(canvas);
      }
   }

   public final void onTouchEvent(MotionEvent event) {
      if(this.ready) {
         int x = (int)event.getX();
         int y = (int)event.getY();
         // Masking with 255 strips the pointer index. Codes 0 and 5 are primary and secondary
         // pointer down, 1 and 6 are the matching ups, and every other action counts as a move.
         switch(event.getAction() & 255) {
            case 0:
            case 5:
               this.onTouchDown(x, y);
               break;
            case 1:
            case 6:
               this.onTouchUp(x, y);
               break;
            default:
               this.onTouchMove(x, y);
         }
      }

   }

   /**
    * Clearing ready first stops draw and touch handling; init has to run again before the panel
    * shows anything.
    */
   public final void recycle2() {
      this.ready = false;
      this.arrowBitmap = null;
      this.releaseResources();
      this.boundsRect = null;
   }

   /**
    * The returned rect is contentRect shifted up by offsetY, ready for callers to lay out content
    * inside it.
    */
   protected final Rect drawBackground(Canvas canvas) {
      Rect rect = new Rect();
      rect.set(this.contentRect);
      rect.top -= this.offsetY;
      rect.bottom -= this.offsetY;
      this.backgroundPatch.draw(canvas, rect);
      if(this.arrowBitmap != null) {
         // The arrow is kept at least the inset away from the content's side edges. For example,
         // with selfScale 1.5 the inset is 12, so an arrowX of 5 beside a left edge of 0 becomes
         // 12. The clamped value stays in arrowX.
         int inset = (int)(8.0F * AppState.selfScale);
         if(this.arrowX < this.contentRect.left + inset) {
            this.arrowX = inset + this.contentRect.left;
         } else if(this.arrowX + this.arrowBitmap.getWidth() > this.contentRect.right - inset) {
            this.arrowX = this.contentRect.right - inset - this.arrowBitmap.getWidth();
         }

         if(this.arrowUp) {
            int arrowTop = rect.top - this.arrowBitmap.getHeight() + this.paddings[1];
            canvas.drawBitmap(this.arrowBitmap, (float)this.arrowX, (float)arrowTop, (Paint)null);
         } else {
            int arrowTop = rect.bottom - this.paddings[3];
            canvas.drawBitmap(this.arrowBitmap, (float)this.arrowX, (float)arrowTop, (Paint)null);
         }
      }

      return rect;
   }

   /**
    * itemsBitmap holds two rows each itemHeight tall, normal on top and selected below, and every
    * item takes the same itemWidth-wide column from it. Nothing is drawn for fewer than two items.
    */
   protected final void drawItems(Canvas canvas, int centerX, int top) {
      if(this.itemCount > 1 && this.itemsBitmap != null) {
         int gap = (int)(6.0F * AppState.selfScale);
         // The row of items is centred on centerX. For example, 3 items 40 wide with a 6 px gap
         // span 132 pixels, so left is centerX - 66.
         int left = centerX - (this.itemWidth * this.itemCount + (this.itemCount - 1) * gap >> 1);
         Rect dst = new Rect(0, top, 0, this.itemHeight + top);
         Rect src = new Rect(0, 0, this.itemWidth, 0);

         for(int index = 0; index < this.itemCount; ++index) {
            dst.left = left;
            dst.right = this.itemWidth + left;
            if(index == this.selectedIndex) {
               src.top = this.itemHeight;
               src.bottom = this.itemHeight << 1;
            } else {
               src.top = 0;
               src.bottom = this.itemHeight;
            }

            canvas.drawBitmap(this.itemsBitmap, src, dst, (Paint)null);
            left += this.itemWidth + gap;
         }
      }
   }
}
