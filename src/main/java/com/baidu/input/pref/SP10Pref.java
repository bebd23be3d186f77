/*
 * Configures SPPref for SP10: key 2 takes the non-SP26 path, where index 0 deletes the user scheme
 * file and other indexes copy "<prefix>9.ini", and the stored index defaults to 0.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input_epd.R;

public class SP10Pref extends SPPref {
  public SP10Pref(Context context) {
    super(context);
  }

  public SP10Pref(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SP10Pref(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initRes() {
    key = 2;
    typesRes = R.array.ARRAY_SP10DIY_TYPES;
    fileNamesRes = R.array.ARRAY_SP10DIY_FILENAMES;
    indexKey = "SP10PrefIndex";
    title = R.string.str_sp10_spdiy;
  }
}
