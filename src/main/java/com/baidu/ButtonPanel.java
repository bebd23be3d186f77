/*
 * Shows a popup panel of editing buttons, choosing among five layouts from the orientation and
 * available height. measureHeight sets layoutMode, and initBounds reads it to build the buttons
 * and lay them out: as a two-row grid, or in mode 5 as a navigation cross beside a small grid.
 * Drawing, hit-testing and actions all go through getButton, which maps a layout index to a
 * PanelButton keyed by its initial type. pressedIndex drives highlighting and the action fired on
 * release. pressedIndex2 tracks the button touched down, so run() can repeat its action while the
 * finger stays on it.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

// Panel displaying the buttons.
public final class ButtonPanel extends BasePopupPanel implements Runnable {
  // Resources & drawing.
  private Paint paint;
  /**
   * Nine-patch decoded from the edit_panel_normal drawable; drawn behind unpressed buttons and, in
   * layout mode 5, behind the whole navigation panelRect.
   */
  private NinePatch normalBackground;
  /**
   * Nine-patch drawn behind the button whose index equals pressedIndex.
   */
  private NinePatch pressedBackground;

  /**
   * Chunk bitmaps indexed by button type serve as icons; chunks 21 to 24 are the mode 5 navigation
   * backgrounds.
   */
  private NinePatchLoader resources;
  // Additional rects used for drawing.
  private Rect srcRect, dstRect;
  // Scale used to resize icons.
  private float scale;
  // Panel rects used for backgroud drawing.
  private Rect panelRect;

  /**
   * 1 or 2 for short portrait, 3 or 4 for landscape, 5 for tall portrait; loadResources resets it
   * to 0, for which initButtonTypes builds no buttons.
   */
  private int layoutMode;
  /**
   * Only picks between modes 1 and 2, or 3 and 4, in measureHeight.
   */
  private boolean hasEnoughHeight;

  // Button types in layout order, and buttons keyed by their initial type.
  private int[] buttonTypes;
  /**
   * Keys stay the initial types from buttonTypes even after setButtonType changes a button's type
   * field, so index lookups through buttonTypes still work in marking mode.
   */
  private SparseArray buttonMap;

  // Set after a cursor move button is clicked.
  private boolean rewardPending;
  // Index of the button touched down, used for repeating while held.
  private int pressedIndex2;

  /**
   * Splits toolRect, minus the scaled border on both sides and the scaled gaps, into equal cells
   * and shifts every cell by half the leftover pixels. At scale 1 with width 300, border 7, space
   * 1 and 5 columns: 300-14-4=282, giving cells 56 wide with remainder 2. Cells start at left+7+1
   * and step by 57. Cells fill row by row for buttonTypes[index] up to index+count-1.
   */
  private void layoutButtons(int rows, int cols, int space, int spaceBorder, Rect toolRect, int index, int count) {
    int _space = (int) (space * AppState.selfScale);
    int _spaceborder = (int) (spaceBorder * AppState.selfScale);
    int buttonWidth = (toolRect.width() - 2 * _spaceborder - (cols - 1) * _space) / (cols);
    int rem = (toolRect.width() - 2 * _spaceborder - (cols - 1) * _space) % (cols);
    int buttonHeight = (toolRect.height() - 2 * _spaceborder - (rows - 1) * _space) / (rows);
    int remh = (toolRect.height() - 2 * _spaceborder  - (rows - 1) * _space) % (rows);
    // x and y are 1-based column and row; x wraps to 1 and y advances after cols cells.
    int x = 1;
    int y = 1;
    for (int i = index; i < index + count; i++) {
      Rect buttonRect = new Rect();
      buttonRect.left = toolRect.left + _spaceborder + (x - 1) * (buttonWidth + _space) + (rem >> 1);
      buttonRect.top = toolRect.top + _spaceborder + (y - 1) * (buttonHeight + _space) + (remh >> 1);
      buttonRect.right = buttonRect.left + buttonWidth;
      buttonRect.bottom = buttonRect.top + buttonHeight;
      PanelButton b = (PanelButton) buttonMap.get(buttonTypes[i]);
      if (b != null) {
        b.drawRect = buttonRect;
        // Both fields share one Rect instance, so grid buttons have no enlarged touch area.
        b.touchRect = buttonRect;
      }
      x++;
      if (x > cols) {
        y++;
        x = 1;
      }
    }
  }

  // Draw button background on canvas.
  // In the full portrait layout, navigation and selection buttons use images from the loader.
  private final void drawButtonBackground(Canvas cas, Rect r, int index) {
    // Only mode 5 draws chunk bitmaps behind the navigation and marking types; every other mode
    // draws the nine-patch for the pressed state.
    switch (layoutMode) {
    case 5:
      PanelButton b = getButton(index);
      if (b != null) {
        int startIndex = 0;

        // Types 10 and 14, the upDownWidth square placed by layoutPanel, use chunks 21 (idle) and
        // 22 (pressed); the other listed types use 23 and 24.
        switch (b.type) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20: {
          if (pressedIndex >= 0 && index == pressedIndex) {
            if ((b.type == 10) || (b.type == 14)) {
              startIndex = 22;
            } else {
              startIndex = 24;
            }
          } else {
            if ((b.type == 10) || (b.type == 14)) {
              startIndex = 21;
            } else {
              startIndex = 23;
            }
          }

          // The chunk is stretched over the whole of r without keeping its aspect ratio.
          Bitmap bmp = resources.chunks[startIndex].bitmap;
          srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
          cas.drawBitmap(bmp, srcRect, r, paint);
          break;
        }
        // Grid buttons in mode 5 fall back to the nine-patches.
        default: {
          if (pressedIndex >= 0 && index == pressedIndex) {
            pressedBackground.draw(cas, r);
          } else {
            normalBackground.draw(cas, r);
          }
          break;
        }
        }
      }
      break;
    default: {
      if (pressedIndex >= 0 && index == pressedIndex) {
        pressedBackground.draw(cas, r);
      } else {
        normalBackground.draw(cas, r);
      }
      break;
    }
    }
  }

  /**
   * True only for the types run() repeats while held (2, 3 to 6, and 15 to 18); handleTouch uses
   * it to decide whether to schedule the repeat.
   */
  private final boolean isButtonEnabled(int index) {
    boolean r = false;
    
    if (index >= 0 && buttonTypes != null && buttonTypes.length > index) {
      PanelButton b = getButton(index);
      if (b != null) {
        switch (b.type) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 15:
        case 16:
        case 17:
        case 18:
        r = true;
          break;
        default:
          break;
        }
      }
    }
    return r;
  }

  /**
   * Returns null for a negative or out-of-range index, or before initButtonTypes has built the
   * types and map.
   */
  private final PanelButton getButton(int index) {
    if(index < 0 || buttonTypes == null) {
      return null;
    }

    if(index >= buttonTypes.length || buttonMap == null) {
      return null;
    }
    PanelButton button = (PanelButton)buttonMap.get(buttonTypes[index]);
    return button;
  }

  // Draw button icon on canvas.
  // Called from drawButtons.
  private final void drawButtonIcon(Canvas canvas, Rect rect, int index) {
    PanelButton b = getButton(index);
    if (b != null) {
      // The possibly flipped type is used directly as the chunk index, so any type that reaches
      // here needs a chunk at that index.
      int type = flipButtonType(index, b.type);

      Bitmap icon = resources.chunks[type].bitmap;
      // Center drawRect of button.
      srcRect.set(0, 0, icon.getWidth(), icon.getHeight());
      // Calculate scaled height & padding.
      int w = (int) (srcRect.width() * scale);
      // Icon size comes from the global scale, not from the button size. A 40x30 icon at scale 1.5
      // becomes 60x45; centred on (100,50), it lands at (70,28)-(130,73).
      int h = (int) (srcRect.height() * scale);
      int x = rect.centerX() - (w >> 1);
      int y = rect.centerY() - (h >> 1);
      dstRect.set(x, y, x + w, y + h);

      /**
       * for special case, icons position is diff bettwen portrait and landscape.
       */
      if (layoutMode == 5) {
        // The offset is selfScale truncated to whole pixels. Types 3 and 15 move left and down, 4
        // and 16 right and down, and the rest of the listed types only down. The switch tests the
        // flipped type, so normal and marking variants are both covered.
        int offsetY = (int) AppState.selfScale;
        switch (type) {
          case 3:
          case 15: {
            dstRect.offset(-offsetY, offsetY);
            break;
          }
          case 4:
          case 16: {
            dstRect.offset(offsetY, offsetY);
            break;
          }
          case 5:
          case 6:
          case 7:
          case 8:
          case 17:
          case 18:
          case 19:
          case 20: {
            dstRect.offset(0, offsetY);
            break;
          }
          default:
            break;
        }
      }

      // Draw bitmap on canvas.
      canvas.drawBitmap(icon, srcRect, dstRect, paint);
    }
  }

  // Touch event handler.
  private final void handleTouch(int event, int x, int y) {
    // Touch y is shifted by offsetY before any hit test against the touchRects.
    y -= offsetY;
    switch (event) {
      case MotionEvent.ACTION_DOWN: {
        if (contentRect.contains(x, y)) {
          // findButtonAt also sets pressedIndex, so the touched button is highlighted at once.
          pressedIndex2 = findButtonAt(x, y);

          if (pressedIndex2 >= 0 && isButtonEnabled(pressedIndex2)) {
            // The repeat starts only after a 500 ms hold, and only for repeatable buttons; run()
            // then reschedules itself.
            editor.postDelayed(this, 500);
          }
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        // Any pending repeat is cancelled on release, wherever the finger lifts.
        editor.removeCallbacks(this);
        if (contentRect.contains(x, y)) {
          // The action fires only while the finger is still inside the touchRect of the button
          // pressed down. findButtonAt refreshes pressedIndex to the button under the release
          // point before performButtonAction reads it.
          if (!isTouchLost(x, y)) {
            findButtonAt(x, y);
            performButtonAction();
          } else {
            pressedIndex = -1;
          }
        } else {
          // Lifting outside contentRect dismisses the popup and skips the redraw below.
          editor.dismiss();
          return;
        }
        break;
      }
      // Once isTouchLost has set pressedIndex2 to -1, it stays lost for the rest of the gesture,
      // and a pending run() does nothing and stops repeating.
      default: {
        if (contentRect.contains(x, y)) {
          if (!isTouchLost(x, y)) {
            findButtonAt(x, y);
          }
        }
        break;
      }
    }
    editor.postInvalidate();
  }

  /**
   * Lays out the mode 5 navigation area around the upDownWidth square of key 10. Key 5 sits above
   * it, 3 to its left, 4 to its right and 6 below, with 8 and 7 on a bottom row. Buttons are 37
   * scaled pixels square, the square is 68 and gaps are 5. Every touchRect here except key 10's is
   * grown by one gap on each side.
   */
  private void layoutPanel(int toolWidth, int right, int border) {
    int spaceBorder = (int) (border * AppState.selfScale);
    int spaceRight = (int) (right * AppState.selfScale);
    panelRect = new Rect(contentRect);
    panelRect.left += spaceBorder;
    // The panel ends toolWidth past contentRect.left, trimmed by the right margin and widened by
    // the border.
    panelRect.right = contentRect.left + toolWidth + (spaceBorder - spaceRight);
    panelRect.top += spaceBorder;
    panelRect.bottom -= spaceBorder;

    int space = (int) (5 * AppState.selfScale);

    int buttonHeight = (int) (37 * AppState.selfScale);
    int upDownWidth = (int) (68 * AppState.selfScale);
    // Vertical slack left after three button heights, the square and 40 scaled pixels; half of it,
    // when positive, pushes the stack down to centre it. At scale 1 with height 200:
    // 200-111-68-40=-19, so topOffset is 0 and top is panelRect.top+8.
    int remain = (int) (panelRect.height() - buttonHeight * 3- upDownWidth - 40*AppState.selfScale);
    int topOffset = (remain > 0)? (remain >> 1) : 0;
    int top = panelRect.top + topOffset + (int)(8*AppState.selfScale);
    int centerX = panelRect.centerX();
    // Looks up keys by initial type; these exist only in mode 5's type list, so initButtonTypes
    // must have run for mode 5.
    PanelButton b = (PanelButton)buttonMap.get(5);
    Rect r = new Rect(centerX - (buttonHeight >> 1), top, centerX + (buttonHeight >> 1), top + buttonHeight);
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;

    int upTop = top + (buttonHeight + space);
    b = (PanelButton)buttonMap.get(10);
    r = new Rect(centerX - (upDownWidth >> 1), upTop, centerX + (upDownWidth >> 1), upTop + upDownWidth);
    b.drawRect = r;
    b.touchRect = new Rect(r);

    int leftLeft = panelRect.centerX() - (upDownWidth >> 1) - space;
    b = (PanelButton)buttonMap.get(3);
    // Side buttons are vertically centred on the square; at scale 1 their top is (68-37)/2=15
    // below upTop.
    r = new Rect(leftLeft - buttonHeight,
            upTop + ((upDownWidth - buttonHeight) >> 1),
            leftLeft,
            upTop + ((upDownWidth + buttonHeight) >> 1));
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;

    int rightLeft = panelRect.centerX() + (upDownWidth >> 1) + space;
    b = (PanelButton)buttonMap.get(4);
    r = new Rect(rightLeft,
              upTop + ((upDownWidth - buttonHeight) >> 1),
              rightLeft + buttonHeight,
              upTop + ((upDownWidth + buttonHeight) >> 1));
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;

    int downTop = upTop + (upDownWidth + space);
    centerX = panelRect.centerX();
    b = (PanelButton)buttonMap.get(6);
    r = new Rect(centerX - (buttonHeight >> 1), downTop, centerX + (buttonHeight >> 1), downTop + buttonHeight);
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;

    // If the middle of the down button lies above panel bottom minus 14 scaled pixels minus one
    // button height, the bottom row anchors there, less the same half slack; otherwise it shares
    // downTop. At scale 1 with height 260 and top 0: slack 41, top 28, upTop 70, downTop 143.
    // Since 161<209, the row top is 209-20=189.
    int buttomTop = (downTop + (buttonHeight >> 1) < panelRect.bottom - (int)(14*AppState.selfScale) - buttonHeight)? (panelRect.bottom - (int)(14*AppState.selfScale) - buttonHeight - ((remain>0)?(remain >> 1):0)) : downTop;
    leftLeft = panelRect.centerX() - (upDownWidth >> 1) - space;
    b = (PanelButton)buttonMap.get(8);
    r = new Rect(leftLeft - buttonHeight,
                buttomTop,
                leftLeft,
                buttomTop + buttonHeight);
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;
    rightLeft = panelRect.centerX() + (upDownWidth >> 1) + space;
    b = (PanelButton)buttonMap.get(7);
    r = new Rect(rightLeft,
              buttomTop,
              rightLeft + buttonHeight,
              buttomTop + buttonHeight);
    b.drawRect = r;
    b.touchRect = new Rect(r);
    b.touchRect.left -= space;
    b.touchRect.top -= space;
    b.touchRect.right += space;
    b.touchRect.bottom += space;
  }

  
  // Perform button specific action on click.
  // Called by handleTouch.
  private final void performButtonAction() {
    // Acts on the index findButtonAt stored at release, and always clears pressedIndex afterwards.
    // rewardPending ends up true only after a cursor move type (3 to 6 or 15 to 18); canShow reads
    // it.
    if(pressedIndex >= 0) {
      rewardPending = false;
      PanelButton b = getButton(pressedIndex);
      if (b != null) {
        FeedbackFactory.getCurrentFeedback().setEnabled(b.type);
        switch (b.type) {
          case 1: {
            // Each case adds a fixed counter id and dispatches a settings action. Cases that call
            // refreshButtonTypes then re-read settings.selecting so button types match the marking
            // state.
            AppState.prefs.addCount((short) 48);
            settings.dispatchAction(39);
            refreshButtonTypes();
            break;
          }
          case 2: {
            AppState.prefs.addCount((short) 46);
            settings.dispatchAction(36);
            refreshButtonTypes();
            break;
          }
          // Normal and marking variants of a button share one action.
          case 3:
          case 15: {
            AppState.prefs.addCount((short) 26);
            rewardPending = true;
            settings.dispatchAction(51);
            break;
          }
          case 4:
          case 16: {
            AppState.prefs.addCount((short) 28);
            rewardPending = true;
            settings.dispatchAction(52);
            break;
          }
          case 5:
          case 17: {
            AppState.prefs.addCount((short) 22);
            rewardPending = true;
            settings.dispatchAction(49);
            break;
          }
          case 6:
          case 18: {
            AppState.prefs.addCount((short) 24);
            rewardPending = true;
            settings.dispatchAction(50);
            break;
          }
          case 7:
          case 19: {
            AppState.prefs.addCount((short) 52);
            settings.dispatchAction(43);
            refreshButtonTypes();
            break;
          }
          case 8:
          case 20: {
            AppState.prefs.addCount((short) 50);
            settings.dispatchAction(42);
            refreshButtonTypes();
            break;
          }
          case 9: {
            AppState.prefs.addCount((short) 20);
            settings.dispatchAction(46);
            // Type 9 also closes the editor popup after dispatching.
            AppState.editor.dismiss();
            break;
          }
          case 10:
          case 14: {
              AppState.prefs.addCount((short) 12);
              settings.dispatchAction(61);
              refreshButtonTypes();
              break;
          }
          case 11: {
            AppState.prefs.addCount((short) 16);
            settings.dispatchAction(45);
            refreshButtonTypes();
            break;
          }
          case 12: {
            AppState.prefs.addCount((short) 18);
            settings.dispatchAction(44);
            refreshButtonTypes();
            break;
          }
          case 13: {
            AppState.prefs.addCount((short) 14);
            settings.dispatchAction(47);
            refreshButtonTypes();
            break;
          }
          default: {
            break;
          }
        }
        // Uses b.type as it is now, which refreshButtonTypes above may already have changed.
        FeedbackFactory.getCurrentFeedback().playFeedback(editor.getContext(), FeedbackFactory.getCurrentFeedback().classifyKey(b.type));
      }
    }
    pressedIndex = -1;
  }

  // Switch buttons between their normal and marking mode types.
  private final void refreshButtonTypes() {
    // Sets seven buttons to marking types 14 to 20 while selecting, or back to their initial types
    // otherwise. Types absent from the current layout, such as 7 and 8 in modes 1 and 2, are
    // skipped by the null check in setButtonType.
    if (settings.selecting) {
      setButtonType(10, 14);
      setButtonType(3, 15);
      setButtonType(4, 16);
      setButtonType(5, 17);
      setButtonType(6, 18);
      setButtonType(7, 19);
      setButtonType(8, 20);
    } else {
      setButtonType(10, 10);
      setButtonType(3, 3);
      setButtonType(4, 4);
      setButtonType(5, 5);
      setButtonType(6, 6);
      setButtonType(7, 7);
      setButtonType(8, 8);
    }
  }
  
  // Create button map. Initialize button types for specific layout mode. 
  private final void initButtonTypes() {
    int[] types;
    // Array order is layout order. In mode 5 the first six types fill the grid and the other seven
    // are placed by layoutPanel.
    switch(layoutMode) {
      case 1:
      case 2: {
        types = new int[]{10, 3, 4, 5, 6, 13, 11, 9, 12, 2};
        break;
      }
      case 3:
      case 4: {
        types = new int[]{3, 4, 5, 6, 8, 7, 10, 13, 11, 9, 12, 2};
        break;
      }
      case 5: {
        types = new int[]{13, 2, 11, 1, 12, 9, 10, 3, 4, 5, 6, 8, 7};
        break;
      }
      default:{
        // Disable all buttons.
        types = null;
        break;
      }
    }
    buttonTypes = types;
    if(buttonTypes != null && buttonTypes.length > 0) {
      // Buttons are recreated with their initial types on every call, so any marking types set
      // earlier must be reapplied by refreshButtonTypes.
      buttonMap = new SparseArray();
      // Create and put buttons in map.
      for(int i = 0; i < buttonTypes.length; i++) {
        PanelButton b;
        b =  new PanelButton(buttonTypes[i]);
        
        // A duplicate type would overwrite an earlier button; none of the lists above repeats a
        // type.
        buttonMap.put(buttonTypes[i], b);
      }
    }
  }

  // Draw button background and icon in provided rectangle.
  private final void drawButtons(Canvas canvas) {
    // In mode 5 the navigation area gets one nine-patch background first, and buttons are drawn
    // over it.
    if (layoutMode == 5 && (panelRect != null && !panelRect.isEmpty())) {
      normalBackground.draw(canvas, panelRect);
    }
    Rect rect = new Rect();
    for(int i = 0; i < buttonTypes.length; i++) {
      PanelButton b = getButton(i);
      if (b != null) {
        Rect drawRect = b.drawRect;
        if(drawRect != null) {
          rect.set(drawRect);
          // Copying into a reusable rect keeps drawRect itself from being moved by offsetY.
          rect.offset(0, -offsetY);
          // Draw button background.
          drawButtonBackground(canvas, rect, i);
          // Draw button icon.
          drawButtonIcon(canvas, rect, i);
        }
      }
    }
  }

  // Touch lost.
  // Called when touch goes sliding.
  private final boolean isTouchLost(int x, int y) {
    // Lost by default: true when no button was touched down, or when the point has left that
    // button's touchRect. In that case pressedIndex2 is cleared so later calls and run() see the
    // press as ended.
    boolean isLost = true;
    if (pressedIndex2 >= 0 && pressedIndex2 < buttonTypes.length) {
      PanelButton b = getButton(pressedIndex2);
      if (b != null) {
        if (!b.touchRect.contains(x, y)) {
          pressedIndex2 = -1;
        } else {
          isLost = false;
        }
      }
    }
    return isLost;
  }

  // Find the button index at the specified point and store it as pressed.
  private final int findButtonAt(int x, int y) {
    // Scans in layout order and stops at the first touchRect that holds the point; returns -1 when
    // none does.
    pressedIndex = -1;
    if (buttonTypes != null && buttonTypes.length > 0) {
      for (int i = 0; i < buttonTypes.length; i++) {
        PanelButton b = getButton(i);
        if (b.touchRect != null && b.touchRect.contains(x, y)) {
          if (pressedIndex != i) {
            pressedIndex = i;
          }
          break;
        }
      }
    }
    return pressedIndex;
  }

  // In the full portrait layout the pressed button shows the alternate icon.
  private final int flipButtonType(int index, int type) {
    // Maps both ways between 3 to 8 and 15 to 20, so a pressed button shows the other icon in
    // either state. A pressed left arrow shows chunk 15 normally and chunk 3 while marking; types
    // 10 and 14 change their background instead.
    if (index == pressedIndex && layoutMode == 5) {
      switch (type) {
      case 3:
        type = 15;
        break;
      case 4:
        type = 16;
        break;
      case 5:
        type = 17;
        break;
      case 6:
        type = 18;
        break;
      case 7:
        type = 19;
        break;
      case 8:
        type = 20;
        break;
      case 15:
        type = 3;
        break;
      case 16:
        type = 4;
        break;
      case 17:
        type = 5;
        break;
      case 18:
        type = 6;
        break;
      case 19:
        type = 7;
        break;
      case 20:
        type = 8;
        break;
      default:
        break;
      }
    }
    return type;
  }

  // Update the button stored under type with newType.
  private final void setButtonType(int type, int newType) {
    // b.type changes, but the map key stays the old type, so later calls still find this button by
    // its initial type.
    if (buttonMap != null) {
      PanelButton b = (PanelButton) buttonMap.get(type);
      if (b != null) {
        b.type = newType;
      }
    }
  }

  public ButtonPanel(EditorPopup editor) {
    super(editor);
  }

  // Repeats the held button's action; first posted 500 ms after touch down.
  // Called by handleTouch.
  @Override
  public final void run() {
    // Repeats every 200 ms, or every 63 ms for type 2. Stops when pressedIndex2 is -1 or the type
    // has no repeat action (delay 0); release also removes the callback.
    int delay = 200;
    if(settings != null && pressedIndex2 >= 0) {
      PanelButton b = getButton(pressedIndex2);
      if (b != null) {
        switch (b.type) {
          case 2: {
            settings.dispatchAction(36);
            delay = 63;
            break;
          }
          case 3:
          case 15: {
            settings.dispatchAction(51);
            break;
          }
          case 4:
          case 16: {
            settings.dispatchAction(52);
            break;
          }
          case 5:
          case 17: {
            settings.dispatchAction(49);
            break;
          }
          case 6:
          case 18: {
            settings.dispatchAction(50);
            break;
          }
          default: {
            delay = 0;
            break;
          }
        }

        if(delay > 0) {
          editor.postDelayed(this, delay);
        }
      }
    }
  }

  @Override
  protected int measureHeight(int h) {
    // A fixed 4.5 scaled pixels is reserved. In portrait, with the mini map on, flag 70 set and
    // the current mode neither 36 nor 37, the mini map's bottom is also taken off.
    h = (int) (h - 4.5f * AppState.selfScale);
    
    if(AppState.isPortrait && AppState.miniMapMode > 0 && AppState.prefs.getFlag(70)
        && AppState.imeService.imeSettings.currentMode != 37 && AppState.imeService.imeSettings.currentMode != 36) {
      h -= MiniMapLayout.getBottom();
    }
    // Measure best layout for panel depending on available height.
    // Variable layoutMode is updated depending on detected layout scenario.
    int height;
    // At selfScale 2 the threshold is 350. h=400 gives mode 5 and returns 400; h=200 gives mode 1
    // and returns 188; h=150 gives mode 2 and returns 150.
    if(AppState.isPortrait) {
      if (h >= (int) (175.0f * AppState.selfScale)) {
        hasEnoughHeight = true;
        layoutMode = 5;
        height = h;
      } else {
        height = (int) (AppState.selfScale * 94.0f);
        hasEnoughHeight = h >= height;
        layoutMode = hasEnoughHeight ? 1 : 2;
      }
    } else {
      height = (int) (AppState.selfScale * 94.0f);
      hasEnoughHeight = h >= height;
      layoutMode = hasEnoughHeight ? 3 : 4;
    }
    return Math.min(height, h);
  }

  @Override
  public final boolean canShow() {
    // Always returns true; the real work is a side effect. While candidate touch is sliding, it
    // dispatches 111 if the completer is enabled and ready after a cursor move, and 110 otherwise.
    boolean dontDMP = CandidateView.isTouchSliding();
    if(settings.completer != null && rewardPending && settings.completer.isEnabled()) {
      boolean canDmp = settings.completer.isReady();
      if((dontDMP && canDmp)) {
        imeService.inputController.dispatchAction(111);
        return true;
      }
    }
    
    if(dontDMP) {
      imeService.inputController.dispatchAction(110);
    }

    return true;
  }

  @Override
  protected void loadConfig() {
    // paint is created in loadResources, which therefore has to run before this.
    paint.setColor(0xffffffff);
    // NOTE: Enable anti-aliasing and bitmap filtering.
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    
    // Alpha affects icons and chunk bitmaps drawn with this paint; NinePatch.draw is called
    // without it.
    if(PrefConfig.feature32Enabled) {
       paint.setAlpha(170);
     } else {
       paint.setAlpha(255);
     }
    
    // Horizontal bounds sit 2 scaled pixels inside the candidate area.
    contentRect.left = (int)(AppState.selfScale * 2) + AppState.candL;
    contentRect.right = AppState.candR - (int)(AppState.selfScale * 2);
  }


  @Override
  protected void loadResources() {
    // Load edit panel images.
    resources = new NinePatchLoader();
    resources.loadFromFile("edit_panel");
    
    // Clears the press and repeat state left from any earlier showing.
    rewardPending = false;
    pressedIndex2 = -1;

    // Create background images & paint.
    Bitmap originBmp = BitmapFactory.decodeResource(editor.getContext().getResources(),
        R.drawable.edit_panel_normal);
    // The drawable's nine-patch chunk tells NinePatch which areas stretch.
    normalBackground = new NinePatch(originBmp, originBmp.getNinePatchChunk(), null);

    originBmp = BitmapFactory.decodeResource(editor.getContext().getResources(),
        R.drawable.edit_panel_pressed);
    pressedBackground = new NinePatch(originBmp, originBmp.getNinePatchChunk(), null);

    paint = new Paint();
    // Icon scale is global, read once here and used by drawButtonIcon.
    scale  = SysFileManager.getScale();
    // Rectangles used during drawing for scaling & positioning.
    srcRect = new Rect();
    dstRect = new Rect();
    // No layout until measureHeight picks one.
    layoutMode = 0;
  }

  
  @Override
  protected void initBounds() {
    // Reads layoutMode, so measureHeight must already have run.
    initButtonTypes();
    if(buttonTypes == null) { return; }
    // Adjust grid layout depending on which layout mode is selected.
    switch(layoutMode) {
    case 1:
    case 2:
    case 3:
    case 4:
      // Two rows of 5 columns (10 portrait buttons) or 6 columns (12 landscape buttons), with a
      // 1-pixel gap and a 7-pixel border, both scaled.
      this.layoutButtons(2, AppState.isPortrait ? 5 : 6, 1, 7, contentRect, 0, buttonTypes.length);
      break;
    case 5:
      // Navigation panel on the left, grid of six buttons on the right.
      int width = contentRect.width() * 13 / 24;
      Rect textContentRect = new Rect(contentRect);
      textContentRect.left = contentRect.left + width;
      this.layoutButtons(3, 2, 3, 5, textContentRect, 0, 6);
      layoutPanel(width, 3, 5);
      break;
    default:
      break;
    }
  }

  @Override
  protected void releaseResources() {
    // Drawables.
    buttonTypes = null;
    if (buttonMap != null) {
      buttonMap.clear();
      buttonMap = null;
    }
    paint = null;
    normalBackground = null;
    pressedBackground = null;
    if(resources != null) {
      resources.clean();
      resources = null;
    }
    // Rectangles.
    srcRect = null;
    dstRect = null;
  }

  @Override
  protected void onDraw(Canvas c) {
    // The base background goes first so the buttons paint over it.
    drawBackground(c);
    drawButtons(c);
  }

  /**
   * All three touch callbacks pass into handleTouch with the matching MotionEvent action.
   */
  @Override
  protected void onTouchDown(int x, int y) { handleTouch(MotionEvent.ACTION_DOWN,
    x, y); }
  @Override
  protected void onTouchMove(int x, int y) { handleTouch(MotionEvent.ACTION_MOVE,
    x, y); }
  @Override
  protected void onTouchUp(int x, int y) { handleTouch(MotionEvent.ACTION_UP, x,
    y); }  
}
