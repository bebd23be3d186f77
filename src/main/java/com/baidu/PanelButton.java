/*
 * Mutable record of one panel button: current type, draw and touch rectangles.
 */
package com.baidu;

import android.graphics.Rect;

final class PanelButton {
  int type;
  Rect drawRect;
  Rect touchRect;
  
  PanelButton(int type) { this.type = type; }
}
