/*
 * Edits which handwriting areas are active, stored as a bit mask in the int preference
 * "HWDashRange4_3". handleClick() maps three bit groups of the stored mask to three checkboxes.
 * The checkbox callback updates checkedItems in place. The positive button rebuilds the mask from
 * the boxes and rejects a selection with every box unchecked.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * The class manages the setting of the handwriting input area.
 */
public final class HWRangePref extends AbsCustPref implements DialogInterface.OnMultiChoiceClickListener {
  private String[] labels;
  private byte rangeType;
  private boolean[] checkedItems;

  /**
   * HWRangePref constructor.
   */
  public HWRangePref(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Callback method when the preference item is clicked.
   */
  @Override
  protected void handleClick() {
    CharSequence[] items = null;
    String prefKey = getKey();
    // The fourth character of the key is a digit; only 2 builds items, and other digits leave
    // items null.
    rangeType = (byte) (prefKey.charAt(3) - '0');
    labels = SysFileManager.read(getContext(), "fw");

    SharedPreferences prefs = AppState.getPrefs(getContext());
    int range;

    switch (rangeType) {
      case 2:
        items = new String[]{labels[2], labels[3], labels[4]};
        // The default 0x1FFF has bits in all three groups, so every box starts checked.
        range = prefs.getInt("HWDashRange4_3", 0x1FFF);
        // A box is checked when any bit of its group is set; for example, a stored 0x10 checks
        // only the first box.
        checkedItems = new boolean[] {
          (range &    0x30) != 0,
          (range &     0x8) != 0,
          (range &  0x1FC0) != 0};
        break;
      default:
              break;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(getTitle());
    builder.setMultiChoiceItems(items, checkedItems, this);
    builder.setPositiveButton(R.string.bt_confirm, this);
    builder.setNegativeButton(R.string.bt_cancel, null);
    AppState.alertDialog = builder.create();
    AppState.alertDialog.show();
  }

  /**
   * Handles the event that user confirm from the area selection
   */
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        if (checkedItems == null) {
                        return;
                }
        int i;
        final int num = checkedItems.length;
        int range = 0;

        //mark to check if the area is valid
        for (i = 0; i < num; i++) {
          if (checkedItems[i]) {
                        break;
                }
        }

        if (i >= num) {
          // Shows a warning and returns before labels and checkedItems are cleared.
          buildAlert((byte) 42, labels[5], 0, 0, R.string.bt_confirm);
          return;
        }

        // Each checked box sets every bit of its group, so the saved mask can differ from the
        // loaded one; the first and third boxes give 0x30 | 0x1FC0 = 0x1FF0.
        if (checkedItems[0]) {
          range = 0x30;
        }
        if (checkedItems[1]) {
          range |= 0x8;
        }
        if (checkedItems[2]) {
          range |= 0x1FC0;
        }
        final SharedPreferences prefs = AppState.getPrefs(getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HWDashRange4_3", range);
        editor.commit();
        break;
      default:
        break;
    }

    // Clearing checkedItems makes later checkbox callbacks do nothing.
    labels = null;
    checkedItems = null;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    if (checkedItems != null) {
      checkedItems[which] = isChecked;
    }
  }
}
