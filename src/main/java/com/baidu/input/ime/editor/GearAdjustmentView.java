/*
 * Dialog content for adjusting one of three settings, chosen by setupForClickType: key sound level
 * with a touch effect choice, vibration strength, or candidate font size. setupForClickType must
 * run before the slider or dialog buttons are used, because onProgressChanged and onClick switch
 * on clickType. Slider, radio and check box changes preview the setting at once by playing a
 * sound, vibrating or resizing sample text. Values are saved only when the positive button reaches
 * onClick: sound and vibration go to SharedPreferences and PrefConfig, and font size goes to
 * AppState.prefs.
 */
package com.baidu.input.ime.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ClickIndex;
import com.baidu.FeedbackFactory;
import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * 档位调节面板（按键音、振动、候选字号）
 */
public final class GearAdjustmentView extends LinearLayout implements
        DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /** 每档字号变化量 */
    public static int levelStep = 2;

    /**
     * 默认级别
     */
    public static int defaultLevel = 3;

    /**
     * 最大级别
     */
    public static int maxLevel = 6;

    /** 默认字号勾选框 */
    private CheckBox defaultSizeCheckBox;

    /** 档位调节条 */
    private SeekBar sizeSeekBar;

    /** 触摸特效组 */
    private RadioGroup touchEffectGroup;

    /** 预览 */
    private TextView previewText;

    /** 标注 */
    private TextView showWordText;

    /** touchEffectGroup 上部标注 */
    private TextView radioLabel;

    /** sizeSeekBar 上部标注 */
    private TextView seekbarLabel;

    /** 调节条最小端标注 */
    private TextView smallLabel;

    /** 调节条最大端标注 */
    private TextView bigLabel;

    /** 候选字词字号 */
    private int candidateTextSize;

    /** 调节类型 */
    private ClickIndex clickType;

    /** 声音音量 */
    private float soundVolume;

    /** 触摸特效类型 */
    private int touchEffectType = 1;

    /**
     * 构造函数
     *
     * @param context 上下文句柄
     */
    public GearAdjustmentView(Context context) {
        super(context);
        // The inflated layout is added as a single child, and every control below is found inside
        // it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.gear_adjustment,
                null);
        previewText = (TextView) contentView.findViewById(R.id.preview);
        showWordText = (TextView) contentView.findViewById(R.id.show_word);

        // 两个标注
        radioLabel = (TextView) contentView.findViewById(R.id.label_radio);
        seekbarLabel = (TextView) contentView.findViewById(R.id.label_seekbar);

        // radio
        touchEffectGroup = (RadioGroup) contentView
                .findViewById(R.id.radioGroup);

        // checkBox
        defaultSizeCheckBox = (CheckBox) contentView
                .findViewById(R.id.default_size);

        // seekBar
        sizeSeekBar = (SeekBar) contentView.findViewById(R.id.candsize_seekbar);
        smallLabel = (TextView) contentView.findViewById(R.id.small);
        bigLabel = (TextView) contentView.findViewById(R.id.big);

        // This view listens to all three controls. The seek bar listener also fires for
        // setProgress calls made in code, with fromUser false.
        touchEffectGroup.setOnCheckedChangeListener(this);
        defaultSizeCheckBox.setOnCheckedChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        // Centres the inflated content horizontally within this layout.
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentView);
    }

    /**
     * 选中指定触摸特效对应的按钮
     *
     * @param gear 触摸特效类型
     */
    private void checkTouchEffectButton(int gear) {
        if (touchEffectGroup != null) {
            // Codes 0, 1 and 2 map to the bt_default, bt_allegro and bt_tum buttons; any other
            // code leaves the selection unchanged. Checking a button fires
            // onCheckedChanged(RadioGroup), which plays the effect when soundVolume is positive.
            int buttonID = -1;
            switch (gear) {
                case 0: {
                    buttonID = R.id.bt_default;
                    break;
                }
                case 1: {
                    buttonID = R.id.bt_allegro;
                    break;
                }
                case 2: {
                    buttonID = R.id.bt_tum;
                    break;
                }
            }

            if (-1 != buttonID) {
                ((RadioButton) touchEffectGroup.findViewById(buttonID))
                        .setChecked(true);
            }
        }
    }

    /**
     * 档位转换字号
     *
     * @param level 档位
     * @return 字号的大小
     */
    public static int levelToTextSize(int level) {
        // The base size is preference short 28 divided by sysScale, moved levelStep points per
        // level away from defaultLevel. If the scaled base is 18, level 5 gives 18 + (5 − 3) × 2 =
        // 22 and level 0 gives 12. The sum is cast to int.
        return (int) ((AppState.prefs.getShort(28) / AppState.sysScale) + ((level - GearAdjustmentView.defaultLevel) * GearAdjustmentView.levelStep));
    }

    private int getTouchEffectType() {
        // Falls back to 1 when the group is missing or no listed button is checked, since an empty
        // group reports -1. This matches the field's initial touchEffectType.
        int touchEffect = 1;
        if (touchEffectGroup != null) {
            switch (touchEffectGroup.getCheckedRadioButtonId()) {
                case R.id.bt_default: {
                    touchEffect = 0;
                    break;
                }
                case R.id.bt_allegro: {
                    touchEffect = 1;
                    break;
                }
                case R.id.bt_tum: {
                    touchEffect = 2;
                    break;
                }
            }
        }
        return touchEffect;
    }

    /**
     * 设置此面板对应的调节类型
     *
     * @param clickType 调节类型
     */
    public final void setupForClickType(ClickIndex clickType) {
        // Set first, because the setProgress calls below fire onProgressChanged, which switches on
        // this value.
        this.clickType = clickType;
        // MARKS entries 6 and 7 label the ends of the vibration slider; entries 8 and 9 label the
        // sound and font slider ends.
        String[] marks = getResources().getStringArray(R.array.MARKS);
        // The sound-only widgets are hidden first and shown again only in the sound case.
        radioLabel.setVisibility(View.GONE);
        seekbarLabel.setVisibility(View.GONE);
        touchEffectGroup.setVisibility(View.GONE);
        SharedPreferences pref = AppState.getPrefs(getContext());
        int level;
        switch (this.clickType) {
            case CLICK_INDEX_SOUND: {
                radioLabel.setVisibility(View.VISIBLE);
                seekbarLabel.setVisibility(View.VISIBLE);
                touchEffectGroup.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.GONE);
                showWordText.setVisibility(View.GONE);
                defaultSizeCheckBox.setVisibility(View.GONE);
                level = 0;
                // Without a preferences object, level stays 0 and soundVolume and touchEffectType
                // keep their current values.
                if (null != pref) {
                    level = pref
                            .getInt("KEYWAV", 0);
                    touchEffectType = pref.getInt(
                            "TYPETOUCHEFFECT", touchEffectType);
                    // Each level adds 0.1, so level 0 mutes the previews and level 9 gives 0.9.
                    soundVolume = 0.1f * level;// 0 to 0.9
                }

                // A maximum of 9 gives ten steps, 0 to 9, matching the stored KEYWAV range.
                sizeSeekBar.setMax(9);
                sizeSeekBar.setProgress(level);

                smallLabel.setText(marks[8]);
                bigLabel.setText(marks[9]);
                checkTouchEffectButton(touchEffectType);
                break;
            }
            case CLICK_INDEX_VIBRATE: {
                previewText.setVisibility(View.GONE);
                showWordText.setVisibility(View.GONE);
                defaultSizeCheckBox.setVisibility(View.GONE);
                level = 0;
                if (pref != null) {
                    level = pref
                            .getInt("VIBRATE", 0);
                }

                sizeSeekBar.setMax(9);
                sizeSeekBar.setProgress(level);

                smallLabel.setText(marks[6]);
                bigLabel.setText(marks[7]);
                break;
            }
            case CLICK_INDEX_FONTSIZE: {
                showWordText.setVisibility(View.VISIBLE);
                defaultSizeCheckBox.setVisibility(View.VISIBLE);

                // Flag 26 selects the default size. When it is set, the slider shows defaultLevel
                // whatever level 27 holds.
                boolean isDefault = AppState.prefs
                        .getFlag(26);

                sizeSeekBar.setMax(maxLevel);

                smallLabel.setText(marks[8]);
                bigLabel.setText(marks[9]);

                if (isDefault) {
                    sizeSeekBar.setProgress(defaultLevel);
                } else {
                    level = AppState.prefs
                            .getData(27);
                    sizeSeekBar.setProgress(level);
                }
                // If this changes the box's state, it fires onCheckedChanged(CompoundButton),
                // which sizes the sample text from the slider.
                defaultSizeCheckBox.setChecked(isDefault);
                break;
            }
        }
    }

    public final void onCheckedChanged(CompoundButton compoundbutton,
                                       boolean flag) {
        // Ticking the box snaps the slider to defaultLevel; unticking keeps the current level.
        // Snapping first means the onProgressChanged fired by this setProgress does not untick the
        // box again.
        if (flag) {
            sizeSeekBar.setProgress(defaultLevel);
        }
        candidateTextSize = levelToTextSize(sizeSeekBar.getProgress());
        showWordText.setTextSize(candidateTextSize);
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the chosen effect and previews it at the current volume; there is no sound while
        // the volume is 0.
        touchEffectType = getTouchEffectType();
        if (Float.compare(soundVolume, 0.0f) > 0) {
            FeedbackFactory.getFeedback(touchEffectType).playWithVolume(getContext(),
                    soundVolume);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 对话框按钮点击时保存设置
     */
    public final void onClick(DialogInterface dialogInterface, int onDialog) {
        // 按下了确定
        if (onDialog != DialogInterface.BUTTON_POSITIVE) {
            // Negative and other buttons return without saving or resetting the service state.
            return;
        }

        SharedPreferences pref;
        switch (clickType) {
            case CLICK_INDEX_SOUND:
            case CLICK_INDEX_VIBRATE: {
                pref = AppState.getPrefs(getContext());
                if (pref != null) {
                    String key;
                    // Sound and vibration share this path and differ only in the key and the
                    // PrefConfig fields they update.
                    if (clickType == ClickIndex.CLICK_INDEX_VIBRATE) {
                        key = "VIBRATE";
                    } else {
                        key = "KEYWAV";
                    }
                    int level = sizeSeekBar.getProgress();

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(key, level);

                    // Sound also updates PrefConfig's in-memory level and touch effect and saves
                    // the effect; vibration updates only vibrateLevel. The byte cast loses
                    // nothing, because the slider maximum is 9.
                    if (clickType == ClickIndex.CLICK_INDEX_SOUND) {
                        PrefConfig.keySoundType = (byte) level;
                        PrefConfig.typeTouchEffect = touchEffectType;
                        editor.putInt("TYPETOUCHEFFECT", PrefConfig.typeTouchEffect);
                    } else {
                        PrefConfig.vibrateLevel = (byte) level;
                    }

                    // commit writes synchronously, so the values are stored before the service
                    // state is reset below.
                    editor.commit();
                }
                break;
            }
            case CLICK_INDEX_FONTSIZE: {
                // The font size goes to AppState.prefs, not SharedPreferences. Flag 26 and
                // level 27 are the same entries that setupForClickType reads.
                AppState.prefs
                        .setData(
                                26,
                                defaultSizeCheckBox.isChecked() ? 1 : 0);
                AppState.prefs
                        .setData(27,
                                sizeSeekBar.getProgress());
                break;
            }
            default:
        }

        // After any positive click, whatever the type, the service state is reset once the values
        // are written.
        if (null != AppState.imeService) {
            AppState.imeService.resetSysState();
        }
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        // For sound and vibration, only user drags above 0 give a preview; setProgress calls from
        // setupForClickType arrive with fromUser false and are ignored.
        switch (clickType) {
            case CLICK_INDEX_SOUND: {
                if (progress > 0 && fromUser) {
                    // Progress 3, for example, gives a volume of 0.3.
                    float level = 0.1f * progress;// 0 to 0.9
                    // Playback errors are caught and printed, so dragging goes on working.
                    try {
                        soundVolume = level;
                        if (Float.compare(soundVolume, 0.0f) > 0) {
                            FeedbackFactory.getFeedback(touchEffectType).playWithVolume(
                                    getContext(), soundVolume);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case CLICK_INDEX_VIBRATE: {
                if (progress <= 0 || !fromUser) {
                    return;
                }
                ((Vibrator) getContext().getSystemService(
                        Context.VIBRATOR_SERVICE)).vibrate(progress * 10);
                return;
            }
            case CLICK_INDEX_FONTSIZE: {
                // Any level other than defaultLevel unticks the default-size box. The font preview
                // updates for user and programmatic changes alike.
                if (sizeSeekBar.getProgress() != defaultLevel) {
                    defaultSizeCheckBox.setChecked(false);
                }

                candidateTextSize = levelToTextSize(sizeSeekBar.getProgress());
                showWordText.setTextSize(candidateTextSize);
                break;
            }
            default:
        }
    }
}
