package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.PluginDetailHandler;
import com.baidu.input.ime.voicerecognize.easr.OfflineVoicePluginStatusButton;
import com.baidu.input.layout.store.plugin.PluginInstallController;
import com.baidu.input.network.INetListener;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;

import org.json.JSONObject;

/**
 * Offline voice settings: which data version the offline recognizer uses (0 small, 1 full), its
 * download, and the removal of the offline voice plugin. Texts come from the "offvoice" table:
 * 0 title, 1 and 2 the version names, 3 the version row, 4 the removal question, 6 the removal
 * result.
 */
public final class ImeOffLineVoiceSettingActivity extends Activity implements View.OnClickListener,
        INetListener {

    /**
     * The plugin's package name: removal, the remove button, the version dialog and the detail
     * request all check or use this one name.
     */
    private static final String PLUGIN = "com.baidu.input.plugin.kit.offlinevoicerec";

    Context context;
    String[] messages;
    PluginManager pluginManager;
    VoiceSetting voiceSetting;
    OfflineVoicePluginStatusButton downloadButton;
    AlertDialog versionDialog;
    RadioButton[] versionRadios;
    /** The version chosen in the dialog; the stored one stays in voiceSetting until applied. */
    int version;
    private TextView versionRow;
    private Button removeButton;
    /** The plugin the download button fetches; its address comes with the plugin's detail. */
    private final PluginItem plugin = new PluginItem(PLUGIN);

    /**
     * The user's offline voice choice, kept in the app's settings.
     */
    static final class VoiceSetting {
        private final SharedPreferences prefs;

        VoiceSetting(Context context) {
            prefs = AppState.getPrefs(context);
        }

        /** Turns offline voice on or off and records the data version it uses. */
        final void setOption(boolean on, int index) {
            prefs.edit().putBoolean("offline_voice", on).putInt("offline_voice_version", index).commit();
        }

        final int getVersion() {
            return prefs.getInt("offline_voice_version", 0);
        }
    }

    private String text(int index) {
        // A missing table or an index past its end gives an empty text instead of an exception.
        return (messages != null && index < messages.length) ? messages[index] : "";
    }

    /**
     * Checks the radio of index and clears the other; checked false does the reverse.
     */
    final void selectVersion(int index, boolean checked) {
        for (int i = 0; i < versionRadios.length; i++) {
            // With checked true only index is checked. With false every radio but index is.
            // Example: index 1 and true over two radios gives {false, true}.
            versionRadios[i].setChecked(i == index ? checked : !checked);
        }
    }

    /**
     * A version other than the stored one is stored and its data downloaded at once.
     */
    final void applyVersion() {
        // Nothing is stored or downloaded when the choice equals the stored version. The row text
        // is refreshed either way.
        if (version != voiceSetting.getVersion()) {
            voiceSetting.setOption(true, version);
            // Reset to state 0 and clicked to start the install controller. It is made visible
            // afterwards, since state 0 hides the button.
            downloadButton.setState(0);
            downloadButton.performClick();
            downloadButton.setVisibility(View.VISIBLE);
        }
        // Version 0 gives text 3 followed by text 1; version 1 gives text 3 followed by text 2.
        versionRow.setText(text(3) + text(1 + version));
    }

    /**
     * Warns before a download over the mobile network; the positive button downloads option.
     */
    final void showNetworkDialog(int option) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.remind_user);
        builder.setPositiveButton(R.string.bt_confirm, new SelectVoiceOptionListener(this, option));
        builder.setNegativeButton(R.string.bt_cancel, new ClearStaticDialogListener(this));
        // Kept in AppState.alertDialog so onDestroy can dismiss it. The removal dialog uses the
        // same slot, so the newer dialog replaces the reference.
        AppState.alertDialog = builder.create();
        AppState.alertDialog.show();
    }

    /**
     * With the plugin installed the choice is applied on confirm; without it confirm downloads.
     */
    private void showVersionDialog() {
        LinearLayout group = new LinearLayout(this);
        group.setOrientation(LinearLayout.VERTICAL);
        // One radio per version; radio i is named by text 1 + i.
        versionRadios = new RadioButton[2];
        VersionRadioClickListener listener = new VersionRadioClickListener(this);
        for (int i = 0; i < versionRadios.length; i++) {
            versionRadios[i] = new RadioButton(this);
            versionRadios[i].setText(text(1 + i));
            versionRadios[i].setOnClickListener(listener);
            group.addView(versionRadios[i]);
        }
        // The dialog opens on the pending choice, which starts as the stored version.
        selectVersion(version, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(text(0));
        builder.setView(group);
        // With the plugin installed, confirm goes to VersionConfirmListener. Without it, the
        // button reads confirm-and-download and NetworkCheckClickListener handles it.
        if (pluginManager != null && pluginManager.hasPlugin(PLUGIN)) {
            builder.setPositiveButton(R.string.bt_confirm, new VersionConfirmListener(this));
        } else {
            builder.setPositiveButton(R.string.bt_confirm_and_download, new NetworkCheckClickListener(this));
        }
        builder.setNegativeButton(R.string.bt_cancel, null);
        versionDialog = builder.create();
        versionDialog.show();
    }

    private void showRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(text(4));
        builder.setPositiveButton(R.string.bt_unins, new PluginRecordAndExitListener(this));
        builder.setNegativeButton(R.string.bt_cancel, new StaticDialogDismissListener(this));
        AppState.alertDialog = builder.create();
        AppState.alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == versionRow) {
            showVersionDialog();
        } else if (v == removeButton) {
            showRemoveDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // messages may be null; text() then yields empty strings everywhere.
        messages = SysFileManager.read(this, "offvoice");
        pluginManager = PluginManager.getInstance();
        voiceSetting = new VoiceSetting(this);
        // 0 when no version was ever stored.
        version = voiceSetting.getVersion();
        setTitle(text(0));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Sizes scale by AppState.appScale and truncate. At scale 1.5 the padding is 21 px and the
        // button height 63 px.
        int padding = (int) (14 * AppState.appScale);
        root.setPadding(padding, padding, padding, padding);

        versionRow = new TextView(this);
        versionRow.setTextSize(18);
        versionRow.setText(text(3) + text(1 + version));
        versionRow.setOnClickListener(this);
        root.addView(versionRow);

        // The button hides itself while nothing is to be downloaded (states 0 and 4).
        downloadButton = new OfflineVoicePluginStatusButton(this, null);
        downloadButton.setPluginDownload(plugin);
        downloadButton.setOnClickListener(new PluginInstallController(this, null));
        root.addView(downloadButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) (42 * AppState.appScale)));

        // Without the plugin at creation, removeButton stays null and onClick's identity check
        // never matches it.
        if (pluginManager != null && pluginManager.hasPlugin(PLUGIN)) {
            removeButton = new Button(this);
            removeButton.setText(R.string.bt_unins);
            removeButton.setOnClickListener(this);
            root.addView(removeButton);
        }
        setContentView(root);
        // The answer arrives in toUI and supplies the plugin's download address. Until then the
        // download button's plugin has none.
        new PluginDetailHandler(this, PLUGIN).connect();
    }

    /** The plugin's detail from the store: its download address, as PluginDetailView reads it. */
    @Override
    public void toUI(int netCode, String[] result) {
        // Expects result[1] as JSON with detail.subclasses[0].download. Any failure leaves the
        // address as it was.
        try {
            plugin.setDownloadUrl(new JSONObject(result[1]).getJSONObject("detail")
                    .getJSONArray("subclasses").getJSONObject(0).getString("download"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so none outlives the window. Clearing the static slot
        // stops it from holding this activity.
        if (versionDialog != null) {
            versionDialog.dismiss();
            versionDialog = null;
        }
        if (AppState.alertDialog != null) {
            AppState.alertDialog.dismiss();
            AppState.alertDialog = null;
        }
    }
}
