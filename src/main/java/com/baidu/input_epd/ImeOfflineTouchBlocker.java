/*
 * Touch listener that consumes every touch event on the view it is set on, so nothing underneath
 * reacts.
 */
package com.baidu.input_epd;

import android.view.MotionEvent;
import android.view.View;

// 拦截所有触摸事件
class ImeOfflineTouchBlocker  implements View.OnTouchListener {

  final ImeOffLineVoiceSettingActivity activity;

  ImeOfflineTouchBlocker(ImeOffLineVoiceSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return true;
  }
}
