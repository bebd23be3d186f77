/*
 * Shows the candidate list in a popup window and drives its vertical scrolling. selectMode picks
 * one renderer slot from the choices list, netMode and the input mode, creates that renderer if
 * needed and loads its layout; all other methods then work through renderers[currentMode]. Touch
 * events feed a VelocityTracker, and on release a fling may start on the Scroller. Each
 * drawContent call then advances the scroller through updateScroll, which shifts the renderer by
 * the change in scroller Y and snaps to a whole item once motion stops. selectMode must run before
 * drawing or touch handling, since those index the renderer without a null check.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.baidu.input.ime.editor.CandidateActionDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input_epd.ImeService_EPD;

/**
 * 候选词备选词显示区的显示封装
 */

public final class CandidateView3 extends BaseKeyboardView {
  /** 画画 */
  private Paint paint;
  /**
   * Scroller Y already applied to the renderer; updateScroll moves the list by the difference to
   * the new Y, so this is reset to 0 whenever an animation restarts at Y 0.
   */
  private int lastScrollY = 0;
  /**
   * True while the list rests; it lets invalidateTask be posted once when scrolling stops, not
   * again on every later frame.
   */
  private boolean idle = true;

  /**
   * 当前模式
   */
  byte currentMode;

  /**
   * Drives both fling and snap animations; every start here begins at Y 0 with a positive distance
   * or speed, so Y only grows and scrollDirection supplies the sign.
   */
  private Scroller scroller;
  /**
   * Obtained on ACTION_DOWN and recycled on ACTION_UP; while it is null, move and up events are
   * ignored.
   */
  private VelocityTracker velocityTracker;
  /**
   * Hosts this view; clipping is off so it can be placed at a negative y above its parent.
   */
  private PopupWindow popup;

  // One renderer per mode, made when the mode is first selected; the page refresh
  // (ImeService_EPD.run) reloads the list before the popup ever opened.
  CandidateListView[] renderers = new CandidateListView[11];
  /**
   * Only the sign matters: scrollUp and scrollDown set -1 or 1, and ACTION_UP stores the raw Y
   * fling velocity.
   */
  private int scrollDirection;

  /**
   * Platform minimum fling speed in pixels per second; slower releases do not fling.
   */
  private int minFlingVelocity;
  /**
   * Touches arriving within 320 ms of this value, measured on the low 24 bits of the clock, are
   * swallowed; handled events and dismiss reset it to 0.
   */
  public int lastTouchTime;
  /**
   * Set when ACTION_DOWN stopped a running scroll, so the matching ACTION_UP does not select an
   * item unless the list is at an edge.
   */
  private boolean wasScrolling;

  // 延时清除重绘标记并重绘
  private final Runnable invalidateTask = new InvalidateTask(this);
  /**
   * Builds the popup holding this view and reads the fling threshold; no renderer exists until
   * selectMode runs.
   */
  public CandidateView3(ImeService_EPD context) {
    super(context, (byte) 3);
    paint = new Paint();
    this.actionDialog = CandidateActionDialog.getInstance(context);
    popup = new PopupWindow(this);
    popup.setClippingEnabled(false);
    scroller = new Scroller(context);
    minFlingVelocity = ViewConfiguration.get(context).
        getScaledMinimumFlingVelocity();
    lastTouchTime = 0;
  }

  /**
   * 滚动结束后对齐到整项位置
   */
  private final void snapToItem() {
    // Only touch state 3 is aligned; in any other state the list stays where it stopped.
    if (touchState != 3) {
      return;
    }
    // Offset into the current item, from the negated scrollY modulo item height. Example: scrollY
    // -130 with item height 50 gives remainder 30.
    int remainder = -renderers[currentMode].getScrollY() %
                    renderers[currentMode].getItemHeight();
    if (remainder != 0) {
      // The positive direction animates the remainder (30 in the example); the other direction
      // animates itemHeight - remainder (20) to the next boundary, each over 500 ms.
      if (scrollDirection > 0) {
        scroller.startScroll(0, 0, 0, remainder, 500);
      } else {
        scroller.startScroll(0, 0, 0,
                             renderers[currentMode].getItemHeight() -
                             remainder,
                             500);
      }
      // The new animation starts at Y 0, so the applied offset restarts too; otherwise
      // updateScroll would compute its first step from a stale value.
      lastScrollY = 0;
      postInvalidate();
    } else {
      // Already aligned: clear the moving modifier, stop the scroller and schedule the delayed
      // redraw once per rest.
      playbackState.setModifier((byte) 4, false);
      scroller.abortAnimation();
      if (!idle) {
        postDelayed(invalidateTask, 1500L);
        idle = true;
      }
    }
  }

  /**
   * Called once per frame from drawContent: applies the scroller's progress to the renderer and,
   * once Y stops changing, finishes alignment itself or through snapToItem.
   */
  private final void updateScroll() {
    if (scroller.computeScrollOffset()) {
      int y = scroller.getCurrY();
      if (lastScrollY != y) {
        // While moving, any pending idle redraw is cancelled and modifier 4 marks the list as
        // scrolling.
        removeCallbacks(invalidateTask);
        idle = false;
        playbackState.setModifier((byte) 4, true);

        // Y only grows, so the step is applied as is for the positive direction and negated
        // otherwise; Y going from 40 to 65 scrolls by 25 or -25.
        if (scrollDirection > 0) {
          renderers[currentMode].scrollBy(y - lastScrollY);
        } else {
          renderers[currentMode].scrollBy(lastScrollY - y);
        }

        // Requests another frame, so drawContent calls back in and the animation continues.
        postInvalidate();
        lastScrollY = y;
      } else {
        // Y did not change this frame; check whether the list sits between items.
        int remainder = -renderers[currentMode].getScrollY() %
                        renderers[currentMode].getItemHeight();
        if (remainder != 0) {
          // With Y still 0 no animation has moved the list, so the leftover is applied in one step
          // and the scroller is stopped.
          if (y == 0) {
            if (scrollDirection > 0) {
              renderers[currentMode].scrollBy(remainder);
            } else {
              renderers[currentMode].scrollBy( -
                                              (renderers[currentMode].
                  getItemHeight() - remainder));
            }
            postInvalidate();
            scroller.abortAnimation();
          } else {
            snapToItem();
          }
        } else {
          playbackState.setModifier((byte) 4, false);
          scroller.abortAnimation();
          if (!idle) {
            postDelayed(invalidateTask, 1500);
            idle = true;
          }
        }
      }
    } else {
      // Scroller finished: align to an item if needed.
      snapToItem();
    }
  }

  @Override
  protected final void drawContent(Canvas c) {
    // Nothing is drawn while the 2 bit of blockMask is set.
    if ((playbackState.blockMask & 2) != 0) {
      return;
    }

    // 首次加载且当前UI未画完时，需要继续绘制
    boolean updateState;
    // A visible sublist, or a first load whose list has not ended, drops the first-load flag and
    // schedules the dirty-clearing redraw and the scroll bar hider 1.5 s later.
    if (hasVisibleSublist()) {
      setNeedStickScrollBar(true);
      updateState = true;
    } else {
      updateState = false;
    }

    if (firstLoad && !renderers[currentMode].isEnded()) {
      renderers[currentMode].setDirty(true);
      updateState = true;
    }

    if (updateState) {
      setFirstLoad(false);
      postDelayed(invalidateTask, 1500);
      postDelayed(scrollHider, 1500);
    }

    renderers[currentMode].draw(c, paint, 0);

    // 检查是否需要继续滚动
    if (scrollSublistDown() || scrollSublistUp()) {
      postInvalidate();
    } else if (canScrollSublist()) {
      // The sublist can scroll but is not moving, so the 1.5 s timer that hides the scroll bar
      // restarts.
      removeCallbacks(scrollHider);
      postDelayed(scrollHider, 1500);
      playbackState.setModifier((byte) 3, false);
    } else {
      playbackState.setModifier((byte) 3, false);
    }

    // The scroller advances after drawing; any movement posts the next frame, so drawing and
    // scrolling step together.
    updateScroll();
    FeedbackFactory.getCurrentFeedback().playFeedback(getContext(),
                                                 resolveKeyIndex());

    if (AppState.miniMapMode > 0) {
      drawMiniMap(c, paint, renderers[currentMode].layoutInfo.bounds.height(), false);
    }
  }

  /**
   * showPopup
   * @param parent View
   * @param forced boolean
   */
  public final void showPopup(View parent, boolean forced) {
    // A popup needs the parent's window token, so nothing happens until the parent is attached and
    // shown.
    if (parent == null || parent.getWindowToken() == null ||
        !parent.isShown()) {
      return;
    }
    // The popup is offset boardH above the parent position and sized boardW by boardH.
    int y = 0 - AppState.boardH;
    // forced opens a closed popup; without it only an already open popup is moved and resized.
    if (forced && !popup.isShowing()) {
      popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y);
    }
    if (popup.isShowing()) {
      popup.update(parent, 0, y, AppState.boardW, AppState.boardH);
    }
  }

  // 判断是否允许响应事件
  @Override
  protected final boolean canHandleTouch(int x, int y) {
    return !playbackState.isPlaying();
  }

  public final void showOn(View parent) {
    // Board type 2 records the board height as lastSoftH before the popup is forced open and the
    // view marked active.
    if (playbackState.boardType == 2) {
      AppState.lastSoftH = AppState.boardH;
    }
    showPopup(parent, true);
    active = true;
  }

  /**
   * 拷贝首个候选词
   */
  public final void copyFirstWord() {
    if (renderers[currentMode] != null) {
      AppState.stringTable.copy(renderers[currentMode].getCenterItem());
    }
  }

  /* 停止候选词候选输出 */
  public final void dismiss() {
    // Only an open popup is torn down: the scroll bar and redraw callbacks are removed before
    // release, and lastTouchTime is cleared so the next touch is not filtered.
    if (popup.isShowing()) {
      playbackState.setModifier((byte) 10, false);
      removeCallbacks(scrollHider);
      removeCallbacks(invalidateTask);
      popup.update(0, 0);
      popup.dismiss();
      release();
      lastTouchTime = 0;
    }
  }

  @Override
  protected final ElementData getHoldKey() {
    return renderers[currentMode] != null ?
        renderers[currentMode].getCurrentKeyItem() : null;
  }


  /* 获取当前候选词 */
  public final String getSelectedLabel() {
    return renderers[currentMode].candidateList2.
        getSelectedLabel();
  }

  /* 是否在显示 */
  public final boolean isShowing() {
    return popup.isShowing();
  }

  /* 切换输出模式 */
  public final void selectMode() {
    // Default is slot 4 with symbol mode 21, which a choices list keeps. Without choices, netMode
    // 2 picks slot 1 with symbol mode 14, input mode 17 picks slot 3, and 33 to 35, 38 or 39 pick
    // slot 2. Example: no choices, netMode 0, input mode 34 gives slot 2.
    int mode = 4;
    playbackState.symbolMode = 21;
    if (candidateManager.choices == null) {
      switch (AppState.netMode) {
        case 2:
          playbackState.symbolMode = 14;
          mode = 1;
          break;
        default:
          switch (modeState.currentMode) {
            case 17:
              mode = 3;
              break;
            case 33:
            case 34:
            case 35:
            case 38:
            case 39:
              mode = 2;
              break;
          }
          break;
      }
    }

    currentMode = (byte) mode;

    // 按需创建当前模式的渲染器
    if (renderers == null) {
      renderers = new CandidateListView[11];
    }

    // Slot 1 gets a ListRenderer and every other slot a TextRenderer; an existing renderer is
    // reused and only reloaded.
    if (renderers[mode] == null) {
      switch (mode) {
        case 1:
          renderers[mode] = new ListRenderer();
          break;
        default:
          renderers[mode] = new TextRenderer();
          break;
      }
    }

    // The renderer keeps the slot number as its mode, which TextRenderer.onPostLayout switches on.
    renderers[mode].setMode((byte) mode);
    BoardSkin.setSkin((byte) 21,
                      playbackState.label);

    renderers[mode].loadLayout();
    renderers[mode].init();
    // First load is marked so drawContent keeps redrawing until the list ends; the list is then
    // bound to this view and the editor, old scrolling is stopped and the view marked idle.
    setFirstLoad(true);
    setSublist(renderers[currentMode].candidateList2);
    editorController.setSublist(renderers[currentMode].candidateList2);
    scroller.abortAnimation();
    stateFlag = false;
    idle = true;
    if (hasSublist) {
      sublist.scrollToSelected();
    }
  }

  public final void scrollUp() {
    // Scrolls one list height over 500 ms; direction -1 makes updateScroll apply the growing Y
    // negated.
    scrollDirection = -1;
    scroller.startScroll(0, 0, 0,
                         renderers[currentMode].getListHeight(), 500);
  }

  public final void scrollDown() {
    // Same distance with direction 1, so updateScroll applies the steps as they are.
    scrollDirection = 1;
    scroller.startScroll(0, 0, 0, renderers[currentMode].getListHeight(), 500);
  }

  public final void resetCandidates() {
    // Clears the renderer's touch data and the shared key event, so the next touch starts fresh.
    if (renderers[currentMode] != null) {
      renderers[currentMode].clearTouch();
      renderers[currentMode].resetTouchState();
      if (BoardTouchPanel.keyEvent != null) {
        BoardTouchPanel.keyEvent.reset();
      }
    }
  }

  public final void clearCandidates() {
    if (renderers != null && renderers[currentMode] != null) {
      // The renderer is cleaned and the cache held on the CandidateListView class is invalidated.
      renderers[currentMode].clean();
      CandidateListView.invalidateCache();
    }
  }

  public final void refreshCurrent() {
    // Reapplies the selection of AppState.currentIndex; for ListRenderer this reloads that item's
    // switch into flipOrder.
    renderers[currentMode].onCandidateSelected(AppState.currentIndex);
  }

  public final void toggleCurrent() {
    if (renderers[currentMode] != null) {
      // For ListRenderer this flips the current item's switch and saves it.
      renderers[currentMode].onVisibilityChanged(true);
    }
  }

  public final void reloadList() {
    if (renderers[currentMode] != null && renderers[currentMode].candidateList2 != null) {
      // The list is reset before its drawables are loaded again.
      renderers[currentMode].candidateList2.reset();
      renderers[currentMode].candidateList2.loadDrawables();
    }
  }

  public final void updateView() {
    if (sublist != null) {
      // The sublist gets mode 1 and fresh drawables before the renderer rebuilds its layout.
      sublist.mode = 1;
      sublist.loadDrawables();
    }

    if (renderers[currentMode] != null) {
      renderers[currentMode].initLayout();
    }
  }

  @Override
  protected final void onRelease() {
    // No renderer yet when the popup is released before a mode was ever selected.
    if (renderers[currentMode] != null) {
      renderers[currentMode].releaseBitmap();
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent me) {

    // Without playback state or key output, or with any block bit set, the event is still consumed
    // but does nothing.
    if (playbackState == null || BoardTouchPanel.keyEventOut == null ||
        playbackState.blockMask != 0) {
      return true;
    }

    int actionMask = touchTracker.action;
    // Only the low 24 bits of the clock are kept; an ACTION_UP inside the 320 ms window also
    // clears the guard.
    int msDf = (int) (System.currentTimeMillis() & 0x00ffffff);
    if (msDf - lastTouchTime < 320) {
      if (actionMask == MotionEvent.ACTION_UP) {
        lastTouchTime = 0;
      }
      return true;
    }

    // Coordinates come from the tracker's start point for the active pointers, not from the
    // MotionEvent.
    int x = touchTracker.getStartPoint(touchTracker.activePointers).x;
    int y = touchTracker.getStartPoint(touchTracker.activePointers).y;
    renderers[currentMode].slideDirection = 1;

    switch (actionMask) {
      // 当点击按钮时，先记录一些状态，缓存按键
      case MotionEvent.ACTION_DOWN:
        idle = false;
        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(me);
        renderers[currentMode].onTouchDown(x, y);

        // Feedback gets key -1 while sliding, so no key feedback plays; otherwise the touched key.
        FeedbackFactory.getCurrentFeedback().setEnabled(renderers[currentMode].sliding ?
                                                -1 :
                                                renderers[currentMode].currentKey);

        wasScrolling = false;
        // A touch during a running scroll stops it, and the flag keeps its ACTION_UP from choosing
        // an item.
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
          wasScrolling = true;
        }

        playbackState.setModifier((byte) 4, false);
        // On the candidate list the item under the point is looked up; elsewhere a key hold starts
        // for the renderer's current key.
        if (renderers[currentMode].candidateTouching) {
          renderers[currentMode].setTouchPoint(x, y);
          CoreString ccs = renderers[currentMode].findTouchedItem();

          // 选中候选后，延时触发长按处理
          if (ccs != null) {
            // The item becomes the action dialog's target and is copied; pendingRefresh stays set
            // until a move off the list or ACTION_UP clears it.
            actionDialog.setTarget(ccs);
            AppState.stringTable.copy(ccs);
            pendingRefresh = true;
            postDelayed(this, 800);
          }
        } else {
          startHold(getHoldKey());
        }
        lastTouchTime = 0;
        break;

      // 其他动作（如滑动）
      default:
        if (!renderers[currentMode].isOnCandidateList(x, y)) {
          // Moving off the list drops the pending long press mark.
          pendingRefresh = false;
        }

        if (renderers[currentMode].candidateTouching) {
          removeCallbacks(invalidateTask);
        }

        if (renderers[currentMode].sliding) {
          removeCallbacks(scrollHider);
        }

        // Only after an ACTION_DOWN made a tracker: any animation stops and the renderer follows
        // the finger, given the count of batched history points.
        if (velocityTracker != null) {
          scroller.abortAnimation();
          velocityTracker.addMovement(me);
          renderers[currentMode].onTouchMove(x, y, me.getHistorySize());
          renderers[currentMode].clearTouch();

          // 滑到特定按键时发送事件
          if (renderers[currentMode].currentKey > 0) {
            ElementData ke = renderers[currentMode].keys
                             [renderers[currentMode].currentKey];
            if (ke != null) {
              // Type is bits 16 to 23 and code bits 0 to 15 of the key's value; only type 983040
              // with code 55 logs an entry and moves the touch point there.
              int stype = ke.defaultValue & 0xff0000,
                  scode = ke.defaultValue & 0xffff;
              if (stype == 983040 &&
                  scode == 55) {
                AppState.logByte((byte) 10,
                           (byte) 1,
                           (byte) -73);
                renderers[currentMode].setTouchPoint(x, y);
              }
            }
          }
        } else {
          return true;
        }
        break;

      case MotionEvent.ACTION_UP:
        if (velocityTracker != null) {
          velocityTracker.addMovement(me);
          VelocityTracker tracker = velocityTracker;
          // Velocity in pixels per second; its sign becomes scrollDirection and its size decides
          // whether to fling.
          tracker.computeCurrentVelocity(1000);
          scrollDirection = (int) tracker.getYVelocity();
          lastScrollY = 0;
          pendingRefresh = false;
          // Cancels the 800 ms long press posted on ACTION_DOWN.
          removeCallbacks(this);
          if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          renderers[currentMode].clearTouch();
          lastTouchTime = 0;
          if (renderers[currentMode].candidateTouching) {
            // A fling needs more than the platform minimum speed and a drag past the renderer's
            // threshold; positive speed at scrollY 0, or negative speed at the maximum scroll, is
            // already at the end, so the scroller just stops.
            if (Math.abs(scrollDirection) > minFlingVelocity &&
                renderers[currentMode].isDragBeyondThreshold(x, y)) {
              if (scrollDirection > 0) {
                if (renderers[currentMode].getScrollY() == 0) {
                  scroller.abortAnimation();
                } else {
                  if (AppState.prefs.getFlag(1815)) {
                    AppState.prefs.addCount((short) 148);
                  }
                  // Flings start at Y 0 with a positive speed, the negated velocity in the other
                  // branch, and Y is capped at twice the list height.
                  scroller.fling(0, 0, 0, scrollDirection,
                                 0, 0, 0,
                                 renderers[currentMode].getListHeight() *
                                 2);
                }
              } else {
                if ( -renderers[currentMode].getScrollY() ==
                    renderers[currentMode].getMaxScrollY()) {
                  scroller.abortAnimation();
                } else {
                  if (AppState.prefs.getFlag(1815)) {
                    AppState.prefs.addCount((short) 150);
                  }
                  scroller.fling(0, 0, 0, -scrollDirection,
                                 0, 0, 0,
                                 renderers[currentMode].getListHeight() *
                                 2);
                }
              }
            } else {
              scroller.abortAnimation();
            }

            // Releasing off the list, or ending a tap that stopped a scroll away from an edge,
            // resets the key event and skips onTouchUp, so no candidate is chosen.
            if (!renderers[currentMode].isOnCandidateList(x, y)) {
              BoardTouchPanel.keyEvent.reset();
              break;
            }
            if (wasScrolling && !renderers[currentMode].isAtEdge()) {
              BoardTouchPanel.keyEvent.reset();
              break;
            }
          } else {
            // Off the candidate list the hold started on ACTION_DOWN is cancelled before
            // onTouchUp.
            cancelHold();
          }

          renderers[currentMode].onTouchUp(x, y);
        } else {
          return true;
        }

        break;
    }

    // Every handled event updates the editor; the early returns above skip it.
    editorController.update();
    return true;
  }

  public final void setListItems(String[] candStrings) {
    if (renderers[currentMode] != null)
      renderers[currentMode].setListItems(candStrings);
  }
}
