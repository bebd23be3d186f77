/*
 * Abstract base for keyboard panels. Subclasses paint through drawContent, while this class
 * filters touches, keeps a finger trail and shows two mini-map icons. It also runs long-press
 * actions by posting itself as a Runnable. Trail, hold and mini-map fields are static, so every
 * instance shares them. activeKeyType records which view type owns the trail and the armed hold,
 * so only that view draws the trail or acts in run. initTrail must run before a touch with the
 * drag line on, because dispatchTouchEvent writes into trailPoints.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.editor.CandidateActionDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public abstract class BaseKeyboardView extends View implements Runnable
{
  /**
   * Set by draw when the trail should pause before shrinking; run consumes it and asks for a
   * redraw.
   */
  private static boolean needsRedraw;
  private static Paint trailPaint;
  private static int trailColor;
  private static byte activeKeyType;
  /**
   * Ring buffer of x,y pairs: point p sits at indexes 2p and 2p+1. The 20 ints hold 10 points,
   * which is the largest trailLength.
   */
  private static int[] trailPoints;
  /**
   * Point index of the newest sample, wrapping to 0 at trailLength.
   */
  private static byte trailHead;
  /**
   * Number of valid samples in the ring, at most trailLength.
   */
  protected static byte trailCount;
  /**
   * Countdown used by tickTrail: a lift sets it to trailLength and a move to trailLength + 1.
   */
  protected static int trailFade;
  /**
   * Ring capacity and starting stroke width: 8, 7 below scale 1, or 10 from scale 1.5.
   */
  private static byte trailLength;
  protected static boolean pendingRefresh;
  protected static short pendingFocusKey;
  /**
   * Hold repeat counter: run deletes repeatCount >> 3 times per tick, at most 8.
   */
  private static short repeatCount;
  protected static ElementData pressedKey;
  /**
   * Index 0 is the mini-map toggle icon and index 1 the edit icon. Vertical edges are stored as
   * offsets that drawMiniMap subtracts from its base y.
   */
  protected static Rect[] miniMapRects;
  /**
   * Indexes 0 and 1 mark the icons as pressed; index 2 says the icons are drawn at full strength.
   */
  protected static boolean[] miniMapVisible;
  private static Bitmap miniMapIcon;
  private static Bitmap miniMapIconFlipped;
  private static Bitmap miniMapEditIcon;
  private static NinePatch miniMapPressedPatch;
  /**
   * Move threshold once a drag has started or playbackState.fastMove is set.
   */
  public static int minMoveSize = 0;
  public CandidateActionDialog actionDialog;
  protected CandidateList sublist;
  public boolean hasSublist;
  protected boolean stateFlag;
  protected SingleTouchTracker touchTracker;
  /**
   * A down sets 1 and a lift ORs in 2, so the value 3 checked by the sublist scroll methods
   * follows a press and its release.
   */
  protected byte touchState;
  protected boolean lastNightMode;
  /**
   * True when the armed hold began on a sublist item rather than a key.
   */
  private boolean holdOnSublist = false;
  private boolean moveStarted = false;
  protected boolean firstLoad = true;
  protected Runnable scrollHider = new ScrollBarHider(this);
  private byte viewType;
  public InputController editorController;
  public PlaybackState playbackState;
  protected ModeState modeState;
  protected CandidateManager candidateManager;
  protected boolean hidden;
  protected boolean dismissed;
  protected boolean active;

  public BaseKeyboardView(ImeService_EPD paramImeService_EPD, byte paramByte) {
    super(paramImeService_EPD);
    // viewType must be set before initTouchTracker, which picks the tracker from it.
    this.viewType = paramByte;
    this.editorController = paramImeService_EPD.inputController;
    this.playbackState = paramImeService_EPD.sessionState;
    this.modeState = paramImeService_EPD.imeSettings;
    this.candidateManager = ImeService_EPD.inputCore;
    this.hidden = false;
    this.dismissed = false;
    this.active = false;
    initTouchTracker();
  }

  /**
   * With feature32Enabled and a cached bitmap, reuses the cache and reapplies the night-mode
   * filter; otherwise decodes the resource again.
   */
  private Bitmap loadBitmap(int paramInt, boolean paramBoolean, Bitmap paramBitmap) {
    if (!PrefConfig.feature32Enabled || paramBitmap == null) {
      paramBitmap = BitmapFactory.decodeResource(getResources(), paramInt);
    }
    if (PrefConfig.feature32Enabled) {
      return PluginManager.getInstance().applyNightMode(paramBitmap);
    }
    return paramBitmap;
  }

  // Draws the finger trail from the newest point backwards, thinning the stroke and fading the tail.
  private final void drawTrail(Canvas paramCanvas, Paint paramPaint) {
    if ((trailCount <= 1) || (trailColor == 0)) {
      return;
    }
    int color = trailColor;
    // REPLACE resets the clip to the whole view, so clips left by drawContent or drawMiniMap
    // cannot cut the trail.
    paramCanvas.clipRect(0.0F, 0.0F, getWidth(), getHeight(), Region.Op.REPLACE);
    paramPaint.setAntiAlias(true);
    paramPaint.setStyle(Paint.Style.STROKE);
    paramPaint.setStrokeCap(Paint.Cap.ROUND);
    paramPaint.setDither(true);
    float f = trailLength;
    paramPaint.setStrokeWidth(f);
    // Each pass moves k back one point, wrapping by 2 * trailLength. Segment ends are midpoints of
    // neighbouring samples, which smooths corners. For example, m = 100 and an older x of 60 give
    // endX = 80 and midX = 90.
    int k = trailHead << 1;
    int m = trailPoints[(k + 0)];
    int n = trailPoints[(k + 1)];
    paramPaint.setColor(color);
    int count = 2;
    while (count < trailCount) {
      k -= 2;
      if (k < 0) {
        k += (trailLength << 1);
      }
      paramPaint.setStrokeWidth(f);
      int endX = trailPoints[(k + 0)] + m >> 1;
      int endY = trailPoints[(k + 1)] + n >> 1;
      int midX = m + endX >> 1;
      int midY = n + endY >> 1;
      paramCanvas.drawLine(m, n, midX, midY, paramPaint);
      // Each half-segment is 0.5 thinner. With width 8 and trailCount 4, the loop draws widths 8,
      // 7.5, 7 and 6.5, and the tail uses 6.
      float f1 = (float) (f - 0.5D);
      paramPaint.setStrokeWidth(f1);
      paramCanvas.drawLine(midX, midY, endX, endY, paramPaint);
      count += 1;
      n = endY;
      m = endX;
      f = (float) (f1 - 0.5D);
    }
    k -= 2;
    if (k < 0) {
      k += (trailLength << 1);
    }
    int endX = trailPoints[(k + 0)] + m >> 1;
    int endY = trailPoints[(k + 1)] + n >> 1;
    // The tail fades from the trail colour to the same colour with its alpha byte masked by 0x33.
    paramPaint.setShader(new LinearGradient(m, n, endX, endY, color, color & 0x33FFFFFF, Shader.TileMode.CLAMP));
    paramPaint.setStrokeWidth(f);
    paramCanvas.drawLine(m, n, endX, endY, paramPaint);
    // The paint is shared, so the shader is cleared and fill style restored for later drawing.
    paramPaint.setShader(null);
    paramPaint.setStyle(Paint.Style.FILL);
  }

  /**
   * Returns 0 when there is nothing to animate, 1 when the trail lost a point and needs a quick
   * redraw, and 2 when it should wait. After a lift (fade 8, length 8) the first tick gives 7 < 8
   * and returns 1. After a move (fade 9) the first tick gives 8 and returns 2, so the trail
   * shrinks only once the finger stops moving.
   */
  public static final byte tickTrail() {
    if ((trailCount < 2) || (trailFade <= 0))
      return 0;
    trailFade -= 1;
    if (trailFade < trailLength) {
      trailCount = (byte)(trailCount - 1);
      if (trailCount <= 0) {
        trailHead = 0;
        trailFade = 0;
      }
      return 1;
    }
    return 2;
  }

  private void prepareMiniMapBitmaps(boolean paramBoolean) {
    // Reloads the icons when they are missing or when the night-mode flag has changed since the
    // last call. The flipped icon is the toggle icon rotated 180 degrees.
    if ((miniMapIcon == null) || (miniMapIconFlipped == null) || (this.lastNightMode != PrefConfig.feature32Enabled)) {
      miniMapIcon = loadBitmap(R.drawable.minictrl, paramBoolean, miniMapIcon);
      Matrix matrix = new Matrix();
      matrix.postRotate(180.0F);
      if ((miniMapIconFlipped == null) || (!PrefConfig.feature32Enabled)) {
        miniMapIconFlipped = Bitmap.createBitmap(miniMapIcon, 0, 0, miniMapIcon.getWidth(), miniMapIcon.getHeight(), matrix, false);
      }
      if (PrefConfig.feature32Enabled) {
        miniMapIconFlipped = PluginManager.getInstance().applyNightMode(miniMapIconFlipped);
      }
    }
    if ((miniMapEditIcon == null) || (this.lastNightMode != PrefConfig.feature32Enabled)) {
      miniMapEditIcon = loadBitmap(R.drawable.miniedit, paramBoolean, miniMapEditIcon);
    }
    this.lastNightMode = PrefConfig.feature32Enabled;
  }

  /**
   * paramInt is the trail colour; 0 makes drawTrail skip drawing. All trail counters are reset and
   * the buffer and paint are created only once.
   */
  public static final void initTrail(int paramInt) {
    if (trailPoints == null) {
      trailPoints = new int[20];
    }
    trailLength = 8;
    if (AppState.selfScale < 1.0F) {
      trailLength = (byte)(trailLength - 1);
    }
    else if (AppState.selfScale >= 1.5D) {
      trailLength = (byte)(trailLength + 2);
    }
    trailCount = 0;
    trailHead = 0;
    trailFade = 0;
    needsRedraw = false;
    trailColor = paramInt;
    if (trailPaint == null)
      trailPaint = new Paint();
  }

  protected abstract void drawContent(Canvas paramCanvas);

  protected final void drawMiniMap(Canvas paramCanvas, Paint paramPaint, int paramInt, boolean paramBoolean) {
    // Only modes 1 and 2 draw. Mode -1 just clears the full-strength flag.
    if ((AppState.miniMapMode != 1) && (AppState.miniMapMode != 2)) {
      if (AppState.miniMapMode == -1) {
        miniMapVisible[2] = false;
      }
    }
    else if (miniMapVisible != null) {
      // Icons are dimmed to alpha 119 while the editor popup shows or the caller passes false.
      // Otherwise they use 170 in night mode and 255 in normal mode.
      miniMapVisible[2] = ((AppState.miniMapMode == 1) || (AppState.miniMapMode == 2))
          && (!AppState.editor.isShowing()) && paramBoolean;
      int alpha;
      if (!miniMapVisible[2]) {
        alpha = 119;
      }
      else if (PrefConfig.feature32Enabled) {
        alpha = 170;
      }
      else {
        alpha = 255;
      }
      paramPaint.setAlpha(alpha);
      int gap = (int)(5.0F * AppState.appScale);
      Rect localRect = new Rect();
      localRect.left = miniMapRects[0].left;
      localRect.right = miniMapRects[0].right;
      // Stored offsets become screen coordinates here. For example, base 800 with offsets 400 and
      // 360 gives top 400 and bottom 440.
      localRect.top = (paramInt - miniMapRects[0].top);
      localRect.bottom = (paramInt - miniMapRects[0].bottom);
      // The clip is padded by gap on each side (twice that on the toggle's right) so the pressed
      // nine-patch drawn around the icon stays visible.
      paramCanvas.clipRect(new Rect(localRect.left - gap, localRect.top - gap, localRect.right + gap * 2, localRect.bottom + gap),
          Region.Op.REPLACE);
      if (miniMapVisible[0])
        miniMapPressedPatch.draw(paramCanvas, new Rect(localRect.left - gap, localRect.top - gap, localRect.right + gap * 2, localRect.bottom + gap));
      if (MiniMapLayout.getMiniMapMode() == 1)
        paramCanvas.drawBitmap(miniMapIconFlipped, null, localRect, paramPaint);
      else
        paramCanvas.drawBitmap(miniMapIcon, null, localRect, paramPaint);
      localRect.left = miniMapRects[1].left;
      localRect.right = miniMapRects[1].right;
      localRect.top = (paramInt - miniMapRects[1].top);
      localRect.bottom = (paramInt - miniMapRects[1].bottom);
      paramCanvas.clipRect(new Rect(localRect.left - gap, localRect.top - gap, localRect.right + gap, localRect.bottom + gap),
          Region.Op.REPLACE);
      if (miniMapVisible[1])
        miniMapPressedPatch.draw(paramCanvas, new Rect(localRect.left - gap, localRect.top - gap, localRect.right + gap, gap + localRect.bottom));
      paramCanvas.drawBitmap(miniMapEditIcon, null, localRect, paramPaint);
      if (!miniMapVisible[2]) {
        alpha = 119;
      }
      else if (PrefConfig.feature32Enabled) {
        alpha = 255;
      }
      paramPaint.setAlpha(alpha);
    }
  }

  /**
   * Decides whether a press should arm a long-press action. Three kinds of key arm it, as does a
   * pressed, valid sublist item when nothing is pending. The default delay is 450 ms. Key 983076
   * waits 500 ms and seeds repeatCount with 8, so its first repeat tick deletes once. Arming
   * records this view in activeKeyType and uses playbackState.visible as the armed flag that run
   * checks.
   */
  protected final void startHold(ElementData paramKeyEntry) {
    int i = 0;
    this.holdOnSublist = false;
    int j = 450;
    if (paramKeyEntry != null) {
      if ((paramKeyEntry.colorKey & 0xFF0000) == 983040) {
        i = 1;
      }
      else if (paramKeyEntry.defaultValue == 983076) {
        j = 500;
        repeatCount = 8;
        i = 1;
      }
      else if ((!this.modeState.hasPending()) && (BoardTouchPanel.keyEvent.mode == 2)) {
        i = 1;
      }
    }
    else if ((!this.modeState.hasPending()) && (this.sublist != null) && (this.sublist.getPressedIndex() >= 0) && (this.sublist.isValuesValid())) {
      this.holdOnSublist = true;
      i = 1;
    }
    if (i != 0) {
      activeKeyType = this.viewType;
      pressedKey = paramKeyEntry;
      this.playbackState.visible = true;
      postDelayed(this, j);
    }
    else {
      pressedKey = null;
    }
  }

  /**
   * The default accepts every touch, so while playback is playing dispatchTouchEvent consumes all
   * touches unless a subclass narrows this.
   */
  protected boolean canHandleTouch(int paramInt1, int paramInt2) {
    return true;
  }

  protected final void initTouchTracker() {
    if (this.viewType == 1) {
      this.touchTracker = new TouchTracker();
    }
    else {
      this.touchTracker = new SingleTouchTracker();
    }
  }

  public final void resetSublist() {
    if (this.sublist != null) {
      this.sublist.reset();
    }
  }

  public final boolean isBusy() {
    return (this.hidden) || (this.dismissed);
  }

  /**
   * True only when a sublist exists, it has more pages and firstLoad is still set.
   */
  public boolean hasVisibleSublist() {
    return (this.sublist != null) && (this.sublist.hasMorePages()) && (this.firstLoad);
  }

  public final boolean scrollSublistUp() {
    if ((this.touchState == 3) && (this.sublist != null) && (this.sublist.isOverscrolling())) {
      this.sublist.scrollBack();
      return true;
    }
    return false;
  }

  public final boolean scrollSublistDown() {
    if ((this.touchState == 3) && (this.sublist != null) && (this.sublist.isFlinging())) {
      this.sublist.continueFling();
      return true;
    }
    return false;
  }

  public final boolean canScrollSublist() {
    if (this.touchState == 3) {
      return this.sublist != null ? this.sublist.isStickScrollBarNeeded() : false;
    }
    return false;
  }

  public final void cancelHold() {
    // Callbacks are removed only when something is pending, but pressedKey is cleared every time.
    if ((this.playbackState.visible) || (pendingFocusKey > 0) || (pendingRefresh)) {
      pendingFocusKey = 0;
      this.playbackState.visible = false;
      pendingRefresh = false;
      removeCallbacks(this);
    }
    pressedKey = null;
  }

  protected final int resolveKeyIndex() {
    int i = BoardTouchPanel.keyEvent.keyCode;
    // In mode 50 the key code is replaced by -1 before classification.
    if (this.modeState.currentMode == 50) {
      i = -1;
    }
    return FeedbackFactory.getCurrentFeedback().classifyKey(i);
  }

  /**
   * Clears the pressed states, then lays out both icons when mini-map mode is positive.
   */
  protected final void updateMiniMap() {
    if (miniMapVisible != null) {
      miniMapVisible[1] = false;
      miniMapVisible[0] = false;
    }
    if (AppState.miniMapMode <= 0) {
      return;
    }

    if (miniMapRects == null) {
      miniMapRects = new Rect[2];
      miniMapRects[0] = new Rect();
      miniMapRects[1] = new Rect();
    }
    if ((miniMapIcon == null) || (miniMapIconFlipped == null)) {
      // The flag array is created alongside the first icon load.
      miniMapVisible = new boolean[5];
    }
    prepareMiniMapBitmaps(PrefConfig.feature32Enabled);
    if (miniMapPressedPatch == null) {
      Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minipressed);
      miniMapPressedPatch = new NinePatch(localBitmap, localBitmap.getNinePatchChunk(), null);
    }
    switch (AppState.miniMapMode) {
    case 1:
      // Mode 1 centres both icons in the strip right of boardR. For example, boardW 1080, boardR
      // 980 and width 40 give centre 1030, right 1050 and left 1010.
      miniMapRects[1].right = (AppState.boardW - (AppState.boardW - AppState.boardR) / 2 + miniMapEditIcon.getWidth() / 2);
      miniMapRects[1].left = (miniMapRects[1].right - miniMapEditIcon.getWidth());

      miniMapRects[0].right = (AppState.boardW - (AppState.boardW - AppState.boardR) / 2 + miniMapIcon.getWidth() / 2);
      miniMapRects[0].left = (miniMapRects[0].right - miniMapIcon.getWidth());
      break;
    case 2:
      // Mode 2 centres both icons in the strip left of boardL.
      miniMapRects[1].left = (AppState.boardL / 2 - miniMapEditIcon.getWidth() / 2);
      miniMapRects[1].right = (miniMapRects[1].left + miniMapEditIcon.getWidth());
      miniMapRects[0].left = (AppState.boardL / 2 - miniMapIcon.getWidth() / 2);
      miniMapRects[0].right = (miniMapRects[0].left + miniMapIcon.getWidth());
    default:
    }

    // Vertical edges are offsets with top greater than bottom; drawMiniMap subtracts them from its
    // base.
    miniMapRects[1].top = (AppState.boardH - (int)(5.0F * AppState.appScale));
    miniMapRects[1].bottom = (miniMapRects[1].top - miniMapEditIcon.getHeight());

    // The toggle icon sits above the midpoint of boardH and the layout bottom. For example, 600
    // and 200 with height 40 and gap 0 give bottom 360 and top 400.
    miniMapRects[0].bottom = ((AppState.boardH + MiniMapLayout.getBottom() >> 1) - miniMapIcon.getHeight() + AppState.miniModeGap);
    miniMapRects[0].top = (miniMapRects[0].bottom + miniMapIcon.getHeight());
  }

  public final void cancelScrollHide() {
    if (this.scrollHider != null)
      removeCallbacks(this.scrollHider);
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // Returning true consumes the event without reaching onTouchEvent.
    if ((AppState.touchLocked) || (!this.active) || (DialogHelper.showPendingForceUpdate(getContext())))
    {
      return true;
    }

    // The tracker must see the event first so the start and current points reflect it.
    this.touchTracker.begin(paramMotionEvent);
    int i = this.touchTracker.activePointers;
    Point localPoint1 = this.touchTracker.getStartPoint(i);
    Point localPoint2 = this.touchTracker.getCurrentPoint(i);
    if ((localPoint1 == null) || (localPoint2 == null) || (this.touchTracker.isInvalidIndex(i)))
    {
      return true;
    }

    int j = localPoint1.x; int k = localPoint1.y; int m = localPoint2.x; int n = localPoint2.y; int action = this.touchTracker.action;
    if (this.playbackState.isPlaying())
    {
      if (canHandleTouch(j, k))
      {
        return true;
      }
    }
    switch (action)
    {
    // ACTION_DOWN and ACTION_POINTER_DOWN: the trail restarts as a single point at the start
    // position.
    case 0:
    case 5:
      AppState.prefs.addByte(1911);
      this.touchState = 1;
      if (PrefConfig.showDragLine) {
        activeKeyType = this.viewType;
        trailPoints[0] = j;
        trailPoints[1] = k;
        trailHead = 0;
        trailCount = 1;
        trailFade = 0;
      }
      break;
    // ACTION_UP and ACTION_POINTER_UP start the trail fade. For view type 2 the event is moved to
    // the tracker's current point.
    case 1:
    case 6:
      this.touchState |= 2;
      trailFade = trailLength;
      if (action == 1) {
        this.moveStarted = false;
      }
      if (this.viewType != 2) break;
      paramMotionEvent.setLocation(m, n);
      break;
    default:
      int i2;
      // Before the first move counts, the threshold is twice moveAdjustSize; afterwards it is
      // minMoveSize. Smaller movements are swallowed.
      if ((!this.moveStarted) && (!this.playbackState.fastMove))
        i2 = AppState.moveAdjustSize << 1;
      else
        i2 = minMoveSize;
      if (!this.touchTracker.hasMovedBeyond(i2)) {
        return true;
      }
      // A real move drops a pending sublist hold and a pending menu refresh.
      this.moveStarted = true;
      this.holdOnSublist = false;
      pendingRefresh = false;
      if (PrefConfig.showDragLine) {
        // Each point is written one slot past the head, and the fade is set one above trailLength
        // so tickTrail waits before shrinking.
        trailFade = (trailLength + 1);
        trailHead = (byte)(trailHead + 1);
        if (trailHead >= trailLength)
          trailHead = 0;
        int i4 = trailHead << 1;
        trailPoints[(i4 + 0)] = m;
        trailPoints[(i4 + 1)] = n;
        if (trailCount < trailLength)
          trailCount = (byte)(trailCount + 1);
      }
      break;
    }

    boolean handled = onTouchEvent(paramMotionEvent);
    // The tracker is updated after the handler, so onTouchEvent still sees the previous state.
    this.touchTracker.update(paramMotionEvent);
    // On the primary lift the multimedia candidate selection is dropped, unless the candidate list
    // is animating.
    if ((action == 1) && (this.candidateManager.multimediaItem != null) && (this.candidateManager.selectionActive) && (!AppState.imeService.candView.candidates.isAnimating()))
    {
      this.candidateManager.multimediaItem = null;
      this.candidateManager.selectionActive = false;
      this.candidateManager.suggestionShown = false;
      this.editorController.service.candView.invalidate();
      CandidateView.contentDirty = true;
    }

    return handled;
  }

  @Override
  public final void draw(Canvas paramCanvas) {
    if (!this.active) {
      return;
    }
    // A finished playback resets the input before the content is drawn.
    if (this.playbackState.done) {
      this.editorController.resetInput();
    }

    drawContent(paramCanvas);
    if ((PrefConfig.showDragLine) && (activeKeyType == this.viewType)) {
      drawTrail(paramCanvas, trailPaint);
      switch (tickTrail()) {
      case 0:
      default:
        break;
      case 1:
        // While the trail is shrinking, redraw about every 31 ms.
        postInvalidateDelayed(31L);
        break;
      case 2:
        // While waiting, run is posted after 127 ms to request the redraw. The repost replaces any
        // pending post of this runnable, including one from startHold.
        needsRedraw = true;
        removeCallbacks(this);
        postDelayed(this, 127L);
      }
    }
    // For view type 1 the editor popup is placed again on every draw.
    if ((AppState.editor != null) && (AppState.editor.isShowing()) && (this.viewType == 1))
      AppState.editor.showAtOffset(this, -AppState.screenH);
  }

  /**
   * Subclasses return the icon that run compares with pendingFocusKey; 0 never matches it.
   */
  public short getFocusIcon()
  {
    return 0;
  }

  /**
   * Subclasses return the key under the finger for run to compare with pressedKey; null disarms
   * the hold.
   */
  protected ElementData getHoldKey()
  {
    return null;
  }

  protected void onRelease() {
  }

  /**
   * Clears shared trail and hold state so no other view acts on this view's leftovers, then calls
   * the subclass hook.
   */
  public final void release()
  {
    this.active = false;
    trailCount = 0;
    trailFade = 0;
    needsRedraw = false;
    pendingRefresh = false;
    pendingFocusKey = 0;
    pressedKey = null;
    this.firstLoad = true;
    this.touchState = 0;
    onRelease();
  }

  /**
   * Handles four jobs in order: a deferred redraw, a pending candidate menu, a pending focus popup
   * and the armed long press.
   */
  @Override
  public final void run()
  {
    if (needsRedraw) {
      needsRedraw = false;
      postInvalidate();
    }
    if (pendingRefresh) {
      pendingRefresh = false;
      if (this.actionDialog != null) {
        this.actionDialog.showCandidateMenu();
      }
    }
    if (pendingFocusKey > 0) {
      // The popup opens only if the focus icon still matches and the editor popup is hidden. It
      // applies only to EngineState views whose focused tool is 1 or 2.
      if ((AppState.editor != null) && (!AppState.editor.isShowing()) && (pendingFocusKey == getFocusIcon())) {
        AppState.refreshPending = true;
        if ((this instanceof EngineState)) {
          int i = ((EngineState)this).candidates.getFocusedTool();
          ((EngineState)this).candidates.clearToolFocus();
          if ((i == 1) || (i == 2)) {
            ((EngineState)this).candidates.focusToolButton(i);
            if (i == 1)
              AppState.logByte((byte)4, (byte)3, (byte)2);
            else {
              AppState.logByte((byte)4, (byte)3, (byte)3);
            }
            AppState.editor.setPopupHandler((byte)1);
            ((CandidateMenuView)AppState.editor.popupHandler).setItemTypes(KeyMapper.buildSlotOrder(i));
            AppState.editor.show(this.editorController.service.keyboardView);
          }
        }
      }
      pendingFocusKey = 0;
    }
    // Only the view that armed the hold acts, and only while the hold is still armed.
    if ((activeKeyType == this.viewType) && (this.playbackState.visible)) {
      if (this.holdOnSublist)
      {
        this.holdOnSublist = false;
        // A sublist hold centres the touch in mode 50. Otherwise, when nothing is pending, it
        // dispatches action 117.
        if (this.modeState.currentMode == 50) {
          this.playbackState.visible = false;
          this.sublist.setCenterTouch(true);
          this.editorController.update();
          return;
        }
        if (!this.modeState.hasPending()) {
          AppState.logByte((byte)9, (byte)3, (byte)0);
          this.playbackState.visible = false;
          this.editorController.dispatchAction(117);
          return;
        }
      }
      ElementData localKeyEntry = getHoldKey();
      if (localKeyEntry == null) {
        this.playbackState.visible = false;
      }
      else if ((localKeyEntry == pressedKey) && (BoardTouchPanel.keyEvent.mode == 2))
      {
        if (localKeyEntry.defaultValue == 983076)
        {
          if ((AppState.clearOnDelete) && (!AppState.configFlags[4]))
          {
            this.editorController.resetInput();
          }
          BoardTouchPanel.keyEvent.reset();
          // Delete faster the longer the key is held, at most 8 per tick.
          int i = repeatCount >> 3;
          if (i > 8) {
            i = 8;
          }
          boolean bool = AppState.configFlags[4];
          for (int j = 0; j < i; j++) {
            this.editorController.handleDelete();
          }
          // When configFlags[4] is set, the count is not raised, so the rate stays fixed.
          if (bool)
          {
            this.editorController.update();
          } else {
            repeatCount += 1;
          }
          // The hold stays armed and reruns every 63 ms until cancelHold removes it.
          postDelayed(this, 63L);
        }
        else {
          if (PrefConfig.spaceVoice) {
          }

          int k = localKeyEntry.colorKey;
          // colorKey 983162 offers the key label as a choice.
          if (k == 983162) {
            this.playbackState.visible = false;
            this.editorController.cancelComposing();
            AppState.keyboardRect = new Rect(localKeyEntry.bounds);
            char[] labelChars = localKeyEntry.label.toCharArray();
            this.editorController.onChoice(labelChars, false, false);
          }
          else if ((k & 0xFF0000) == 983040) {
            this.playbackState.visible = false;
            BoardTouchPanel.keyEvent.reset();
            BoardTouchPanel.keyEventOut.keyState = k;
            BoardTouchPanel.keyEventOut.pending = true;
            AppState.refreshPending = true;
            this.editorController.update();
          }
          else if ((k > 0) && (k <= 65535))
          {
            this.editorController.clearHint();
            this.playbackState.visible = false;
            BoardTouchPanel.keyEvent.reset();
            BoardTouchPanel.keyEventOut.keyState = k;
            BoardTouchPanel.keyEventOut.pending = true;
            AppState.refreshPending = true;
            this.editorController.update();
          }
          else
          {
            this.playbackState.visible = false;
            this.editorController.cancelComposing();
            if (!AppState.configFlags[4]) {
              char[] localObject;

              // Modes 34, 38 and 39 build the character set with false, other modes with true.
              if ((this.modeState.currentMode == 34) || (this.modeState.currentMode == 39) || (this.modeState.currentMode == 38))
              {
                localObject = localKeyEntry.buildCharSet(false);
              }
              else
              {
                localObject = localKeyEntry.buildCharSet(true);
              }

              // If slots 15 and 17 sum above 1, a choice is shown. Otherwise, if slot 16 is
              // positive, the first character is committed.
              if (localObject[15] + localObject[17] > 1)
              {
                AppState.keyboardRect = new Rect(localKeyEntry.bounds);
                this.editorController.onChoice(localObject, true, false);
              }
              else if (localObject[16] > 0) {
                this.editorController.commitString(String.valueOf(localObject[0]));
                this.editorController.onChoice(null, true, true);
                AppState.refreshPending = true;
              }
            }
          }
        }
      }
      else this.playbackState.visible = false;
    }
  }

  public final void setFirstLoad(boolean paramBoolean)
  {
    this.firstLoad = paramBoolean;
  }

  public final void setNeedStickScrollBar(boolean paramBoolean) {
    if (this.sublist != null)
      this.sublist.setNeedStickScrollBar(paramBoolean);
  }

  public final void setSublist(CandidateList paramCandidateList)
  {
    // hasSublist is kept in step with sublist.
    this.sublist = paramCandidateList;
    this.hasSublist = paramCandidateList != null;
  }
}
