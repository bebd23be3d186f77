/*
 * Walks the user through two steps: enabling this input method in system settings, then making it
 * the default. After that it can show an input-type view before leaving. onCreate wires the
 * buttons, registers an observer on all secure settings and sets the first button states from the
 * "state" extra. Each time the window regains focus on the first page, computeInputState rebuilds
 * a bit mask, and that mask drives button enablement, then updateHints, then updateButtons. Clicks
 * set actionTaken so that onStop does not finish the activity while the user is away in settings
 * or the picker.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ServiceStartDialog;
import com.baidu.input.ime.inputtype.InputTypeGuideView;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.DailyStatTask;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import java.util.List;

public final class ImeGuiderActivity extends Activity implements View.OnClickListener {

    /*
    * pageMode 0 enable/default
    *  1 input type guide
    * */
    private int pageMode;

    /**
     * Read by the finish click: when checked, a ServiceStartDialog is opened. updateHints
     * pre-checks it when AppState.netStat is 3.
     */
    private CheckBox advCheckBox;

    private Button finishButton;
    /**
     * Registered in onCreate on all of Settings.Secure with descendants, and unregistered in
     * onDestroy.
     */
    private ContentObserver settingsObserver;

    private View agreementView;
    private ScrollView contentScrollView;
    private View advView;

    /**
     * Set by clicks and configuration changes so the next onStop keeps the activity. Cleared after
     * each focus-driven refresh.
     */
    private boolean actionTaken;

    /**
     * Bit mask: 1 means enabled and 0x10 means default. It starts from the "state" extra and is
     * later replaced by computeInputState.
     */
    int state;
    Button enableButton;
    Button setDefaultButton;
    /**
     * Strings from the "guide" file. Indexes 0 and 1 label enabled buttons, 2 and 3 label disabled
     * ones, 4 and 5 are toast texts.
     */
    private String[] sa;
    /**
     * The "launchFrom" extra, or "from" when that is absent. When non-null, onStop sends a daily
     * stat.
     */
    private String launchFrom;
    /**
     * The "from" extra. When null, Back is swallowed and doFinish returns to the home screen.
     */
    private String fromSource;

    /**
     * 根据当前分辨率调整布局
     */
    private final void adjustLayout() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int spacing = (int) (14 * dm.density);
        // Height over width picks the button's top margin. For example, 1080x2160 gives 2.0, so
        // 24dp; 1080x1800 gives about 1.67, so the 14dp spacing; 480x720 gives 1.5, so no margin
        // and no top padding.
        float ratio = (float) dm.heightPixels / dm.widthPixels;

        LinearLayout.LayoutParams bftParams = new LinearLayout.LayoutParams(
                (int) (182f * dm.density), (int) (42f * dm.density));
        bftParams.setMargins(0, ratio >= 1.7 ? (int) (24f * dm.density) : ratio >= 1.6 ? spacing : 0, 0, 0);
        finishButton.setLayoutParams(bftParams);
        if (ratio < 1.6) //非全面屏
            findViewById(R.id.content_view).setPadding(spacing, 0, spacing, spacing);
        else
            findViewById(R.id.content_view).setPadding(spacing, spacing, spacing, spacing);
    }

    /**
     * Returns 1 if an enabled input method's package equals this class's Java package, ORed with
     * 0x10 if isImeDefault. A null list returns 0 without checking the default.
     */
    private final int computeInputState() {
        int state = 0;
        InputMethodManager immgr;
        String packageName;
        state = 0;
        immgr = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        List<InputMethodInfo> infoList = immgr.getEnabledInputMethodList();

        if (infoList == null)
            return 0;

        packageName = getClass().getPackage().getName();

        for (short i = 0; i < infoList.size(); i++) {
            InputMethodInfo info = infoList.get(i);

            // Stops at the first match, since one enabled entry is enough to set bit 1.
            if (packageName.equals(info.getPackageName())) {
                state |= 1;
                break;
            }
        }

        // 0x10: this input method is the default one
        if (isImeDefault()) {
            state |= 0x10;
        }
        return state;
    }

    /**
     * Compares the secure default-input-method id with the app package plus "/.ImeService_EPD". An
     * unset value (null) gives false.
     */
    final boolean isImeDefault() {
        String currentId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return (currentId != null && currentId.equals(getPackageName()+"/.ImeService_EPD"));
    }

    /**
     * Shows hint1 or hint2 only when the matching button was clicked and is still enabled, meaning
     * the user came back without finishing that step. kmselect shows once both buttons are
     * disabled.
     */
    private final void updateHints() {
        int visi;

        visi = enableClicked & enableButton.isEnabled() ? View.VISIBLE
                : View.INVISIBLE;
        findViewById(R.id.hint1).setVisibility(visi);
        visi = defaultClicked & setDefaultButton.isEnabled() ? View.VISIBLE
                : View.INVISIBLE;
        findViewById(R.id.hint2).setVisibility(visi);
        visi = !enableButton.isEnabled() && !setDefaultButton.isEnabled() ? View.VISIBLE
                : View.INVISIBLE;
        findViewById(R.id.kmselect).setVisibility(visi);
        // needShow is true when both steps are done and AppState.gramReady is false.
        boolean needShow = ((visi == View.VISIBLE ? true : false)
                & (!AppState.gramReady));
        if (needShow) {
            // Called just before AppState.netStat is read. A zero netStat leaves advView as it
            // was, and nothing here hides it again.
            DeviceInfo.isOnline(this);
            if (AppState.netStat != 0) {
                advView.setVisibility(View.VISIBLE);
                if (AppState.netStat == 3) {
                    advCheckBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Labels and greys the buttons from their enablement. A disabled default button shows sa[3]
     * only when state has bit 0x10; otherwise it shows sa[1] in grey, as before enabling. Finish
     * is enabled only when both step buttons are disabled.
     */
    final void updateButtons() {
        if (enableButton.isEnabled()) {
            enableButton.setTextColor(0xffffffff);
            enableButton.setText(sa[0]);
        } else {
            enableButton.setTextColor(0xffc0c0c0);
            enableButton.setText(sa[2]);
        }

        if (setDefaultButton.isEnabled()) {
            setDefaultButton.setTextColor(0xffffffff);
            setDefaultButton.setText(sa[1]);
        } else if ((state & 0x10) != 0) {
            setDefaultButton.setTextColor(0xffc0c0c0);
            setDefaultButton.setText(sa[3]);
        } else {
            setDefaultButton.setTextColor(0xffc0c0c0);
            setDefaultButton.setText(sa[1]);
        }
        if (!enableButton.isEnabled() && !setDefaultButton.isEnabled()) {
            finishButton.setTextColor(0xffffffff);
            finishButton.setEnabled(true);
        } else {
            finishButton.setTextColor(0xffc0c0c0);
            finishButton.setEnabled(false);
        }
    }
    private boolean enableClicked;
    private boolean defaultClicked;

    /**
     * pageMode 1 stops onWindowFocusChanged from refreshing the buttons. Storing 1 under
     * preference key 2483 makes later finish clicks, and the next onCreate, take the doFinish
     * path.
     */
    private void showInputTypes() {
        pageMode = 1;
        if(AppState.prefs != null)
            AppState.prefs.setData(2483, 1);

        contentScrollView.removeAllViews();
        contentScrollView.addView(new InputTypeGuideView(this));
    }

    /**
     * Opens ImeIntroductionActivity while preference flag 2484 is unset. Otherwise it goes home
     * only when there is no "from" source. It finishes in every case, and a null prefs falls
     * through to the home check.
     */
    public void doFinish() {
        if(AppState.prefs != null && !AppState.prefs.getFlag(2484)) {
            Intent intent = new Intent(this, ImeIntroductionActivity.class);
            startActivity(intent);
        } else if(fromSource == null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public final void onClick(View view) {

        Intent intent;
        switch (view.getId()) {
            case R.id.kmselect:  //kmselect用的是textview所以，在点击事件中限定
                actionTaken = true;
                // Bumps usage counter 210 before opening the chooser, titled by the current
                // orientation.
                AppState.prefs.addCount((short) 210);
                intent = new Intent();
                intent.setClass(this, ImeInputChooserActivity.class);
                if(AppState.isPortrait) {
                    intent.putExtra("title", this.getString(R.string.portinputtype));
                    intent.putExtra("isLand", false);
                } else {
                    intent.putExtra("title", this.getString(R.string.landinputtype));
                    intent.putExtra("isLand", true);
                }
                startActivity(intent);
                break;
            case R.id.enable:
                enableClicked = true;
                actionTaken = true;
                // Any exception is swallowed so a missing settings screen cannot crash the guide.
                // The toast sits inside the try, so it is skipped when startActivity throws.
                try {//跳转至，设置－软键盘界面
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(this, sa[5], Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
                break;
            case R.id.setdefault:
                actionTaken = true;
                defaultClicked = true;
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                    Toast.makeText(this, sa[4], Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
                break;

            case R.id.serv_agreement:
                actionTaken = true;
                intent = new Intent();
                intent.setClass(this, ImeUserExperienceActivity.class);
                intent.putExtra("key", (byte)10);
                startActivity(intent);
                break;
            case R.id.ckadv:
                // ckadv is the row around the checkbox, so a tap anywhere on it flips the box.
                advCheckBox.setChecked(!advCheckBox.isChecked());
                break;

            case R.id.finishsetting:
                actionTaken = true;
                try {
                    // AbsLinkHandler gets this context before the dialog is created. Failures are
                    // ignored so the finish flow still continues.
                    if (advCheckBox.isChecked()) {
                        AbsLinkHandler.setContext(this);
                        new ServiceStartDialog(this, 5);
                    }
                } catch (Exception e) {}
                // A zero under key 2483 means the input-type view has not been shown yet, so the
                // first finish click shows it instead of leaving.
                if( AppState.prefs.getData(2483) == 0)
                    showInputTypes();
                else
                    doFinish();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Marks an action so a later onStop does not finish, then re-derives the layout for the
        // new dimensions.
        actionTaken = true;
        super.onConfigurationChanged(newConfig);
        adjustLayout();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without loaded strings it exits before anything is registered. That is why onDestroy
        // checks the observer for null.
        if (AppStrings.data == null) {
            this.finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pageMode = 0;
        setContentView(R.layout.guide);

        DeviceInfo.getSysParam(this.getResources());
        defaultClicked = enableClicked = actionTaken = false;

        fromSource = getIntent().getStringExtra("from");
        launchFrom = getIntent().getStringExtra("launchFrom");
        // Falls back to "from" so the stat in onStop still has a source.
        launchFrom = launchFrom == null ? fromSource : launchFrom;

        enableButton = ((Button) findViewById(R.id.enable));
        setDefaultButton = ((Button) findViewById(R.id.setdefault));
        finishButton = (Button) findViewById(R.id.finishsetting);
        // Once the input types were shown, the finish button gets the plain finish label.
        if( AppState.prefs.getData(2483) != 0)
            finishButton.setText(R.string.bt_finish);

        adjustLayout();
        enableButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        View kmSelectView = findViewById(R.id.kmselect);
        ((TextView)kmSelectView).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        kmSelectView.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        contentScrollView = (ScrollView)findViewById(R.id.contentLayout);
        advView = findViewById(R.id.ckadv);
        advView.setOnClickListener(this);

        agreementView = findViewById(R.id.serv_agreement);
        agreementView.setOnClickListener(this);

        advCheckBox = (CheckBox) findViewById(R.id.ckcheck);
        settingsObserver = new GuiderSettingsObserver(this, new Handler());
        getContentResolver().registerContentObserver(
                Settings.Secure.CONTENT_URI, true, settingsObserver);
        // State 0 disables the default button and state 1 disables the enable button. Any other
        // value leaves both enabled until the first focus refresh.
        switch (state = getIntent().getIntExtra("state", 0)) {
            case 0:
                setDefaultButton.setEnabled(false);
                break;
            case 1:
                enableButton.setEnabled(false);
                break;
            default:
                break;
        }
        // Must be loaded before the first focus refresh, because updateButtons indexes it.
        sa = SysFileManager.read(this, "guide");
        AppState.prefs.addCount((short) 208);
    }

    @Override
    public final void onDestroy() {
        // Unregisters the observer so the secure-settings URI stops holding it after the activity
        // is gone.
        super.onDestroy();
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }
        sa = null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a source, Back is consumed, so the user must leave through the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromSource == null)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Leaving without any action since the last refresh closes the guide.
        if (!isFinishing() && !actionTaken)
            finish();
        // 设置过默认输入法的统计
        if (!enableButton.isEnabled() && !setDefaultButton.isEnabled() && launchFrom != null) {
            new DailyStatTask((byte) 7, launchFrom).connect();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes only on the first page, so the input-type view is left alone.
        if (hasFocus && pageMode == 0) {
            state = computeInputState();
            if ((state & 1) == 0) {
                enableButton.setEnabled(true);
                setDefaultButton.setEnabled(false);
            } else if ((state & 0x10) == 0) {
                enableButton.setEnabled(false);
                setDefaultButton.setEnabled(true);
            } else {
                enableButton.setEnabled(false);
                setDefaultButton.setEnabled(false);
            }
            // 提示
            updateHints();

            //按钮
            updateButtons();
            // Reset after updateHints has read the flags, so a hint appears only on the first
            // return after its click.
            enableClicked = defaultClicked = actionTaken = false;
        }
    }
}
