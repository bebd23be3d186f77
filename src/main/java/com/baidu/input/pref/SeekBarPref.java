package com.baidu.input.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.R;

/**
 * The nature of the sliding bar is responsible for processing the default state of the parameter settings
 * and the progress of the memory.
 */
public final class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {
  private int max;
  private int minValue;
  private int baseValue;
  private int defaultProgress;
  private String leftLabel;
  private String rightLabel;
  private boolean showTicks = true;
  /**
   * Sets the layout style of the Preference.
   *
   * @param context
   * @param attrs
   */
  public SeekBarPref(Context context, AttributeSet attrs) {
    super(context, attrs);
    // onBindView() casts children by position: a TextView at 0, then a LinearLayout at 1 holding
    // the SeekBar and the MarkView.
    setLayoutResource(R.layout.adjbar);
  }

  /*  *
     * Bind View to a custom one.
     * @param view the View to be bound to the preference.
     */
  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    ViewGroup p = (ViewGroup) view;
    TextView tv = (TextView) p.getChildAt(0);
    tv.setTextSize(ImeMainConfigActivity.titleTextSize);
    tv.setTextColor(ImeMainConfigActivity.titleTextColor);
    LinearLayout ll = (LinearLayout) p.getChildAt(1);
    SeekBar seekBar = (SeekBar) ll.getChildAt(0);
    seekBar.setMax(max);
    seekBar.setOnSeekBarChangeListener(this);
    // The listener is attached first, so a changed progress here calls onProgressChanged() with
    // fromUser false. That persists the value and sets the flags but gives no vibration or sound.
    // The height bar shows the keyboard's height level for this orientation, which it sets.
    seekBar.setProgress(getKey().equals("SOFTH") ? AppState.prefs.getData(AppState.isPortrait ? 30 : 31)
        : getPersistedInt(defaultProgress));
    MarkView markView = (MarkView) ll.getChildAt(1);
    markView.max = max;
    markView.minValue = minValue;
    markView.baseValue = baseValue;
    markView.leftLabel = leftLabel;
    markView.rightLabel = rightLabel;
    markView.showTicks = showTicks;
    view.setPressed(true);
  }

  /*  *
     * Get the default value from the attribute settings.
     * @param typedArray array of attributes
     * @param index      attribute index
     * @return default value
     */
  @Override
  protected Object onGetDefaultValue(final TypedArray typedArray, final int index) {
    // The XML default is used when no value has been persisted yet.
    this.defaultProgress = typedArray.getInt(index, 0);
    return super.onGetDefaultValue(typedArray, index);
  }

  /*  *
     * Progress bar to remember the current progress when changing.
     * @param seekBar  Progress bar
     * @param progress Progress bar progress
     * @param fromUser True expressed user interaction, false means program trigger
     */
  @Override
  public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
    // Every step is persisted at once, not only when tracking stops.
    persistInt(progress);
    AppState.fastMode = true;
    AppState.enableHints = true;
    // getKey() must be non-null.
    if (getKey().equals("CANDSIZE")) {
      AppState.ciKuMode |= 1;
    } else if (getKey().equals("SOFTH")) {
      AppState.ciKuMode |= 4;
      if (fromUser) {
        AppState.prefs.setData(AppState.isPortrait ? 30 : 31, progress);
      }
    } else if (getKey().equals("VIBRATE") && fromUser) {
      if (progress > 0) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration lasts progress × 10 ms, so 5 gives 50 ms.
        vibrator.vibrate(progress * 10);
      }
    } else if (getKey().equals("KEYWAV") && fromUser) {
      if (progress > 0) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.loadSoundEffects();
        // Volume is progress × 0.05, so 10 gives 0.5 and 20 gives 1.0.
        audioManager.playSoundEffect(
            AudioManager.FX_KEYPRESS_STANDARD,
            progress * 0.05f);
      }
    }
  }

  /*  *
     * Notification progress bar is making the progress bar tracking starts.
     * @param seekBar progress bar
     */
  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  /*  *
     * Notification progress bar tracking stop progress bar.
     * @param seekBar progress bar
     */
  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
  }

  /*  *
     * Set the parameters.
     * @param base            default value
     * @param min             the minimum value
     * @param max             maximum
     */
  public void setParam(int base, int min, int max) {
    // Call this before the view binds. Only max reaches the SeekBar and the rest go to the
    // MarkView, and a max of 0 draws no labels.
    baseValue = base;
    minValue = min;
    this.max = max;
  }

  /*  *
     * Set the label.
     * @param left  The left label
     * @param right Right label
     */
  public void setLabel(String left, String right) {
    leftLabel = left;
    rightLabel = right;
    // Setting labels turns the ticks off.
    showTicks = false;
  }
}
