/*
 * Configures SPPref for SP26: key 1 copies "<prefix>26.ini" for the chosen scheme, and with no
 * stored index the default of -1 leaves no item checked.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input_epd.R;

public class SP26Pref extends SPPref {
  public SP26Pref(Context context) {
    super(context);
  }

  public SP26Pref(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SP26Pref(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initRes() {
    key = 1;
    typesRes = R.array.ARRAY_SPDIY_TYPES;
    fileNamesRes = R.array.ARRAY_SPDIY_FILENAMES;
    indexKey = "SPPrefIndex";
    title = R.string.str_sp_spdiy;
  }
}
