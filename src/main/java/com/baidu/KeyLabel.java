/*
 * Describes one key label, either a text string or an image mask, with its colors, shadow and skin
 * image indices, filled field by field through parseField from tagged byte data. The drawing
 * methods read images from BoardSkin.skinData and share one static Paint, so initPaint must run
 * before any label draws text or a mask. scale derives textSize and shadowOffset from the base
 * values recorded during parsing, so it belongs after parsing. drawState paints the key body from
 * a skin image or flat colors, drawLabel paints the glyph, and drawImage paints a full-size skin
 * image.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.baidu.util.GraphicsLibrary;

public final class KeyLabel extends TextParser {
   public String text;
   public Bitmap alphaMask;
   public int lineCount;
   public int normalColor;
   public int pressedColor;
   public int altColor;
   public int shadowColor;
   public int shadowOffset;
   public int normalImageIndex;
   public int pressedImageIndex;
   public short textSize;
   /**
    * Shared by all labels: set once any label decodes text, and reset only by initPaint when the
    * keymap font is not used.
    */
   public static boolean hasText;
   /**
    * Unscaled values recorded by parseField; scale always starts from these, so repeated scaling
    * does not compound.
    */
   private short baseTextSize;
   private short baseShadowOffset;
   /**
    * typeface and paint are static, so the color, size and shadow set for one draw stay on the
    * paint until the next draw overwrites or clears them.
    */
   private static Typeface typeface;
   private static Paint paint;

   public KeyLabel() {
      this.lineCount = 1;
      this.normalColor = this.pressedColor = this.altColor = this.shadowColor = this.shadowOffset = 0;
   }

   /**
    * The paint is created once with anti-aliasing, bitmap filtering and centered text; each later
    * call only swaps its typeface.
    */
   public static final void initPaint(boolean useKeymapFont, Context context) {
      if(useKeymapFont) {
         typeface = Typeface.createFromAsset(context.getAssets(), "keymap.ttf");
      } else {
         hasText = false;
         typeface = null;
      }

      if(paint == null) {
         paint = new Paint();
         paint.setAntiAlias(true);
         paint.setFilterBitmap(true);
         paint.setTextAlign(Paint.Align.CENTER);
      }

      paint.setTypeface(typeface);
   }

   /**
    * The blur grows with the offset: an offset of 5 gives a radius of 1.0.
    */
   private float shadowRadius() {
      return (float)this.shadowOffset / 5.0F;
   }

   /**
    * Text size is rounded but the shadow offset is truncated: base size 30, base offset 2 and
    * factor 0.75 give textSize round(22.5) = 23 and shadowOffset 1. A text label with a shadow
    * color keeps at least a 1 px shadow, since base offset 1 at factor 0.5 truncates to 0 and is
    * raised back to 1.
    */
   public final void scale(float factor) {
      this.textSize = (short)Math.round((float)this.baseTextSize * factor);
      this.shadowOffset = (short)(int)((float)this.baseShadowOffset * factor);
      if(this.text != null && this.shadowColor != 0 && this.shadowOffset == 0) {
         this.shadowOffset = 1;
      }

   }

   /**
    * Field codes select what the payload holds, and unlisted codes are ignored. When
    * PrefConfig.feature32Enabled is set, colors pass through changeToNightMode here, so the stored
    * values are already converted.
    */
   public final void parseField(int field, byte[] data, int length) {
      switch(field) {
      case 21:
         try {
            // A failed decode leaves text unchanged; a successful one marks the shared hasText
            // flag.
            this.text = new String(data, 0, length, "UTF-8");
            hasText |= this.text != null;
         } catch (Exception e) {
            ;
         }
         break;
      case 30:
         this.baseTextSize = this.textSize = (short)this.parseUnsigned(data, length);
         break;
      case 32:
         this.lineCount = this.parseUnsigned(data, length);
         break;
      case 33:
         this.normalColor = this.parseHexColor(data, length);
         if(PrefConfig.feature32Enabled) {
            this.normalColor = GraphicsLibrary.changeToNightMode(this.normalColor);
         }
         break;
      case 34:
         this.shadowColor = this.parseHexColor(data, length);
         if(PrefConfig.feature32Enabled) {
            this.shadowColor = GraphicsLibrary.changeToNightMode(this.shadowColor);
         }

         // A shadow color with no offset yet gets a default offset of 1, but baseShadowOffset
         // stays 0, so after scale the default survives only for text labels.
         if(this.shadowColor == 0 || this.shadowOffset != 0) {
            break;
         }

         this.shadowOffset = 1;
         break;
      case 35:
         this.pressedColor = this.parseHexColor(data, length);
         if(PrefConfig.feature32Enabled) {
            this.pressedColor = GraphicsLibrary.changeToNightMode(this.pressedColor);
         }
         break;
      case 36:
         this.altColor = this.parseHexColor(data, length);
         if(PrefConfig.feature32Enabled) {
            this.altColor = GraphicsLibrary.changeToNightMode(this.altColor);
         }
         break;
      case 51:
         // Overrides any default offset of 1 already set by field 34.
         this.shadowOffset = this.baseShadowOffset = (short)this.parseUnsigned(data, length);
         break;
      default:
         break;
      }

   }

   /**
    * Without text, draws the normal image's alpha mask, built on first use, tinted by color and
    * stretched into bounds; with text, draws it centered horizontally in color.
    */
   public final void drawLabel(Canvas canvas, int color, Rect bounds) {
      if(this.text == null) {
         if(this.alphaMask == null) {
            this.buildAlphaMask();
         }

         if(this.alphaMask != null) {
            paint.setColor(color);
            canvas.drawBitmap(this.alphaMask, (Rect)null, bounds, paint);
         }
      } else {
         if(this.shadowColor != 0 && this.shadowOffset != 0) {
            // The shadow falls straight down by shadowOffset pixels.
            paint.setShadowLayer(this.shadowRadius(), 0.0F, (float)this.shadowOffset, this.shadowColor);
         }

         paint.setColor(color);
         paint.setTextSize((float)this.textSize);
         // The baseline sits textSize/6 pixels above the bottom edge in integer division: a 30 px
         // label lands 5 px above bounds.bottom.
         canvas.drawText(this.text, (float)bounds.centerX(), (float)(bounds.bottom - this.textSize / 6), paint);
         // Clears the shadow so it does not carry over to later draws on the shared paint.
         if(this.shadowColor != 0) {
            paint.clearShadowLayer();
         }
      }

   }

   /**
    * Does nothing until BoardSkin.skinData exists. A nonzero image index for the current pressed
    * state draws that skin image. Index 0 falls back to pressedColor or normalColor: text labels
    * draw their text in it, and other labels fill bounds with it.
    */
   public final void drawState(Canvas canvas, Paint fillPaint, Rect bounds, boolean pressed, byte state) {
      if(BoardSkin.skinData != null) {
         int imageIndex;
         if(pressed) {
            imageIndex = this.pressedImageIndex;
         } else {
            imageIndex = this.normalImageIndex;
         }

         if(imageIndex != 0) {
            SkinImage image = BoardSkin.skinData.getLayer(imageIndex);
            if(image != null) {
               // In states 2 and 3 an unpressed key takes its alpha from the top byte of
               // normalColor or altColor when that color is set, and otherwise draws opaque. Other
               // states let the image compute its alpha.
               switch(state) {
               case 2:
                  if(pressed || this.normalColor == 0) {
                     fillPaint.setAlpha(255);
                  } else {
                     fillPaint.setAlpha(this.normalColor >> 24);
                  }
                  break;
               case 3:
                  if(pressed || this.altColor == 0) {
                     fillPaint.setAlpha(255);
                  } else {
                     fillPaint.setAlpha(this.altColor >> 24);
                  }
                  break;
               default:
                  image.updateAlpha(state == 1);
                  fillPaint.setAlpha(image.getAlpha());
               }

               fillPaint.setStyle(Paint.Style.FILL);
               // A bitmap of another size is scaled into a new bitmap on every call rather than
               // kept.
               if(image.bitmap == null) {
                  if(image.ninePatch != null) {
                     image.ninePatch.setPaint(fillPaint);
                     image.ninePatch.draw(canvas, bounds);
                  }
               } else if(image.bitmap.getWidth() == bounds.width() && image.bitmap.getHeight() == bounds.height()) {
                  canvas.drawBitmap(image.bitmap, (float)bounds.left, (float)bounds.top, fillPaint);
               } else {
                  canvas.drawBitmap(Bitmap.createScaledBitmap(image.bitmap, bounds.width(), bounds.height(), true), (float)bounds.left, (float)bounds.top, fillPaint);
               }
            }
         } else {
            int color;
            if(pressed) {
               color = this.pressedColor;
            } else {
               color = this.normalColor;
            }

            if(this.text != null) {
               // A zero color skips the text entirely.
               if(color != 0) {
                  if(this.shadowColor != 0 && this.shadowOffset != 0) {
                     paint.setShadowLayer(this.shadowRadius(), 0.0F, (float)this.shadowOffset, this.shadowColor);
                  }

                  paint.setColor(color);
                  paint.setTextSize((float)this.textSize);
                  canvas.drawText(this.text, (float)bounds.centerX(), (float)(bounds.bottom - this.textSize / 6), paint);
                  if(this.shadowColor != 0) {
                     paint.clearShadowLayer();
                  }
               }
            } else {
               Rect fillRect = new Rect(bounds);
               // Example: bounds (0,0,100,50) strokes (0,0,99,49) in shadowColor, then the fill
               // covers (1,1,99,49).
               if(this.shadowOffset > 0 && this.shadowColor != 0) {
                  // Draw a one-pixel border and shrink the fill area inside it.
                  --fillRect.right;
                  fillRect.bottom = bounds.bottom - 1;
                  fillPaint.setColor(this.shadowColor);
                  fillPaint.setStyle(Paint.Style.STROKE);
                  canvas.drawRect(fillRect, fillPaint);
                  ++fillRect.left;
                  ++fillRect.top;
                  fillPaint.setStyle(Paint.Style.FILL);
               }

               if(color != 0) {
                  fillPaint.setColor(color);
                  // Unpressed keys in state 1 drop to about 53% of the color's alpha: 255 becomes
                  // 136*255>>8 = 135.
                  if(!pressed && state == 1) {
                     fillPaint.setAlpha(136 * fillPaint.getAlpha() >> 8);
                  }

                  fillPaint.setStyle(Paint.Style.FILL);
                  canvas.drawRect(fillRect, fillPaint);
               }

               fillPaint.setAlpha(255);
            }
         }
      }

   }

   /**
    * Unlike drawState, a wrongly sized bitmap is scaled once and written back into the shared
    * SkinImage, so later draws at that size reuse it. alphaOnly draws only the alpha channel,
    * colored by imagePaint.
    */
   public final void drawImage(Canvas canvas, Paint imagePaint, Rect bounds, boolean pressed, boolean alphaOnly) {
      if(BoardSkin.skinData != null) {
         int imageIndex;
         if(pressed) {
            imageIndex = this.pressedImageIndex;
         } else {
            imageIndex = this.normalImageIndex;
         }

         if(imageIndex != 0) {
            SkinImage image = BoardSkin.skinData.getLayer(imageIndex);
            if(image != null) {
               if(image.bitmap == null) {
                  if(image.ninePatch != null) {
                     image.ninePatch.draw(canvas, bounds);
                  }
               } else {
                  if(image.bitmap.getWidth() != bounds.width() || image.bitmap.getHeight() != bounds.height()) {
                     image.bitmap = Bitmap.createScaledBitmap(image.bitmap, bounds.width(), bounds.height(), true);
                  }

                  if(alphaOnly) {
                     canvas.drawBitmap(image.bitmap.extractAlpha(), (float)bounds.left, (float)bounds.top, imagePaint);
                  } else {
                     canvas.drawBitmap(image.bitmap, (float)bounds.left, (float)bounds.top, imagePaint);
                  }
               }
            }
         }
      }

   }

   /**
    * Nine-patch images or index 0 leave alphaMask null, and drawLabel then draws nothing.
    */
   public final void buildAlphaMask() {
      if(this.alphaMask == null && this.normalImageIndex != 0) {
         SkinImage image = BoardSkin.skinData.getLayer(this.normalImageIndex);
         if(image != null && image.bitmap != null) {
            this.alphaMask = image.bitmap.extractAlpha();
         }
      }

   }
}
