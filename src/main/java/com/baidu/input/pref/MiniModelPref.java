package com.baidu.input.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.baidu.MiniMapLayout;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 *  Setting mini screen input function preference class
 *
 */
public final class MiniModelPref extends DialogPreference
  implements CompoundButton.OnCheckedChangeListener {
  /** The radio button, the left side of the mini keyboard.*/
  private RadioButton leftRadio;

  /** The radio button, the right side of the mini keyboard.*/
  private RadioButton rightRadio;

  /** The radio button of closing mini keyboard .*/
  private RadioButton closeRadio;

  /** Working status mode: 0 closed, 1 left, 2 right*/
  private byte mode;

  /**
   * Constructs the DialogPreference instance with the specified context and attributes.
   * @param context Context information
   * @param attrs   Attributes
   */
  public MiniModelPref(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(R.layout.minimode);
  }

  /**
   * Binds a custom View to the dialog's layout.
   * @param view the custom View to be added to the dialog view.
   * */
  @Override
  protected void onBindDialogView(final View view) {
    super.onBindDialogView(view);
    leftRadio = (RadioButton) view.findViewById(R.id.rbt_left);
    leftRadio.setOnCheckedChangeListener(this);

    rightRadio = (RadioButton) view.findViewById(R.id.rbt_right);
    rightRadio.setOnCheckedChangeListener(this);

    closeRadio = (RadioButton) view.findViewById(R.id.rbt_close);
    closeRadio.setOnCheckedChangeListener(this);

    // Listeners are attached before init(), so the setChecked() calls there run onCheckedChanged()
    // and keep mode in step.
    init();
  }

  /**
   * Registered interface implementation method, reflects user choice of state change.
   *
   * @param buttonView The radio button to update.
   * @param isChecked true to check the radio button
   */
  @Override
  public void onCheckedChanged(final CompoundButton buttonView,
                               final boolean isChecked) {
    // Radio buttons also report being unchecked, and only the newly checked one may set the mode.
    if ((buttonView == null) || !isChecked) {
      return;
    }

    if (buttonView == leftRadio) {
      mode = 1;
    } else if (buttonView == rightRadio) {
      mode = 2;
    } else if (buttonView == closeRadio) {
      mode = 0;
    }
  }

  /**
   * Called when the dialog is dismissed and a result indicates that user
   * selects the confirmation button.
   * @param positiveResult true means select the confirmation button, false means select the cancel button.
   */
  @Override
  protected void onDialogClosed(final boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      if (mode == 0) {
        // Turning the feature off only clears flag 70. The stored mini map mode stays as it was.
        AppState.prefs.setFlag(70, false);
      } else {
        AppState.prefs.setFlag(70, true);
        // Switching sides mirrors the x edges across the screen. With screen width 480, left 0 and
        // right 200, the arguments are 280 and 480.
        if (MiniMapLayout.getMiniMapMode() != mode) {
          MiniMapLayout.applyLayout(
              AppState.screenW
              - MiniMapLayout.getRight(),
              MiniMapLayout.getScaleRatio(),
              AppState.screenW
              - MiniMapLayout.getLeft(),
              MiniMapLayout.getBottom()
              );
        }
        // The mode is stored after the comparison above, so that check still sees the old mode.
        MiniMapLayout.setMiniMapMode(mode);
      }
      AppState.enableHints = true;
      // This assigns rather than ORs, so any other ciKuMode bits are replaced.
      AppState.ciKuMode = 3;
    }
  }

  /**
   * Init the preference dialog.
   */
  private void init() {
    // With flag 70 off, the dialog shows "close" whatever mini map mode is stored.
    boolean open = AppState.prefs.getFlag(70);
    if (!open) {
      mode = 0;
    } else {
      mode = MiniMapLayout.getMiniMapMode();
    }

    switch (mode) {
      case 1:
        leftRadio.setChecked(true);
        break;
      case 2:
        rightRadio.setChecked(true);
        break;
      case 0:
        closeRadio.setChecked(true);
        break;
      // Any other stored mode leaves all three radios unchecked.
      default:
        break;
    }
  }
}
