/*
 * A popup view that shows an InlineEditor's drawing above the soft keyboard and candidate bar and
 * passes touches to it. setDrawer sizes and places the popup from the editor's bounds, and hides
 * it when those bounds are empty. draw paints the editor at the view's top-right, and relayout
 * repeats the placement for current heights.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;

public final class FloatingCandidateView
  extends View
  implements FloatingHost
{
  private InlineEditor drawer;
  private View anchorView;
  private PopupWindow popup;
  private Rect drawingRect = new Rect();
  private Rect bounds = new Rect();
  /** True while the popup shows the editor above the board. */
  public boolean visible;
  
  public FloatingCandidateView(View paramView)
  {
    super(paramView.getContext());
    this.anchorView = paramView;
    this.popup = new PopupWindow(this);
    this.popup.setTouchable(true);
    this.popup.setOutsideTouchable(false);
  }
  
  @Override
  public final void setDrawer(InlineEditor paramInlineEditor)
  {
    this.drawer = paramInlineEditor;
    // These bounds set both the popup size and where draw later paints the editor.
    paramInlineEditor.getBounds(this.bounds);
    if ((this.bounds.width() <= 0) || (this.bounds.height() <= 0))
    {
      if ((this.popup != null) && (this.popup.isShowing()))
      {
        this.popup.update(0, 0);
        this.popup.dismiss();
      }
      this.visible = false;
      return;
    }
    // If the anchor is detached or hidden, the popup is left as it was and visible keeps its
    // value.
    if ((this.anchorView != null) && (this.anchorView.getWindowToken() != null) && (this.anchorView.isShown()))
    {
      // Place the popup above the soft keyboard and the candidate bar
      int i = 0 - AppState.lastSoftH - AppState.candBackH - this.bounds.height();
      if (!this.popup.isShowing()) {
        this.popup.showAtLocation(this.anchorView, 0, 0, i);
      }
      this.popup.update(this.anchorView, 0, i, this.bounds.width(), this.bounds.height());
      this.visible = true;
    }
  }

  /** Places the popup again for the current board height, as after a configuration change. */
  public final void relayout()
  {
    if ((this.drawer != null) && (this.popup != null) && (this.popup.isShowing())) {
      setDrawer(this.drawer);
    }
  }
  
  @Override
  public final void clearDrawer(InlineEditor paramInlineEditor)
  {
    if (this.drawer == paramInlineEditor) {
      this.drawer = null;
    }
  }
  
  @Override
  public final void draw(Canvas paramCanvas)
  {
    getDrawingRect(this.drawingRect);
    if (this.drawer == null) {
      return;
    }
    // Moves the editor bounds to the view's top-right corner before drawing.
    this.bounds.offsetTo(this.drawingRect.right - this.bounds.width(), this.drawingRect.top);
    this.drawer.draw(paramCanvas, this.bounds);
  }
  
  @Override
  public final View getView()
  {
    return this;
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Touches are dropped while the session is playing, yet every touch is reported as handled.
    if ((!AppState.imeService.sessionState.isPlaying()) && (this.drawer != null)) {
      this.drawer.onTouch(paramMotionEvent);
    }
    return true;
  }
}
