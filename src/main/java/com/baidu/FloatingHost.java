/*
 * Contract for a view hosting an InlineEditor's drawing: attach, detach, and expose the view.
 */
package com.baidu;

import android.view.View;

public abstract interface FloatingHost
{
  public abstract void clearDrawer(InlineEditor paramInlineEditor);
  
  public abstract View getView();
  
  public abstract void setDrawer(InlineEditor paramInlineEditor);
}
