/*
 * One activity that stands in for several small screens: notice, agreement, about, help, hot-key
 * mode, web page, share and upload confirmation. The byte extra "key" picks which one. Some kinds
 * set a content view; the others build an AlertDialog kept in the shared AppState.alertDialog.
 * Every such dialog's dismissal finishes the activity. The strings shown come from the "ue2" text
 * table, indexed by position. onDestroy saves the agreement checkbox state and dismisses the
 * shared dialog. onStop finishes the activity unless keepAlive allows one stop to pass.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.CikuUpdateDialog;
import com.baidu.DialogHelper;
import com.baidu.PrefConfig;
import com.baidu.EventWebView;
import com.baidu.input.plugin.PISysInit;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.ShareView;
import com.baidu.FileUploader;

/**
 * 用户须知/新用户配置/关于对话框
 */

public final class ImeUserExperienceActivity extends Activity implements DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, View.OnClickListener {
  /**
   * Hot-key mode checkboxes. The index equals the mode value: 0 half, 1 full, 2 none.
   */
  CheckBox[] modeChecks;
  /**
   * The "key" intent extra that chose which screen this activity shows. It is also checked later
   * by the button and back-key handlers.
   */
  byte dialogKind;
  private String[] texts;
  public static CikuUpdateDialog pluginHost;
  public static ViewChangeListener keyHandHost;
  private CheckBox agreeCheckBox;
  /**
   * The mode currently selected in the hot-key dialog. It only reaches preferences through
   * saveKeyHandMode.
   */
  int keyHandMode;
  private EventWebView webPage;
  /**
   * One-shot flag. When true, the next onStop clears it instead of finishing the activity.
   */
  boolean keepAlive = false;

  /**
   * 显示外接键盘模式提示
   *
   * @param reset true重置
   */
  private final void showKeyHandDialog(boolean reset) {
    // Uses texts[8] as the title. The dialog cannot be cancelled, so it closes only through its
    // confirm button, and that dismissal finishes the activity.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(texts[8]);
    View contentView =
        ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyhand_chooser, null);
    builder.setView(contentView);
    modeChecks = new CheckBox[3];
    modeChecks[0] = (CheckBox) contentView.findViewById(R.id.half_radio);
    modeChecks[1] = (CheckBox) contentView.findViewById(R.id.full_radio);
    modeChecks[2] = (CheckBox) contentView.findViewById(R.id.none_radio);
    TabClickListener listener = new TabClickListener(this);
    modeChecks[0].setOnClickListener(listener);
    modeChecks[1].setOnClickListener(listener);
    modeChecks[2].setOnClickListener(listener);
    // A reset starts from mode 0. Otherwise the stored KEYHANDMODE is used, or 2 (none) when
    // nothing has been stored.
    if (reset) {
      keyHandMode = 0;
    } else {
      SharedPreferences share = AppState.getPrefs(this);
      keyHandMode = share.getInt("KEYHANDMODE", 2);
    }
    updateKeyHandChecks(keyHandMode, false);
    builder.setPositiveButton(R.string.bt_confirm, new ConfirmDialogListener(this));
    AppState.alertDialog = builder.create();
    AppState.alertDialog.setOnDismissListener(this);
    AppState.alertDialog.setCancelable(false);
    AppState.alertDialog.show();
  }

  /**
   * 保存热键模式
   *
   * @param mode 热键模式
   */
  final void saveKeyHandMode(int mode) {
    // Writes with commit so the value is on disk before the in-memory PrefConfig copy is updated.
    // Nothing is written or mirrored when prefs are unavailable.
    SharedPreferences share = AppState.getPrefs(this);
    if (share != null) {
      SharedPreferences.Editor editor = share.edit();
      editor.putInt("KEYHANDMODE", mode);
      editor.commit();
      PrefConfig.hardInputMode = (byte) mode;
    }
  }

  /**
   * 更新选中框
   *
   * @param handMode 热键模式
   * @param save     true保存
   */
  final void updateKeyHandChecks(int handMode, boolean save) {
    // Exactly one box ends up checked. Any mode other than 0 or 1, such as 2 or 5, checks the
    // "none" box.
    switch (handMode) {
      case 0:
        modeChecks[0].setChecked(true);
        modeChecks[1].setChecked(false);
        modeChecks[2].setChecked(false);
        break;
      case 1:
        modeChecks[0].setChecked(false);
        modeChecks[1].setChecked(true);
        modeChecks[2].setChecked(false);
        break;
      default:
        modeChecks[0].setChecked(false);
        modeChecks[1].setChecked(false);
        modeChecks[2].setChecked(true);
        break;
    }
    // With save set, the choice is only recorded in keyHandMode. saveKeyHandMode is what makes it
    // persistent.
    if (save) {
      keyHandMode = handMode;
    }
  }

  private View createIntentView(Intent obj) {
    ShareView shareview = new ShareView(this, obj);
    return shareview;
  }

  /**
   * 关于对话框
   */
  private final void showAboutDialog() {
    // Builds, top to bottom: the version line, the engine/plugin/ID/TP lines, the texts[2]
    // caption, the underlined texts[3] link, and two right-aligned gray footers from texts[6] and
    // texts[7].
    ScrollView sv = new ScrollView(this);
    sv.setVerticalScrollBarEnabled(false);
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setPadding(AppState.dialogPadding, 0, AppState.dialogPadding, AppState.fontOS);
    StringBuffer str = new StringBuffer();

    TextView tv = new TextView(this);
    tv.setTextSize(AppState.dialogFont + 3);
    tv.setGravity(Gravity.LEFT);
    tv.setTextColor(Color.WHITE);
    tv.setText(str.append("\n" + texts[10] + ":").append('v').append(AppState.verName).toString());
    ll.addView(tv);

    TextView tv2 = new TextView(this);
    tv2.setTextSize(AppState.dialogFont);
    tv2.setGravity(Gravity.LEFT);
    tv2.setTextColor(Color.WHITE);
    StringBuffer sb = new StringBuffer();
    sb.append("IC:");
    sb.append(AppState.core.PlGetCoreVersion());
    sb.append("-");
    sb.append(AppState.core.PlCellGetSysVER());
    // The handwriting version line is added only when the core file is present.
    if (AppState.hasCoreFile()) {
      sb.append('\n');
      sb.append("WT:");
      sb.append(AppState.core.PlHandWritingVersion());
    }
    sb.append('\n');
    sb.append("PI:").append("P" + PISysInit.getPlugInPubVersionName())
        .append("-F" + PluginManager.getEngineVersion()).append('\n');
    sb.append("ID:" + getTid()).append('\n');
    sb.append("TP:" + getTpCode()).append('\n');
    tv2.setText(sb.toString());
    ll.addView(tv2);

    TextView tv4 = new TextView(this);
    tv4.setGravity(Gravity.LEFT);
    tv4.setTextColor(Color.WHITE);
    tv4.setTextSize(AppState.dialogFont + 3);
    tv4.setText(texts[2]);
    ll.addView(tv4);

    TextView tv3 = new TextView(this);
    // The underlined line routes taps to onClick(View), which launches action 30 with the same
    // text.
    tv3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tv3.setGravity(Gravity.LEFT);
    tv3.setTextColor(Color.WHITE);
    tv3.setTextSize(AppState.dialogFont + 3);
    tv3.setText(texts[3]);
    tv3.setOnClickListener(this);

    ll.addView(tv3);

    TextView tv5 = new TextView(this);
    tv5.setGravity(Gravity.RIGHT);
    tv5.setTextColor(0xFF888888);
    tv5.setTextSize(AppState.dialogFont);
    tv5.setText("\n" + texts[6]);
    ll.addView(tv5);

    TextView tv6 = new TextView(this);
    tv6.setGravity(Gravity.RIGHT);
    tv6.setTextColor(0xFF888888);
    tv6.setTextSize(AppState.dialogFont - 7);
    tv6.setText(texts[7] + "\n");
    ll.addView(tv6);

    sv.addView(ll);
    AlertDialog.Builder ab1 = new AlertDialog.Builder(this);
    ab1.setTitle(R.string.app_name);
    ab1.setIcon(R.drawable.noti);
    ab1.setView(sv);
    AppState.alertDialog = ab1.create();
    AppState.alertDialog.setOnDismissListener(this);
    AppState.alertDialog.show();
  }

  /**
   * 构建设备标识，TID
   *
   * @return 加上哈希前缀并变换后的设备标识
   */
  private final String getTid() {
    // A null or empty first common parameter gives "" with no hash prefix.
    if (DeviceInfo.commonParams[0] == null) {
      return "";
    }
    String str = DeviceInfo.commonParams[0].toUpperCase();
    int len = str.length();
    if (len == 0) {
      return "";
    }
    char[] tid = str.toCharArray();
    StringBuilder sb = new StringBuilder();
    for (char ch : tid) {
      // Uppercase letters are shifted forward by 12 with wrap-around, so A becomes M and P
      // (80+12=92) wraps to 92-91+65=66, B. A shifted letter stays a letter, so the digit step
      // below does not touch it again.
      if (ch > 64 && ch < 91) {
        ch += 12;
        if (ch >= 91) {
          ch = (char) (ch - 91 + 65);
        }
      }
      // Digits are shifted by 5 modulo 10, so 3 becomes 8 and 7 becomes 2. All other characters
      // pass through unchanged.
      if (ch > 47 && ch < 58) {
        ch += 5;
        if (ch >= 58) {
          ch = (char) (ch - 58 + 48);
        }
      }
      // Inserting at the front reverses the order. For example, "A7" gives 'M' and '2', and the
      // result is "2M".
      sb.insert(0, ch);
    }
    return getHashedDeviceKey() + sb.toString();
  }

  /**
   * 根据设备标识构建哈希前缀，TID的哈希算法
   *
   * @return 12位哈希前缀
   */
  private final String getHashedDeviceKey() {
    int num = 12;
    String tid = DeviceInfo.getImei(this);
    // Hashes the IMEI written twice plus a fixed suffix. Only the first 12 characters are used, so
    // the hex string must hold at least 12.
    char[] tidc = DeviceInfo.md5Hex(tid + tid + "_SALT_PLACEHOLDER");
    if (tidc == null) {
      // Without a hash the prefix falls back to twelve '0' characters.
      return "000000000000";
    } else {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < num; i++) {
        // Hex letters in either case become digits: 'a' (97) and 'A' (65) both give '2', and 'f'
        // and 'F' both give '7'. Digits are kept, so the prefix is always 12 digits.
        if (tidc[i] >= 'a' && tidc[i] <= 'f') {
          sb.append((char) (tidc[i] - 47));
        } else if (tidc[i] >= 'A' && tidc[i] <= 'F') {
          sb.append((char) (tidc[i] - 15));
        } else {
          sb.append(tidc[i]);
        }
      }
      return sb.toString();
    }
  }

  /**
   * 构建TP统计
   *
   * @return TP统计字符串
   */
  private final String getTpCode() {
    // The result is always the fixed string "11000".
    StringBuffer sb = new StringBuffer("");
    sb.append(1);
    sb.append(1);
    sb.append(0);
    sb.append(0);
    sb.append(0);
    return sb.toString();
  }

  private View createAgreementView() {
    // The agreement text is stored as UTF-16LE. A missing file or a decoding failure leaves the
    // text empty.
    byte[] data = SysFileManager.load(this, "zh/ue");
    String str = "";
    if (data != null) {
      try {
        str = new String(data, "UTF-16LE");
      } catch (Exception e) {
        str = "";
      }
    }
    setTitle(texts[0]);
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    TextView tv = new TextView(this);
    tv.setText(str);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    agreeCheckBox = new CheckBox(this);
    agreeCheckBox.setText(texts[1]);
    // Starts from saved flag 1839. onDestroy writes the box back to the same flag.
    agreeCheckBox.setChecked(AppState.prefs.getFlag(1839));
    ll.addView(tv);
    ll.addView(agreeCheckBox);
    ScrollView sv = new ScrollView(this);
    sv.addView(ll);
    return sv;
  }

  /**
   * 新用户通知
   */
  private final void showNoticeDialog() {
    // The close button has no listener of its own. Pressing it just dismisses the dialog, and
    // onDismiss then finishes the activity.
    AlertDialog.Builder ab = new AlertDialog.Builder(this);
    ab.setMessage(texts[9]);
    ab.setTitle(AppState.appTitle);
    ab.setNeutralButton(R.string.bt_close, null);
    ab.setCancelable(false);
    AppState.alertDialog = ab.create();
    AppState.alertDialog.setOnDismissListener(this);
    AppState.alertDialog.show();
  }

  private final void showLoadingDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setPadding(AppState.dialogPadding, AppState.fontOS, AppState.dialogPadding, AppState.fontOS);
    ProgressBar pb = new ProgressBar(this);
    ll.addView(pb);
    builder.setView(ll);
    builder.setTitle(R.string.app_name);
    // The loading dialog appears only once the plugin statistics flag is set; otherwise the
    // activity closes at once.
    if (PluginManager.statSent) {
      AppState.alertDialog = builder.create();
      AppState.alertDialog.setOnDismissListener(this);
      AppState.alertDialog.show();
    } else {
      finish();
    }
  }

  private void showHelpDialog() {
    LinearLayout dialogLayout = new LinearLayout(this);
    dialogLayout.setOrientation(LinearLayout.VERTICAL);
    dialogLayout.setPadding(40, 40, 40, 40);
    // Height is 1.2 times the screen width, so a 720-pixel-wide screen gives 864.
    dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(AppState.screenW,
        (int) (AppState.screenW * 1.2)));
    TextView tv = new TextView(this);
    tv.setText(texts[12]);
    tv.setTextColor(Color.WHITE);
    tv.setTextSize(20f);
    tv.getPaint().setFakeBoldText(true);
    tv.setPadding(0, 0, 0, 20);
    dialogLayout.addView(tv);
    tv = new TextView(this);
    SpannableStringBuilder sb = new SpannableStringBuilder(texts[13]);
    ForegroundColorSpan fcs = new ForegroundColorSpan(0xFF33b5e5);
    // The first character of texts[13] and texts[14] is drawn in blue. In texts[15] the first
    // three characters are blue and bold, so each of these strings must be at least that long.
    sb.setSpan(fcs, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tv.setText(sb);
    tv.setTextColor(Color.WHITE);
    tv.setTextSize(18f);
    tv.setPadding(0, 0, 0, 20);
    tv.setLineSpacing(0, 1.4f);
    dialogLayout.addView(tv);
    tv = new TextView(this);
    sb = new SpannableStringBuilder(texts[14]);
    fcs = new ForegroundColorSpan(0xFF33b5e5);
    sb.setSpan(fcs, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tv.setText(sb);
    tv.setTextColor(Color.WHITE);
    tv.setTextSize(18f);
    tv.setPadding(0, 0, 0, 60);
    tv.setLineSpacing(0, 1.4f);
    dialogLayout.addView(tv);
    tv = new TextView(this);
    sb = new SpannableStringBuilder(texts[15]);
    fcs = new ForegroundColorSpan(0xFF33b5e5);
    sb.setSpan(fcs, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    StyleSpan style = new StyleSpan(Typeface.BOLD);
    sb.setSpan(style, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tv.setText(sb);
    tv.setTextColor(Color.WHITE);
    tv.setTextSize(18f);
    tv.setPadding(0, 0, 0, 60);
    tv.setLineSpacing(0, 1.4f);
    dialogLayout.addView(tv);
    AlertDialog.Builder ab = new AlertDialog.Builder(this);
    ab.setView(dialogLayout);
    ab.setTitle(R.string.help);
    AppState.alertDialog = ab.create();
    AppState.alertDialog.setOnDismissListener(this);
    AppState.alertDialog.show();
    // The width is applied through the window after show(), stretching the dialog to the full
    // screen width.
    Window window = AppState.alertDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = AppState.screenW;
    window.setAttributes(lp);
  }

  private View createServiceAgreementView() {
    String str = "";
    byte[] data = SysFileManager.load(this, "zh/service_agreement");
    if (data != null) {
      try {
        str = new String(data, "UTF-16LE");
      } catch (Exception e) {
        str = "";
      }
    }
    setTitle(texts[11]);
    SpannableStringBuilder ssb = new SpannableStringBuilder(str);
    String clickStr = getResources().getString(R.string.privacy_statement);
    // Only the first occurrence of the privacy statement text becomes clickable. For example, a
    // match at index 40 of a 4-character string spans 40 to 44. With no match the text has no
    // link.
    int start = str.indexOf(clickStr);
    if (start >= 0) {
      ssb.setSpan(new AgreementClickSpan(this, this), start, start + clickStr.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    TextView tv = new TextView(this);
    tv.setText(ssb);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    ll.addView(tv);
    ScrollView sv = new ScrollView(this);
    sv.addView(ll);
    return sv;
  }

  /**
   * 对话框按钮点击
   *
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
   * int)
   */
  public void onClick(DialogInterface dialog, int which) {
    // Acts only for kind 11, where this activity is passed as the confirm button's listener.
    // Confirming there starts the file upload.
    if (dialogKind == 11) {
      new FileUploader(this).start();
    }
  }

  /**
   * 点击下划线文字
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public void onClick(View v) {
    ImeIntentFactory.launchAction(this, (byte) 30,
        texts[3]);
  }

  protected final void onCreate(Bundle savedInstanceState) {
    // A zero sysScale is taken to mean shared setup has not run yet, so it is done here first.
    // Device parameters are refreshed on every launch.
    if (AppState.sysScale == 0) {
      AppStrings.init(this, false);
      DeviceInfo.initStorageDirs(this);
      DeviceInfo.getSysParam(getResources());
      DeviceInfo.initAppInfo(this);
    }
    DeviceInfo.initDeviceParams(this);
    Intent intent = getIntent();
    dialogKind = intent.getByteExtra("key", (byte) 0);
    // The theme has to be set before super.onCreate for the agreement pages to use it. A launch
    // state of 14 or higher selects DeviceDefault.
    if (dialogKind == 1 || dialogKind == 10) {
      if (AppState.launchState >= 14) {
        setTheme(android.R.style.Theme_DeviceDefault);
      } else {
        setTheme(android.R.style.Theme);
      }
    }
    super.onCreate(savedInstanceState);
    // texts is loaded after super.onCreate and before any builder, because every screen reads from
    // it.
    texts = SysFileManager.read(this, "ue2");
    View view = null;
    switch (dialogKind) {
      case 12:
        showHelpDialog();
        break;
      case 1:
        view = createAgreementView();
        break;
      case 10:
        view = createServiceAgreementView();
        break;
      case 13:
        showLoadingDialog();
        break;
      case 14:
        String pageurl = null;
        String title = null;
        int launchType = 0;
        if (getIntent() != null) {
          pageurl = getIntent().getStringExtra("url");
          title = getIntent().getStringExtra("name");
          launchType = getIntent().getIntExtra("id", 0);
        }
        // Without a "url" extra no web view is created, and the activity shows no content.
        if (pageurl != null) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          view = new EventWebView(this, (byte) 0, launchType, title, pageurl);
          webPage = (EventWebView) view;
        }
        break;
      case 4:
        showNoticeDialog();
        break;
      case 11:
        AppState.alertDialog = DialogHelper.createConfirmDialog(this, 0, AppState.appTitle, texts[4],
            R.string.bt_confirm, this, R.string.bt_cancel, null);
        AppState.alertDialog.setOnDismissListener(this);
        break;
      case 9:
        view = createIntentView(getIntent());
        break;
      case 2:
        showAboutDialog();
        break;
      case 3:
        // Flag 1801 is cleared before the dialog opens. A "khtype" of 1 opens it reset to mode 0.
        AppState.prefs.setFlag(1801, false);
        showKeyHandDialog(intent.getByteExtra("khtype", (byte) 0) == 1);
        break;
      default:
        // Unknown kinds finish, and the return skips setContentView.
        finish();
        return;
    }
    if (view != null) {
      setContentView(view);
    }
  }


  /**
   * 去掉dialog引起内存溢出的泄露
   *
   * @see android.app.Activity#onDestroy()
   */
  protected void onDestroy() {
    super.onDestroy();
    // agreeCheckBox exists only for kind 1, so only that screen saves flag 1839.
    if (agreeCheckBox != null) {
      AppState.prefs.setFlag(1839, agreeCheckBox.isChecked());
      AppState.prefs.save(true);
    }
    // Dismissing the shared dialog here keeps it from outliving the activity window. Clearing the
    // static reference stops it from holding this activity.
    if (AppState.alertDialog != null) {
      AppState.alertDialog.dismiss();
      AppState.alertDialog = null;
    }
    agreeCheckBox = null;
    modeChecks = null;
    texts = null;
  }

  /**
   * Each dialog built here ends the activity when it closes, whether by button, back key or
   * cancel.
   */
  public final void onDismiss(DialogInterface dialog) {
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On the web page screen, back is handed to the page and consumed instead of closing the
    // activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && 14 == dialogKind
        && null != webPage) {
      webPage.handleBack();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  protected void onStop() {
    super.onStop();
    // Stops that are already part of finishing are left alone. Otherwise keepAlive spares exactly
    // one stop before a later one finishes the activity.
    if (!isFinishing()) {
      if (keepAlive) {
        keepAlive = false;
      } else {
        finish();
      }
    }
  }

}
