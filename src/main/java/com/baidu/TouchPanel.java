/*
 * Acts as a transparent touch layer shown in a PopupWindow over the input method. Each touch
 * either becomes handwriting input or is rebuilt as a MotionEvent and sent to the input bar,
 * candidate view or keyboard view beneath it. showMode sizes and shows the window, then setMode
 * resets per-mode state and layoutCells computes touch cells, the grid overlay and the arrow
 * positions. layoutReady gates draw, onTouchEvent and run until that layout exists. onTouchEvent
 * sorts each gesture on ACTION_DOWN into gestureState; later moves and the up event are then
 * either forwarded to the chosen view or turned into a drag kept by the HandwritingStroke helper.
 * The view is also its own Runnable, posted with short delays to finish taps and held touches.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// touch panel view
public final class TouchPanel extends View implements FloatingHost, Runnable {
    /**
     * Last forwarded move position. It is also the point run() replays after an up in the writing
     * area, and the reference for the 3-pixel point threshold while dragging.
     */
    public int lastMoveX;
    public int lastMoveY;
    
    /**
     * Screen y of the keyboard's top edge in modes 2 and 4. It is screen height minus the soft
     * keyboard and candidate strip heights, less the input bar when draw() recomputes it; setMode
     * resets it to 0, which onTouchEvent treats as having no writing area above the keyboard.
     */
    private short panelTop;
    /**
     * Target fixed by dispatchTouch on ACTION_DOWN: 1 candidate view, 2 keyboard view, 3 input
     * bar, 0 none. commitGesture reads it to cancel that view once the touch becomes a drag.
     */
    private byte touchZone;
    /**
     * Cached from the service in modes 2 and 4; scheduleLongPress uses it to choose between
     * dispatching to the root view and posting the delayed run().
     */
    private boolean fullscreen;
    
    private int downX;
    private int downY;
    public boolean dragging;
    
    /**
     * Gesture kind set on ACTION_DOWN and reset to 0 on ACTION_UP: 1 forward to a view, 2 swipe
     * area, 3 cell touch, 4 left arrow, 5 right arrow, 7 writing area, 8 drag launched in the
     * candidate view, 0 idle or handwriting drag.
     */
    private byte gestureState;
    private boolean longPressPending;
    private boolean touchDown;
    private boolean tapPending;
    /**
     * Pixels a touch must travel from its down point before it counts as a drag;
     * setAdjustSizeByScale rewrites it per touch as a multiple of appScale.
     */
    private byte touchSlop;
    /**
     * Move distance from the last move point beyond which a drag event is also passed to
     * drawEvent; set in setMode to 8 times appScale.
     */
    private byte dragSlop;
    
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Bitmap overlayBitmap;
    private int overlayW;
    private int overlayH;

    /**
     * One-shot drawing request read in draw(): 1 clears the canvas once and returns to 0, and 2
     * keeps the translucent keyboard mask drawn in mode 1.
     */
    public byte drawState;
    /**
     * Set by invalidateOverlay so the next draw() recomputes panelTop before painting.
     */
    private boolean layoutDirty;
    
    /**
     * Bounds of the key excluded from the cells in mode 3, shifted down by the candidate strip
     * height; cellIndexAt returns -1 inside it.
     */
    private Rect keyRect;
    /**
     * Mode 1 areas where a touch is forwarded rather than drawn: the candidate strip plus the
     * overlaps between cell keys and other keys.
     */
    private List candidateRects;
    private InlineEditor overlayCallback;
    byte inputMode;
    ImeService_EPD service;
    private InputController controller;
    private HandwritingStroke touchHandler;

    private Paint outlinePaint;
    private Paint maskPaint;

    private Rect overlayRect;
    private Rect arrowLeftRect;
    private Rect arrowRightRect;
    private Rect swipeRect;
    
    private boolean layoutReady;
    /**
     * Up to four touch cells; cellIndexAt stops at the first null or empty entry, so used cells
     * must be packed at the front.
     */
    private Rect[] cellRects;
    PopupWindow popup;
    
    public TouchPanel(Context context) {
        super(context);
        
        // The context must be the input method service itself; any other context makes this cast
        // throw.
        service = (ImeService_EPD) context;
        controller = service.inputController;
        touchHandler = new HandwritingStroke(this, service, controller);
        outlinePaint = new Paint();
        maskPaint = new Paint();
        overlayRect = new Rect();
        arrowLeftRect = new Rect();
        arrowRightRect = new Rect();
        swipeRect = new Rect();
        layoutReady = false;
        cellRects = new Rect[4];
        
        // The popup hosts this view. With no background drawable and clipping disabled, showMode
        // can position it partly off screen, for example as a window one pixel high.
        popup = new PopupWindow(this);
        popup.setBackgroundDrawable(null);
        popup.setClippingEnabled(false);
    }

    /**
     * Returns the index of the first cell containing the point, or -1 when the point lies in
     * keyRect, in no cell, or after an unused slot. For example, in mode 2 with a 1080x1920
     * screen, the point (700, 1500) misses cells 0 to 2 and falls in cell 3, the bottom right
     * quadrant.
     */
    private final int cellIndexAt(int x, int y) {
        int zone = -1;
        // touches on the excluded key belong to no cell
        if (keyRect != null && !keyRect.isEmpty() && keyRect.contains(x, y))
            return zone;
        
        if (cellRects != null)
            for (int i = 0; i < cellRects.length; ++i) {
                // stop at the first unused cell
                if (null == cellRects[i]
                     || cellRects[i].isEmpty()
                ) {
                    zone = -1;
                    break;
                }
                
                if (cellRects[i].contains(x, y)) {
                    zone = i;
                    break;
                }
            }
        
        return zone;
    }
    
    /**
     * Returns true when any non-empty candidate rect holds the point, and also when there are no
     * non-empty rects at all. It returns false only when at least one non-empty rect exists and
     * none holds the point; in mode 1 that false result starts handwriting.
     */
    private final boolean isOutsideCandidates(int x, int y) {
        boolean res = true;
        
        if (candidateRects != null) {
            for (int i = 0; i < candidateRects.size(); ++i) {
                Rect rect = (Rect) candidateRects.get(i);
                if (rect != null && !rect.isEmpty()) {
                    res = rect.contains(x, y);
                    // stop at the first rect that contains the point
                    if (res)
                        break;
                }
            }
        }

        return res;
    }
    
    /**
     * Returns true when a move starting inside the candidate view's launch rect should go to the
     * candidate view. This applies only in modes 1 and 3 with no candidates shown. A mostly
     * horizontal move qualifies: with touchSlop 9, deltaX 30 and deltaY 10 pass because 10 < 30
     * and 10 < 18. A drag already running in the candidate view, or gestureState already 8, also
     * qualifies.
     */
    private final boolean tryLaunchGesture(int deltaX, int deltaY, int startX, int startY) {
        if ((inputMode == 1 || inputMode == 3)
             && !com.baidu.input.pub.AppState.candidateShown
             && service.candView != null) {
            Rect rect = service.candView.getFLaunchRect();
            if (rect != null 
                 && rect.contains(startX, startY)) {
                // mostly horizontal move with little vertical travel
                if (deltaY < deltaX && deltaY < touchSlop * 2)
                    return true;

                // Marks the gesture as state 8 so ACTION_UP later forwards the up to the candidate
                // view.
                if (CandidateView.isDragging()) {
                    gestureState = 8;
                    return true;
                }

                if (gestureState == 8)
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Maps a panel touch into the coordinates of the view below it and dispatches it. In modes 2
     * and 4, y is first made relative to panelTop. The zone is chosen only on ACTION_DOWN, and
     * later events go to that same view even when they leave its band.
     */
    private final void dispatchTouch(int x, int y, int action) {
        int statusY = 0;
        int eventY = y;
        
        // adjust y coordinate for the modes that cover the whole screen
        if (inputMode == 4 
             || inputMode == 2)
            eventY -= panelTop;
            
        // input bar height, if shown
        if (inputMode == 4
             && com.baidu.input.pub.AppState.imeService.sessionState.useInputBar
             && com.baidu.input.pub.AppState.inputBarH > 0)
            statusY = com.baidu.input.pub.AppState.inputBarH;
            
        // End of the candidate band below the optional input bar. With an input bar of 40 and
        // candBackH of 60, candEnd is 100: y 30 picks zone 3, y 80 zone 1, and y 150 zone 2.
        int candEnd = statusY + com.baidu.input.pub.AppState.candBackH;
        // Copied before ACTION_UP clears touchZone so that the up event still reaches the view
        // that got the down.
        byte touchZoneNow = touchZone;
            
        // pick the target zone on touch down
        if (action == MotionEvent.ACTION_DOWN) {
            touchZone = 0;
            
            if (statusY > 0 && eventY <= statusY)
                touchZone = 3;
            else if (candEnd > 0 && eventY <= candEnd)
                touchZone = 1;
            else
                touchZone = 2;
            
            touchZoneNow = touchZone;
                
        } else if (action == MotionEvent.ACTION_UP)
            touchZone = 0;

        // process touch
        MotionEvent evt;
        // The input bar view starts at candL, so x is shifted and clamped at 0.
        if (touchZoneNow == 3) {
            // input bar
            evt = MotionEvent.obtain(0, 0, action,
                                    Math.max(0, x - com.baidu.input.pub.AppState.candL),       
                                    eventY,
                                    0);
            controller.symbolView.dispatchTouchEvent(evt);
        } else if (touchZoneNow == 1) {
            // floating panel
            int baseY = 0;
            // With popIcon off, the candidate view is taller than the strip, so the strip sits
            // candViewH - candBackH below its top and y is shifted by that amount.
            if (!PrefConfig.popIcon) {
                baseY = com.baidu.input.pub.AppState.candViewH - com.baidu.input.pub.AppState.candBackH; 
            }
            
            evt = MotionEvent.obtain(0, 0, action,
                                    x,
                                    (eventY - statusY + baseY),       
                                    0);
            service.candView.dispatchTouchEvent(evt);
        } else if (touchZoneNow == 2) {
            // keyboard area
            evt = MotionEvent.obtain(0, 0, action,
                                    x,
                                    (eventY - candEnd),
                                    0);
            // y was reduced by candEnd above, so 0 is the keyboard's top edge.
            service.keyboardView.dispatchTouchEvent(evt);
        }
    }
    
    /**
     * In fullscreen mode it sends the synthetic event straight to the root view of the keyboard's
     * window. Otherwise it ignores down events and, on an up, flags longPressPending and runs
     * run() after 100 ms, which resets input and posts a SwitchRefreshTask.
     */
    private final void scheduleLongPress(int x, int y, int action) {
        // dispatch to topmost view
        MotionEvent evt = MotionEvent.obtain(0, 0, action, x, y, 0);
        if (fullscreen) {
            View rootView = service.keyboardView.getRootView();
            rootView.dispatchTouchEvent(evt);
        } else {
            if (action == MotionEvent.ACTION_UP) {
                longPressPending = true;
                postDelayed(this, 100);
            }
        }
    }
    
    /**
     * Renders the dashed grid bitmap once, sized to half the width and half the free height above
     * the keyboard. For example, with screenW 1080, screenH 1920, lastSoftH 800, appScale 2 and
     * candBackH 120, it gives 540 by (1920 - 800 - 50 - 120) / 2 = 475.
     */
    private final void buildGridOverlay() {
        int w = com.baidu.input.pub.AppState.screenW >> 1;
        int h = com.baidu.input.pub.AppState.screenH - com.baidu.input.pub.AppState.lastSoftH
        		 - (int)(25 * com.baidu.input.pub.AppState.appScale)
                - com.baidu.input.pub.AppState.candBackH
                ;
                
        h = h >> 1;
        // width and height for grid panel
        overlayW = w;
        overlayH = h;

        // The bitmap is cached in overlayBitmap. layoutCells calls this only while that field is
        // null and clears it when the grid is off, so a size change needs that reset first.
        overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        
        outlinePaint.setColor(0xff484848);
        outlinePaint.setTextSize(16 * com.baidu.input.pub.AppState.selfScale);
        outlinePaint.setTextAlign(Paint.Align.CENTER);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(false);

        // dash path
        PathEffect lineEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        outlinePaint.setPathEffect(lineEffect);

        // draw frame
        canvas.drawRect(0, 0, w, h - 1, outlinePaint);

        // set up for text
        outlinePaint.setPathEffect(null);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.FILL);

        // Up to three centred label rows start at mid height and move down by one text height plus
        // a pixel; a row is skipped when its bits in hwDashRange are clear, but its space is kept.
        int x = w >> 1;
        int y = h >> 1; 
        int fontH = (int) outlinePaint.getTextSize() + 1;
        
        if ((PrefConfig.hwDashRange & 0x30) != 0)
            canvas.drawText("a b c", x, y, outlinePaint);

        y += fontH;
        if ((PrefConfig.hwDashRange & 8) != 0)
            canvas.drawText("1 2 3", x, y, outlinePaint);

        y += fontH;
        if ((PrefConfig.hwDashRange & 0x1fc0) != 0)
            canvas.drawText(". ! ?", x, y, outlinePaint);
    }
    
    // compute the touch cells for the current mode
    private final void layoutCells() {
        // Rebuilds the cells, keyRect and, in mode 1, candidateRects for the current inputMode,
        // then marks layout ready. All key rects are shifted down by candBackH because the
        // keyboard lies below the candidate strip in this view.
        if (cellRects != null) {
        	// Clearing first ensures that cells from a previous mode never survive into one that
        	// fills fewer slots.
        	Arrays.fill(cellRects, null);
        	keyRect = null;
           switch (inputMode) {
           case 1:
           		// Shares indexes with cellRects, so slot 0 stays null when the candidate strip
           		// takes cell 0.
           		Rect[] keyBoundRects = new Rect[cellRects.length];
           		candidateRects = new ArrayList();
                int candIdx = 0;
                int candBackH = com.baidu.input.pub.AppState.candBackH;
                
                // The whole candidate strip becomes cell 0 and also a forwarding area, so touches
                // there go to the candidate view.
                if (candBackH > 0) {
                	// candidate back area
                	cellRects[candIdx] = new Rect(0, 0, 
                		com.baidu.input.pub.AppState.screenW, 
                		candBackH);
                		
                	candidateRects.add(cellRects[candIdx]);
                	candIdx++;
                }
	            	
            	// Without a keyboard the layout keeps only the strip cell, but layoutReady is
            	// still set below.
            	if (service == null || service.keyboardView == null
            			|| service.keyboardView.keyboard == null
            			|| service.keyboardView.keyboard.keys == null)
            		break;
               // walk through key index
             for (int i = 0; i < service.keyboardView.keyboard.keys.length; ++i) {
                    ElementData key = service.keyboardView.keyboard.keys[i];
                    if (key == null)
                        continue;
                    // keys with value 983093 become cells
                    if (key.getValue((byte) 2) == 983093) {
                        // Only four cells exist, so any further matching keys are ignored.
                        if (candIdx >= cellRects.length)
                            break;
                        
                        // calculate bounds
                    	Rect rect = key.clipRect;
                        cellRects[candIdx] = new Rect(rect.left, 
                            rect.top + candBackH, 
                            rect.right,
                            rect.bottom + candBackH
                            );

                        // record for intersection
                        keyBoundRects[candIdx] = new Rect(rect.left, 
                                rect.top + candBackH, 
                                rect.right,
                                rect.bottom + candBackH
                                );
                        candIdx++;
                    }
                }
                    
                // A second pass over the keys that are not cells: where such a key overlaps a cell
                // key, that overlap is added as a forwarding area so the key stays tappable.
                for (int i = 0; i < service.keyboardView.keyboard.keys.length; ++i) {
                    ElementData key = service.keyboardView.keyboard.keys[i];
                    if (key == null)
                        continue;
                    
                    if (key.getValue((byte) 2) == 983093)
                        continue;
                    
                    // build rect
                    Rect boundRect = new Rect(key.clipRect);
                    // candidate offset
                    boundRect.offset(0, com.baidu.input.pub.AppState.candBackH);
                    
                    for (int j = 0; j < keyBoundRects.length; ++j) {
                        // check if intersected with cell keys 
                        if (keyBoundRects[j] != null
                            && !keyBoundRects[j].isEmpty()
                            && Rect.intersects(boundRect, keyBoundRects[j])) {
                            
                            // intersect() modifies its receiver, so a copy is taken to keep
                            // keyBoundRects intact for the next key.
                            Rect original = new Rect(keyBoundRects[j]);
                            original.intersect(boundRect);
                            candidateRects.add(original);
                        }
                    }
                }
                
                break;
                
            // Four screen quadrants, stored in the order top left, bottom left, top right, bottom
            // right.
            case 2:
            case 4:
                // fix cell
                // top left
                cellRects[0] = new Rect(0, 0, 
                        com.baidu.input.pub.AppState.screenW >> 1, 
                        com.baidu.input.pub.AppState.screenH >> 1);
                
                // bottom left
                cellRects[1] = new Rect(0, com.baidu.input.pub.AppState.screenH >> 1, 
                        com.baidu.input.pub.AppState.screenW >> 1, 
                        com.baidu.input.pub.AppState.screenH);
                
                // top right
                cellRects[2] = new Rect(com.baidu.input.pub.AppState.screenW >> 1, 0, 
                        com.baidu.input.pub.AppState.screenW, 
                        com.baidu.input.pub.AppState.screenH >> 1);
                
                // bottom right
                cellRects[3] = new Rect(com.baidu.input.pub.AppState.screenW >> 1, 
                        com.baidu.input.pub.AppState.screenH >> 1, 
                        com.baidu.input.pub.AppState.screenW, 
                        com.baidu.input.pub.AppState.screenH);
                
                fullscreen = (service != null) ? 
                        service.isFullscreenMode() : false;

                // cache keyboard top
                panelTop = (short) (com.baidu.input.pub.AppState.screenH
                    - com.baidu.input.pub.AppState.lastSoftH
                    - com.baidu.input.pub.AppState.candBackH);

                // In mode 2 the grid overlay is right-aligned and ends at the keyboard top. For
                // example, with panelTop 1000 and overlayH 475, it spans y 525 to 1000. The arrows
                // then sit with their bottoms at the overlay top, or at half of panelTop when no
                // grid is used.
                if (inputMode == 2) {
                    int y;
                    
                    if (PrefConfig.hasDash
                        && ((PrefConfig.hwDashRange
                             & 0x1fff) != 0)) {
                        if (overlayBitmap == null)
                            buildGridOverlay();

                        y = panelTop - (overlayH);
                        // align right
                        overlayRect.right = com.baidu.input.pub.AppState.screenW;
                        overlayRect.left = com.baidu.input.pub.AppState.screenW - overlayW;
                        overlayRect.bottom = panelTop;
                        overlayRect.top = y;
                    } else {
                        // Dropping the bitmap makes draw() skip the grid. overlayRect stays empty
                        // from setMode, so an ACTION_DOWN never hits it.
                        overlayBitmap = null;
                        
                        // middle of the writing area
                        y = panelTop >> 1;
                    }

                    // arrow position
                    if (arrowLeftRect != null && arrowLeftRect.width() > 0) {
                        // Only runs when setMode has given the arrows a width, which happens only
                        // with arrowCtrl on in mode 2; setMode sets that width before calling this
                        // method.
                        arrowLeftRect.bottom = y;
                        arrowLeftRect.top = y - leftArrowBitmap.getHeight();

                        arrowRightRect.bottom = y;
                        arrowRightRect.top = y - rightArrowBitmap.getHeight();
                    }

                    // Drops any partly written strokes, because their coordinates belong to the
                    // old layout.
                    touchHandler.clearBuffers(false);
                }
                
                break;
            case 3:
                // The cells fill the top three quarters of the candidate height. For example, with
                // a height of 200, the upper pair spans y 0 to 100 and the lower pair spans 100 to
                // 150.
                int pad = controller.getCandHeight();
                // top left
                cellRects[0] = new Rect(0, 0, 
                        com.baidu.input.pub.AppState.screenW >> 1, 
                        pad >> 1);
                
                // top right
                cellRects[1] = new Rect(com.baidu.input.pub.AppState.screenW >> 1, 0, 
                        com.baidu.input.pub.AppState.screenW, 
                        pad >> 1);
                
                // lower left
                cellRects[2] = new Rect(0, pad >> 1, 
                        com.baidu.input.pub.AppState.screenW >> 1, 
                        (pad * 3) >> 2);
                
                // lower right
                cellRects[3] = new Rect(com.baidu.input.pub.AppState.screenW >> 1, pad >> 1, 
                        com.baidu.input.pub.AppState.screenW, 
                        (pad * 3) >> 2);
                
                if (service == null || service.keyboardView == null
                		|| service.keyboardView.keyboard == null
                		|| service.keyboardView.keyboard.keys == null)
                	break;
                // walk through key index
             for (int i = 0; i < service.keyboardView.keyboard.keys.length; ++i) {
                    ElementData key = service.keyboardView.keyboard.keys[i];
                    if (key == null)
                        continue;
                    // the key with value 983076 is excluded from the cells
                    if (key.getValue((byte) 2) == 983076) {
                        Rect rect = key.clipRect;
                    	// calculate bounds
                        Rect frame = new Rect(rect.left, 
                            rect.top + com.baidu.input.pub.AppState.candBackH, 
                            rect.right,
                            rect.bottom + com.baidu.input.pub.AppState.candBackH
                            );
                        
                        // Only the first matching key is used as the excluded area.
                        keyRect = frame;
                        break;
                    }
                }                 
                break;
            default:
                break;
            }
        }
        
        // set as layout ready
        layoutReady = true;
    }
    
    /**
     * Cancels whatever the view picked in dispatchTouch started, once a touch turns into a drag.
     * For the keyboard it drops the hold and key touch state and redraws. For the candidate view
     * it resets its touch state and candidates and sets eventState to 1 before updating.
     */
    private final void commitGesture() {
        
        if (touchZone == 2) {
            service.keyboardView.cancelHold();
            service.keyboardView.keyboard.resetTouchState();
            service.keyboardView.invalidate();
            controller.resetKeys(false);
            controller.update();
                
        } else if (touchZone == 1) {
            CandidateView.toolbarDirty = true;
            CandidateView.resetTouchState();
            service.candView.cancelHold();
            service.candView.candidates.reset(false, false);
                
            com.baidu.input.pub.AppState.eventState = 1;
            // update screen
            controller.update();
        }
    }
    
    /**
     * Closes the settings panel and the inline editor before the window is resized.
     */
    private void dismissPopups() {
        if (controller != null)
            controller.dismissSettings();

        // dismiss other popups
        if (com.baidu.input.pub.AppState.editor != null && com.baidu.input.pub.AppState.editor.isShowing())
           com.baidu.input.pub.AppState.editor.dismiss();
        if (com.baidu.input.pub.AppState.editor != null && com.baidu.input.pub.AppState.editor.isShowing())
           com.baidu.input.pub.AppState.editor.dismiss();
    }

    // show the recognition type once per orientation
    private final void showRecTip() {
        // Preference 2485 keeps one bit per orientation: bit 1 for portrait and bit 2 for
        // landscape. The toast naming the current recognition type is shown only the first time
        // for each orientation, and the bit is set before showing it.
        if (null == com.baidu.input.pub.AppState.prefs || null == service)
            return;

        String text = null;
        
        byte recInit = com.baidu.input.pub.AppState.prefs.getData(2485);
        
        String[] recStrings = service.getResources().getStringArray(R.array.hwRecType);
        
        if (com.baidu.input.pub.AppState.isPortrait) {
            // portrait
            if ((recInit & 1) == 0) {
                com.baidu.input.pub.AppState.prefs.setData(2485, recInit | 1);
                text = recStrings[PrefConfig.portHwRecMode];
            }
        } else {
            // landscape
            if ((recInit & 2) == 0) {
                com.baidu.input.pub.AppState.prefs.setData(2485, recInit | 2);
                text = recStrings[PrefConfig.landHwRecMode];
            }
        }
        
        // The type name from the string array is followed by the toast suffix text.
        if (text != null) {
            String context = service.getApplicationContext().getString(R.string.hw_rec_toast);
            text += context;
            Toast.makeText(service.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The scale is multiplied by appScale and truncated. For example, a scale of 6 with appScale
     * 1.5 gives a slop of 9 pixels, and a scale of 0 makes any movement a drag.
     */
    private final void setAdjustSizeByScale(int scale) {
        // re-calculate touch slop
        touchSlop = (byte) (scale * com.baidu.input.pub.AppState.appScale);
    }
    
    /**
     * Switches to a mode and resets all gesture and drawing state, then calls layoutCells. The
     * order matters: the arrow widths and panelTop reset must be in place before layoutCells
     * positions the arrows and overlay.
     */
    private final void setMode(byte mode) {
        inputMode = mode;
        touchHandler.configure(inputMode);
        
        // reset canvas status
        panelTop = 0;
        tapPending = false;
        touchDown = false;
        overlayRect.set(0, 0, 0, 0);
        
        // update swipe area
        if (inputMode == 4
            || inputMode == 2) {
            // In modes 2 and 4 with flag 38 set, swipeRect keeps the drawer bounds from setDrawer.
            // Otherwise it is emptied, so touches never take the swipe branch.
            if (!com.baidu.input.pub.AppState.configFlags[38])
                swipeRect.set(0, 0, 0, 0);
        } else
            swipeRect.set(0, 0, 0, 0);
        
        // clear arrow position
        arrowLeftRect.set(0, 0, 0, 0);
        arrowRightRect.set(0, 0, 0, 0);
        if (PrefConfig.arrowCtrl && inputMode == 2) {
            
            // The right arrow is the left arrow bitmap rotated 180 degrees, created once and
            // reused by later mode switches.
            if (leftArrowBitmap == null) {
                leftArrowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hw_lt);
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                
                rightArrowBitmap = Bitmap.createBitmap(leftArrowBitmap, 
                    0, 0, 
                    leftArrowBitmap.getWidth(), leftArrowBitmap.getHeight(), 
                    matrix, true);
            }
            
            // Only the widths are set here. The tops and bottoms are filled in by layoutCells, and
            // draw() shows the arrows only once their height is non-zero.
            arrowLeftRect.right = leftArrowBitmap.getWidth();
            
            // right aligned
            arrowRightRect.right = com.baidu.input.pub.AppState.screenW;
            arrowRightRect.left = arrowRightRect.right - rightArrowBitmap.getWidth();
        } 
        
        // clear states
        dragging = false;
        longPressPending = false;
        gestureState = 0;
        touchZone = 0;
        
        // adjust touch slop
        dragSlop = (byte)(8 * com.baidu.input.pub.AppState.appScale);
        // Each touch may raise the slop from this base of 6; it is restored to 6 when a drag
        // starts.
        setAdjustSizeByScale(6);
        
        layoutCells();

        // Drops strokes from the previous mode once the new layout is in place.
        touchHandler.clearBuffers(true);        
    }

    /**
     * Dismisses the window. Clearing layoutReady sends later draws and touches to DrawerCache
     * until setMode runs again.
     */
    public void hideKeyboardPanel(boolean instant) {
        hidePopup();
        // reset hw switch icon
        service.refreshSwitchWithHW(false);
        layoutReady = false;
    }
    
    /**
     * The drawer's bounds are copied into swipeRect, which draw() later moves vertically to its
     * place.
     */
    @Override
    public void setDrawer(InlineEditor drawer) {
        overlayCallback = drawer;
        overlayCallback.getBounds(swipeRect);
    }

    /**
     * Only the registered drawer can clear itself, so a stale drawer cannot remove a newer one.
     */
    @Override
    public void clearDrawer(InlineEditor drawer) {
        if (overlayCallback == drawer) {
            overlayCallback = null;
            if (swipeRect != null)
                swipeRect.setEmpty();
        }
    }
    
    /**
     * Releases the popup, the handwriting helper and every rect, bitmap and paint. With
     * layoutReady false, draw and touches go to DrawerCache and run() returns at once; showMode
     * and setMode are not usable after this.
     */
    public final void clean() {
        layoutReady = false;
        
        // destroy popup window
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        
        if (touchHandler != null) {
            touchHandler.clean();
            touchHandler = null;
        }
        
        DrawerCache.clear(); 
        
        layoutReady = false;
        tapPending = false;
        longPressPending = false;
        service = null;
        controller = null;
        overlayBitmap = null;
        overlayRect = null;
        leftArrowBitmap = null;
        arrowLeftRect = null;
        rightArrowBitmap = null;
        arrowRightRect = null;
        swipeRect = null;
        outlinePaint = null;
        maskPaint = null;
        layoutDirty = false;
        cellRects = null;
        candidateRects = null;
        keyRect = null;
        touchZone = 0;
    }
    
    @Override
    public final void draw(Canvas canvas) {
        // layout change, need re-calculation before drawing
        if (layoutDirty) {
            // In mode 4 the keyboard top is recomputed from the current sizes, less the input bar
            // when it is shown.
            layoutDirty = false;
            if (inputMode == 4 
                && com.baidu.input.pub.AppState.screenH > 0 && com.baidu.input.pub.AppState.lastSoftH > 0) {
                panelTop = (short) (com.baidu.input.pub.AppState.screenH
                        - com.baidu.input.pub.AppState.lastSoftH
                        - com.baidu.input.pub.AppState.candBackH);
                if (com.baidu.input.pub.AppState.imeService.sessionState.useInputBar
                     && com.baidu.input.pub.AppState.inputBarH > 0)
                    panelTop -= com.baidu.input.pub.AppState.inputBarH;
            }
        }
        
        // Until a mode layout exists, DrawerCache paints instead of this view.
        if (!layoutReady) {
            DrawerCache.getInstance(this).draw(canvas);
                
        } else {                    
            switch (drawState) {
            case 1:
                // clear
                drawState = 0;
                // Clearing with PorterDuff CLEAR makes the whole panel transparent for this one
                // frame.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                break;
            case 2:
                if (inputMode == 1 && service != null && service.keyboardView != null
                        && service.keyboardView.keyboard != null) {
                    // use translucent mask
                    maskPaint.reset();
                    maskPaint.setAlpha(0x66);
                    // The keyboard is given this canvas and a paint with alpha 0x66 while a mode 1
                    // drag is in progress.
                    service.keyboardView.keyboard.getKeyLayoutHeight(canvas, maskPaint, null, false);
                }
                break;
            default:
                break;
            }
                    
            // overlayRect is null only after clean(), so this skips all panel drawing then.
            if (overlayRect != null) {
                // draw background
                if (inputMode == 2
                    || (inputMode == 4
                    && !com.baidu.input.pub.AppState.configFlags[1])) {
                    maskPaint.reset();
                    maskPaint.setColor(0x38ffffff);
                    // A light veil covers everything above the keyboard top in mode 2, and in mode
                    // 4 unless flag 1 is set.
                    int h = com.baidu.input.pub.AppState.screenH - com.baidu.input.pub.AppState.lastSoftH
                            - com.baidu.input.pub.AppState.candBackH;
                    canvas.drawRect(0, 0, com.baidu.input.pub.AppState.screenW, h, maskPaint);
                }
                        
                // draw grid bitmap
                if (overlayBitmap != null && overlayRect.width() > 0)
                    canvas.drawBitmap(overlayBitmap, overlayRect.left, overlayRect.top, outlinePaint);
                
                // draw arrow icon
                if (arrowLeftRect != null && arrowLeftRect.height() > 0) {
                    canvas.drawBitmap(leftArrowBitmap, arrowLeftRect.left, arrowLeftRect.top, outlinePaint);
                    canvas.drawBitmap(rightArrowBitmap, arrowRightRect.left, arrowRightRect.top, outlinePaint);
                }
                        
                if ((inputMode == 4
                        || inputMode == 2)
                        && com.baidu.input.pub.AppState.configFlags[38]
                        && swipeRect != null && !swipeRect.isEmpty()) {
                    // With flag 39 the swipe area sits just above panelTop; otherwise it sits at
                    // the top of the soft keyboard.
                    if (com.baidu.input.pub.AppState.configFlags[39])
                        // attach above the keyboard
                        swipeRect.offsetTo(0, panelTop - swipeRect.height());
                    else
                        swipeRect.offsetTo(0, com.baidu.input.pub.AppState.screenH - com.baidu.input.pub.AppState.lastSoftH);
                    
                    overlayCallback.draw(canvas, swipeRect);
                }                        
            
                // Strokes are drawn last so they appear above the veil, grid, arrows and swipe
                // area.
                touchHandler.drawTo(canvas);
            }
        }
    }
    
    // show view according mode
    public final void showMode(byte mode, boolean shown) {
        // Resizes and shows the popup for a mode, then applies the mode. It applies the mode only
        // when the core file exists and shown is true.
        dismissPopups();
        
        int h = 1, y;
        short w;
        
        if (popup != null) {
            // A do-while(false) serves as a breakable block: each branch sets width, height and y,
            // then breaks out to the shared show code.
            do {
                // Without the core file the window covers only the soft keyboard.
                if (!com.baidu.input.pub.AppState.hasCoreFile()) {
                    w = com.baidu.input.pub.AppState.screenW;
                    h = com.baidu.input.pub.AppState.lastSoftH;
                    y = -h;

                    popup.setOutsideTouchable(false);
                    break;
                } 
                            
                // With flag 37 the window is one pixel high at the top and accepts outside
                // touches; onTouchEvent clears the flag on ACTION_OUTSIDE.
                if (com.baidu.input.pub.AppState.configFlags[37]) {
                    // one pixel high window at the top of the screen
                    w = com.baidu.input.pub.AppState.screenW;
                    y = -(com.baidu.input.pub.AppState.screenH - 1);

                    // allow outside touch
                    popup.setOutsideTouchable(true);
                    break;
                }
                  
                switch (mode) {
                case 2:
                case 4:
                    w = com.baidu.input.pub.AppState.screenW;
                    h = com.baidu.input.pub.AppState.screenH;
                    break;
                case 3:
                    w = com.baidu.input.pub.AppState.screenW;
                    h = controller.getCandHeight();
                    break;
                default:
                    w = com.baidu.input.pub.AppState.screenW;
                    h = com.baidu.input.pub.AppState.lastSoftH + com.baidu.input.pub.AppState.candBackH;
                    break;
                }
                // A negative y lifts the window by its own height relative to the keyboard anchor.
                // For example, in mode 1 with lastSoftH 800 and candBackH 120, it lifts the window
                // by 920.
                y = -h;
                popup.setOutsideTouchable(false);
                
            } while (false);
                        
            // The popup is shown only while the keyboard view is attached and visible. Modes 3 and
            // 4 additionally need the core file.
            if ((com.baidu.input.pub.AppState.hasCoreFile()
                || mode != 3 && mode != 4)
                && service != null && service.keyboardView != null
                && service.keyboardView.getWindowToken() != null
                && service.keyboardView.isShown()) {
                if (!popup.isShowing()) {
                    popup.showAtLocation(service.keyboardView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                }
                popup.update(service.keyboardView, 
                            0, y,
                            w,
                            h);
               
            }
        }
            
        if (com.baidu.input.pub.AppState.hasCoreFile()) {
            if (shown) {
                setMode(mode); 
                showRecTip();
            }
        }
    }

    public final HandwritingStroke getEventHandler() {
        return touchHandler;
    }

    @Override
    public View getView() {
        return this;
    }

    /** True while the panel's window covers the whole screen (modes 2 and 4) over the app. */
    public final boolean isOpen() {
        return isPopupShowing() && (inputMode == 2 || inputMode == 4);
    }

    public final boolean isPopupShowing() {
        return (popup != null && popup.isShowing());
    }

    public final void hidePopup() {
        if (popup != null && popup.isShowing()) {
            // The window is shrunk to zero size before dismissal.
            popup.update(0, 0);
            popup.dismiss();
        }
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread. draw() recomputes
     * panelTop on that frame.
     */
    public final void invalidateOverlay() {
        layoutDirty = true;
        postInvalidate();
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // do-while(false) lets each early exit break to the single return. The method always
        // reports the event as consumed.
        do {
            if (!layoutReady) {
                DrawerCache.getInstance(this).onTouchEvent(event);
                break;
            }
            
            // Modes with index 3 or more ignore touches when flag 1 is set.
            if (service.imeSettings.modeIndex >= 3 && com.baidu.input.pub.AppState.configFlags[1])
                break;
                
            // While the inline editor is open, any touch cancels writing and the view's pending
            // press instead of starting a gesture.
            if (com.baidu.input.pub.AppState.editor != null
                 && com.baidu.input.pub.AppState.editor.isShowing()) {
                touchHandler.clearBuffers(true);
                commitGesture();
                break;
            }
            
            final int actionCode = event.getAction();
            final int touchX = (int) event.getX();
            final int touchY = (int) event.getY();
            
            // With flag 38, the swipe drawer sees every event unless a handwriting drag is in
            // progress.
            if (!dragging
                 && com.baidu.input.pub.AppState.configFlags[38]
                 && overlayCallback != null) {
                overlayCallback.onTouch(event);
            }
               
            switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                touchHandler.stopRefresh();
                
                // A drag still running from the previous stroke continues, so consecutive strokes
                // join the same handwriting.
                if (dragging) {
                    touchHandler.drawEvent(event);
                    touchHandler.recycleEvents();
                } else if (swipeRect != null && !swipeRect.isEmpty()
                            && swipeRect.contains(touchX, touchY)) {
                    // touch symbol area
                    dragging = false;
                    gestureState = 2;
                    touchHandler.drawEvent(event);
                    touchHandler.recycleEvents();
                    
                    // A touch that starts in the swipe area gets twice the base slop.
                    setAdjustSizeByScale(12);
                } else if (touchHandler.isEmpty()
                            && overlayRect.contains(touchX, touchY)) {
                    if (com.baidu.input.pub.AppState.composing)
                        controller.resetInput();

                    // touched in overlay area 
                    dragging = true;
                    gestureState = 0;
                    touchHandler.drawEvent(event);
                    touchHandler.recycleEvents();
                        
                } else if (!arrowLeftRect.contains(touchX, touchY)
                            && !arrowRightRect.contains(touchX, touchY)) {
                    // The touch is in the keyboard and candidate region when the mode is not 2 or
                    // 4, when panelTop is 0, or when it is at or below the keyboard top.
                    if (inputMode != 4 && inputMode != 2
                            || panelTop <= 0
                            || touchY >= panelTop) {
                        // candidate / keyboard area
                        // check which cell
                        boolean cancelCache;
                        int cell = cellIndexAt(touchX, touchY);
                        
                        if (inputMode == 3) {
                            if (!com.baidu.input.pub.AppState.configFlags[4] && cell >= 0) {
                                // In mode 3 the slop grows with the cell index: cell 0 gives 6 and
                                // cell 2 gives 12, each times appScale.
                                setAdjustSizeByScale(6 + cell * 3);
                                cancelCache = true;
                            } else
                                cancelCache = false;
                        } else if (inputMode == 1 
                                && cell >= 0) {
                            int scale = 15;
                            // Over a cell but outside every forwarding area, mode 1 starts
                            // handwriting at once with a slop of 0. Inside a forwarding area the
                            // slop is 15, so only a long move becomes a drag.
                            if (!isOutsideCandidates(touchX, touchY)) {
                                if (com.baidu.input.pub.AppState.composing
                                    && !touchHandler.isWithinWindow())
                                    controller.resetInput();
                                
                                // mask the keyboard
                                dragging = true;
                                drawState = 2;
                                postInvalidate();
                                scale = 0;
                            }
                            setAdjustSizeByScale(scale);
                            cancelCache = true;
                        } else
                            cancelCache = false;
                            
                        // Cell touches keep the event for a possible replay; other touches drop
                        // the buffered events and are forwarded as state 1.
                        if (cancelCache) {
                            gestureState = 3;
                            touchHandler.drawEvent(event);
                        } else {
                            touchHandler.recycleEvents();
                            gestureState = 1;
                        }
                            
                        // dispatch manually
                        if (!dragging)
                            dispatchTouch(touchX, touchY, actionCode);
                    } else {
                        // writing area above the keyboard
                        if (!touchHandler.isWithinWindow()) {
                            // A touch in the writing area ends any composing first. In mode 4 the
                            // composing text is committed before input is reset.
                            if (com.baidu.input.pub.AppState.candidateShown
                                || com.baidu.input.pub.AppState.configFlags[4]
                                || com.baidu.input.pub.AppState.composing) {
                                if (inputMode == 4
                                        && com.baidu.input.pub.AppState.composing
                                        && com.baidu.input.pub.AppState.composingText != null)
                                    controller.commitString(com.baidu.input.pub.AppState.composingText);
                                controller.resetInput();
                            }
                            controller.cancelComposing();
                            controller.update();
                        }

                        touchHandler.recordEvent(event);
                        gestureState = 7;
                    }
                } else {
                    // touched arrow area
                    dragging = false;
                    // Arrow presses are not forwarded; on ACTION_UP they become DPAD right for
                    // state 5 or DPAD left for state 4.
                    gestureState = !arrowLeftRect.contains(touchX, touchY) ?
                                   (byte) 5 : (byte) 4; 
                    touchHandler.recycleEvents();
                }
                
                // reset status
                longPressPending = false;
                tapPending = false;
                // Every down records its start point; downX and downY are the origin for the slop
                // checks and for the filled-in down event while dragging.
                touchHandler.addPoint(touchX, touchY);
                downX = touchX;
                downY = touchY;
                touchDown = true;
                
                touchHandler.resetState();
                break;
                    
            case MotionEvent.ACTION_UP:
                touchDown = false;
                // Ending a drag commits the stroke against the overlay bounds and schedules a
                // refresh. dragging stays true, so the next down continues the writing.
                if (dragging) {
                    touchHandler.addPoint(touchX, touchY);
                    touchHandler.drawEvent(event);
                    // commit strokes
                    touchHandler.commitStroke(overlayRect);
                    touchHandler.scheduleRefresh();
                    touchHandler.recycleEvents();
                    break;
                } 
                        
                if (gestureState == 2) {
                    touchHandler.recycleEvents();
                    
                } else if (gestureState == 5
                        || gestureState == 4) {
                    touchHandler.recycleEvents();
                    
                    // send key stroke to system
                    service.sendDownUpKeyEvents(gestureState == 5 ?
                                       KeyEvent.KEYCODE_DPAD_RIGHT : 
                                       KeyEvent.KEYCODE_DPAD_LEFT);
                    
                } else if (gestureState == 1 
                            || gestureState == 3) {
                    // Forwarded gestures send their up to the view locked in on the down.
                    touchHandler.recycleEvents();
                    dispatchTouch(touchX, touchY, actionCode);
                
                } else if (gestureState == 7
                            && (inputMode == 2
                                  || inputMode == 4)) {
                    // A short tap in the writing area is replayed as a down now and, after 15 ms,
                    // run() sends the up at lastMoveX and lastMoveY; this is skipped with flag 39.
                    if (!com.baidu.input.pub.AppState.configFlags[39]) {
                        touchHandler.recordEvent(event);
                        
                        scheduleLongPress(touchX, touchY, MotionEvent.ACTION_DOWN);
                        
                        lastMoveX = touchX;
                        lastMoveY = touchY;
                        tapPending = true;
                        postDelayed(this, 15);
                    }
                } else if (gestureState == 8) {
                    // Sends the up to the candidate view that took over the drag in
                    // tryLaunchGesture.
                    dispatchTouch(touchX, touchY, MotionEvent.ACTION_UP);
                }
                
                // After every non-drag up the stroke buffers are cleared, so nothing buffered
                // carries into the next gesture.
                if (touchHandler != null)
                    touchHandler.clearBuffers(true);

                // reset
                gestureState = 0;
                break;
                    
            case MotionEvent.ACTION_OUTSIDE:
                // Leaving the one-pixel window by touching outside clears flag 37 and, after 127
                // ms, runs a SwitchCheckTask.
                if (com.baidu.input.pub.AppState.configFlags[37]) {
                    // reset flag
                    com.baidu.input.pub.AppState.configFlags[37] = false;
                    invalidate();
                    
                    postDelayed(new SwitchCheckTask(this), 127);
                }
                break;
                    
            default:
                // Arrow presses ignore moves and act only on the up.
                if (gestureState == 5
                     || gestureState == 4) {       
                    break;
                }
                    
                // A state 3 gesture only forwards moves while the board is in cursor-move mode,
                // which takes them. Otherwise it falls through to the slop checks below.
                if (gestureState == 1 
                        || (gestureState == 3
                            && service.sessionState.cursorMoveMode)) {
                    // forward moves to the target view
                    if (actionCode == MotionEvent.ACTION_MOVE) {
                        dispatchTouch(touchX, touchY, MotionEvent.ACTION_MOVE);
                        lastMoveX = touchX;
                        lastMoveY = touchY;
                        
                        if (!touchHandler.isEmpty())
                            touchHandler.clearBuffers(true);
                    }
                    break;
                }
                    
                // Moves that arrive without a down handled by this view are ignored.
                if (!touchDown)
                    break;
                    
                if (dragging) {
                    // After the handwriting buffers are cleared, a synthetic down at the original
                    // start point is drawn again so the stroke does not lose its beginning.
                    if (touchHandler.isCleared()) {
                        // fill previous location
                        MotionEvent fillEvent = MotionEvent.obtain(event.getDownTime(), 
                            0, 
                            MotionEvent.ACTION_DOWN,
                            downX, 
                            downY, 
                            0);
                        touchHandler.drawEvent(fillEvent);
                    }
                    // A point is kept only after a move of more than 3 pixels on either axis from
                    // the last move position. A move of 2 px across and 3 px down adds nothing.
                    int deltaX = Math.abs(touchX - lastMoveX);
                    int deltaY = Math.abs(touchY - lastMoveY);
                    // add point if moved
                    if (deltaX > 3 || deltaY > 3)
                        touchHandler.addPoint(touchX, touchY);
                    
                    if (deltaX > dragSlop
                         || deltaY > dragSlop)
                        touchHandler.drawEvent(event);
                    break;
                }

                // distance in x & y
                int deltaX = Math.abs(touchX - downX);
                int deltaY = Math.abs(touchY - downY);
                // Movement inside the slop square around the down point leaves the gesture
                // unchanged.
                if (deltaX < touchSlop 
                    && deltaY < touchSlop)
                    break;
                
                // A qualifying move in the candidate launch rect is handed to the candidate view
                // instead of becoming handwriting.
                if (tryLaunchGesture(deltaX, deltaY, downX, downY)) {
                    dispatchTouch(touchX, touchY, actionCode);
                    break;
                }
                
                // Before a cell or swipe touch turns into writing, any composing input is reset.
                if (gestureState == 3) {
                    if (!touchHandler.isWithinWindow()
                        && (com.baidu.input.pub.AppState.candidateShown
                                || com.baidu.input.pub.AppState.composing)) {
                        controller.cancelComposing();
                        controller.resetInput();
                    }
                } else if (gestureState == 2) {
                    // touched symbol area
                    if (com.baidu.input.pub.AppState.composing)
                        controller.resetInput();
                }
                    
                // In modes 2 and 4 the buffered events since the down are replayed so the stroke
                // starts at the touch point; mode 1 masks the keyboard instead.
                if (inputMode == 2
                     || inputMode == 4) {
                    touchHandler.replayEvents();
                } else if (inputMode == 1) {
                    drawState = 2;
                    postInvalidate();
                }
                setAdjustSizeByScale(6);
                dragging = true;
                gestureState = 0;

                // The view that received the forwarded down is cancelled so that it does not act
                // on the touch.
                commitGesture();
                break;
            }
        } while (false);

        return true;
    }
    
    // touch timer task 
    @Override
    public final void run() {
        
        // Both delayed actions can arrive after hideKeyboardPanel or clean(); the layoutReady
        // check makes them do nothing then.
        if (!layoutReady)
            return;

        // The handwriting helper gets one tick per posted run, including the 15 ms and 100 ms
        // ones.
        touchHandler.onTick();
        
        // Set by scheduleLongPress on an up when not fullscreen. In modes 2 and 4 it resets input,
        // closes the write pad when flag 38 is set, and posts a SwitchRefreshTask.
        if (longPressPending) {
            longPressPending = false;
            gestureState = 0;
            touchHandler.recycleEvents();
            if (inputMode == 2
                 || inputMode == 4) {
            
                if (com.baidu.input.pub.AppState.configFlags[38])
                    service.keyboardView.writePad.dismiss();
                
                controller.resetInput();
                post(new SwitchRefreshTask(this));
            }
        }
        
        // Second half of the tap replay started on ACTION_UP in the writing area: it sends the up
        // at the stored position.
        if (tapPending) {
            tapPending = false;
            gestureState = 0;
            scheduleLongPress(lastMoveX, lastMoveY, MotionEvent.ACTION_UP);
        }
    }

    /**
     * PopupWindow applies the touchable flag only after update(), so both are called together.
     */
    public void setTouchable(boolean touchable)
    {
        if (popup != null) {
            popup.setTouchable(touchable);
            popup.update();
        }
    }
}
