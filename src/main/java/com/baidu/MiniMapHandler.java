/*
 * Runs the scan animation: message 0 moves the view's scanRect down by scrollStep and repaints the
 * editor, and onDraw then posts the next step; other codes are ignored.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

class MiniMapHandler extends Handler{

  final MiniMapView view;

  MiniMapHandler(MiniMapView miniMapView){
    view = miniMapView;
  }

  @Override
  public void handleMessage(Message m) {
    super.handleMessage(m);
    switch(m.what) {
    case 0: // 扫描线下移一步并重绘
      if(view.scanRect!=null) {
        view.scanRect.top+=view.scrollStep;
        view.scanRect.bottom+=view.scrollStep;
        view.editor.invalidate();
      }
      break;
    default:
    }
  }
}
