/*
 * Builds and shows an about dialog on launch, then closes the activity whenever that dialog goes
 * away. onCreate first initializes strings, device info and the input core, starts the crash log
 * task and loads aboutTexts, and only then calls showAboutDialog, which reads all of these. The
 * dialog lists the app version, the engine and plugin versions, a derived device code and a fixed
 * type code, plus two underlined lines whose own text is handed to ImeIntentFactory when tapped.
 * Dismissing the dialog, pressing back or pausing each call finish, so the activity never stays on
 * screen without its dialog.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.CrashLogTask;
import com.baidu.input.plugin.PISysInit;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;

/**
 * 应用配置关于页面
 */
public class ImeConfigAboutActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Strings read from the "ue2" system file in onCreate; showAboutDialog reads indices 2, 3, 6,
     * 7 and 10, so the array needs at least 11 entries.
     */
    private String[] aboutTexts;

    /**
     * 显示关于对话框
     */
    private final void showAboutDialog() {
        // The scroll view lets the content scroll when it is taller than the dialog.
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setPadding(AppState.dialogPadding, 0, AppState.dialogPadding, AppState.fontOS);

        StringBuffer stringBuffer = new StringBuffer();
        TextView text = new TextView(this);
        text.setTextSize(AppState.dialogFont + 3);
        text.setGravity(Gravity.LEFT);
        text.setTextColor(Color.WHITE);
        // The first line is the version label from aboutTexts[10], then "v" and the version name,
        // in a font three units larger than the rest.
        stringBuffer.append("\n" + aboutTexts[10] + ":").append('v').append(AppState.verName);
        text.setText(stringBuffer.toString());
        linear.addView(text);

        text = new TextView(this);
        text.setTextSize(AppState.dialogFont);
        text.setGravity(Gravity.LEFT);
        text.setTextColor(Color.WHITE);
        stringBuffer = new StringBuffer();
        // The technical block holds the core and cell system versions, the handwriting version
        // only when the core file exists, the plugin and engine versions, and then the ID and TP
        // codes, one per line.
        stringBuffer.append("IC:").append(AppState.core.PlGetCoreVersion()).append("-").append(AppState.core.PlCellGetSysVER());
        if (AppState.hasCoreFile()) {
            stringBuffer.append('\n').append("WT:").append(AppState.core.PlHandWritingVersion());
        }
        stringBuffer.append('\n').append("PI:").append("P" + PISysInit.getPlugInPubVersionName()).append("-F" + PluginManager.getEngineVersion());
        stringBuffer.append('\n').append("ID:" + buildIdCode());
        stringBuffer.append('\n').append("TP:" + getFixedCode());
        stringBuffer.append('\n');
        text.setText(stringBuffer.toString());
        linear.addView(text);

        TextView end1 = new TextView(this);
        end1.setGravity(Gravity.LEFT);
        end1.setTextColor(Color.WHITE);
        end1.setTextSize(AppState.dialogFont);
        end1.setText(this.getString(R.string.privacy_agreement));
        linear.addView(end1);

        TextView end12 = new TextView(this);
        // This line is underlined and clickable, and onClick passes its displayed text to the
        // launcher, so the text shown is itself the target.
        end12.getPaint().setFlags(end12.getPaint().UNDERLINE_TEXT_FLAG);
        end12.setGravity(Gravity.LEFT);
        end12.setTextColor(Color.WHITE);
        end12.setTextSize(AppState.dialogFont);
        end12.setText("https://ime.example/privacy.html");
        end12.setOnClickListener(this);
        linear.addView(end12);

        TextView end13 = new TextView(this);
        end13.setGravity(Gravity.LEFT);
        end13.setTextColor(Color.WHITE);
        end13.setTextSize(AppState.dialogFont);
        end13.setText(aboutTexts[2]);
        linear.addView(end13);

        TextView end3 = new TextView(this);
        end3.getPaint().setFlags(end3.getPaint().UNDERLINE_TEXT_FLAG);
        end3.setGravity(Gravity.LEFT);
        end3.setTextColor(Color.WHITE);
        end3.setTextSize(AppState.dialogFont);
        end3.setText(aboutTexts[3]);
        // Also clickable, so onClick hands the text of aboutTexts[3] to the launcher as its
        // target.
        end3.setOnClickListener(this);
        linear.addView(end3);

        TextView end2 = new TextView(this);
        end2.setGravity(Gravity.RIGHT);
        end2.setTextColor(Color.GRAY);
        end2.setTextSize(AppState.dialogFont);
        end2.setText("\n" + aboutTexts[6]);
        linear.addView(end2);

        TextView end4 = new TextView(this);
        end4.setGravity(Gravity.RIGHT);
        end4.setTextColor(Color.GRAY);
        // The footer text is seven units smaller than the normal dialog font.
        end4.setTextSize(AppState.dialogFont - 7);
        end4.setText(aboutTexts[7] + "\n");
        linear.addView(end4);

        scroll.addView(linear);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.noti);
        builder.setView(scroll);
        builder.create();
        // Dismissing the dialog goes through ConfigDismissListener; the activity's own onDismiss
        // also finishes the page.
        builder.setOnDismissListener(new ConfigDismissListener(this));
        builder.show();
    }

    /**
     * 计算设备ID
     */
    private final String buildIdCode() {
        // Returns an empty string when the first common parameter is null or empty. Otherwise it
        // returns the digit prefix from getHashedCode followed by a scrambled copy of that
        // parameter.
        String ret = "";
        if (DeviceInfo.commonParams[0] == null)
            return ret;
        String id = DeviceInfo.commonParams[0].toUpperCase();
        if (id.length() == 0) {
            return ret;
        } else {
            char[] src = id.toCharArray();
            StringBuilder sb = new StringBuilder();
            int c;
            for (int i = 0, len = src.length; i < len; i++) {
                c = (int) src[i];
                // Uppercase letters are rotated 12 places within A–Z, wrapping past Z. For
                // example, 'A' (65) becomes 77, which is 'M', and 'Z' (90) becomes 102, minus 26,
                // giving 76, which is 'L'.
                if (c > 64 && c < 91) {
                    c += 12;
                    if (c >= 91) {
                        c -= (91 - 65);
                    }
                }
                // Digits are rotated 5 places within 0–9: '1' becomes '6', and '9' (57) becomes
                // 62, minus 10, giving 52, which is '4'. A shifted letter stays within 65–90, so
                // no character is shifted twice.
                if (c > 47 && c < 58) {
                    c += 5;
                    if (c >= 58) {
                        c -= (58 - 48);
                    }
                }
                // Inserting at the front reverses the order, so "A1" yields "6M".
                sb.insert(0, (char) c);
            }
            return getHashedCode() + sb.toString();
        }
    }

    /**
     * Hashes the IMEI, doubled and salted, and keeps the first 12 hex characters. Hex letters are
     * mapped to digits, so the result is all digits: 'a' (97) minus 47 gives '2', 'f' gives '7',
     * and 'A' (65) minus 15 also gives '2'. A null hash yields twelve zeros.
     */
    private final String getHashedCode() {
        String imei = DeviceInfo.getImei(this);
        char[] ver = DeviceInfo.md5Hex(imei + imei + "_ID_SALT_PLACEHOLDER");
        if (ver == null) return "000000000000";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            if (ver[i] >= 'a' && ver[i] <= 'f')
                sb.append((char) (ver[i] - 47));
            else if (ver[i] >= 'A' && ver[i] <= 'F')
                sb.append((char) (ver[i] - 15));
            else sb.append(ver[i]);
        }
        return sb.toString();
    }

    /**
     * 编码固定值
     */
    private final String getFixedCode() {
        // Copies the pattern character by character, so the result is always "11000".
        String ret = "";
        final String fixed = "11000";
        for (int i = 0; i < fixed.length(); i++) {
            if (fixed.charAt(i) == '1') ret += "1";
            else ret += "0";
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing in onPause means any move to another screen closes this page, so it is never
        // resumed.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two underlined lines register this listener. Their displayed text is passed as
        // the target together with action code 30.
        if (v instanceof TextView) {
            String url = ((TextView) v).getText().toString();
            ImeIntentFactory.launchAction(this, (byte) 30, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These initializers fill the AppState and DeviceInfo values that showAboutDialog and
        // buildIdCode read, so they must run before the dialog is built.
        AppStrings.load(this, true);
        DeviceInfo.initStorageDirs(this);
        DeviceInfo.getSysParam(getResources());
        DeviceInfo.initAppInfo(this);
        AppState.initCore(this);
        DeviceInfo.initDeviceParams(this);

        //初始化Crash日志任务
        CrashLogTask crash = new CrashLogTask();
        crash.start();
        // Must come before showAboutDialog, which indexes this array.
        aboutTexts = SysFileManager.read(this, "ue2");
        showAboutDialog();
    }
}
