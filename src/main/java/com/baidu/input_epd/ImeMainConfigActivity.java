/*
 * Main settings screen and entry point. It sets up shared app state and then decides whether the
 * user should see settings at all. onCreate initialises strings, storage, device data and the
 * core, and handles a forced update. It then redirects to the setup guide while this keyboard is
 * not the default input method, or to the one-time introduction if that has not yet been shown.
 * Otherwise it builds the preference controller and, when a stored flag asks for it, posts itself
 * so run() migrates old phrase and word files into the core. onResume may offer a logged-in user a
 * one-time backup or recovery prompt, and onStop finishes the screen unless skipExit was set.
 */
package com.baidu.input_epd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.PrefConfig;
import com.baidu.BoardSkin;
import com.baidu.DialogHelper;
import com.baidu.CrashLogTask;
import com.baidu.BackgroundSyncTask;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pref.SettingsBackupPref;
import com.baidu.input.pref.SettingsRecoveryPref;
import com.baidu.input.pref.SettingsPrefController;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.switchguide.GuideService;
import com.baidu.input.switchguide.GuideUtils;

import java.io.File;
import java.util.List;

public final class ImeMainConfigActivity extends PreferenceActivity implements DialogInterface.OnClickListener, Runnable {
    
    /**
     * Read once from the first preference's title in onResume and shared by all instances; -1
     * means not read yet.
     */
    public static float titleTextSize = -1;
    public static int titleTextColor = -1;
    
    private AlertDialog confirmDialog;
    public boolean skipExit;
    private SettingsPrefController prefController;
    /**
     * 1 for a backup prompt, 2 for a recovery prompt and 0 otherwise. onClick reads it to pick
     * which pending flag to raise.
     */
    private byte dialogAction;
    private int updateStage;
    public boolean activityAlive;

    private final void showBackupRecoveryDialog() {
        // Data 2506 set to 2 asks for a backup prompt and 1 for a recovery prompt; any other value
        // shows nothing.
        if ((AppState.prefs.getData(2506) == 2)
                || (AppState.prefs.getData(2506) == 1)) {
            String message;
            String title;

            message = AppStrings.strings[106];
            title = getString(R.string.bakup_settings);
            dialogAction = 1;

            if (AppState.prefs.getData(2506) == 1) {
                message = AppStrings.strings[107];
                title = getString(R.string.recovery_settings);
                dialogAction = 2;
            }
                
            // Set to 3 before the dialog is shown, so the prompt appears once even if the screen
            // resumes again.
            AppState.prefs.setData(2506, 3);
                
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                
            builder.setTitle(title);
            builder.setIcon(R.drawable.noti);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.bt_confirm, this);
            builder.setNegativeButton(R.string.bt_cancel, this);
            // Not cancelable, so the dialog closes only through one of its buttons.
            builder.setCancelable(false);
            confirmDialog = builder.create();
            confirmDialog.show();
        }
    }

    // bit 0x01: this IME is enabled, bit 0x10: this IME is the default one
    private final int getImeState() {
        int state = 0;
        InputMethodManager im = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        boolean isIsEnabled = false, isIsDefault = false;

        // A null list leaves the state at 0. Otherwise, "enabled" means some enabled input method
        // has this activity's package name, and "default" means the secure setting names this
        // package's ImeService_EPD service. The possible results are 0, 0x01, 0x10 and 0x11.
        List<InputMethodInfo> list = im.getEnabledInputMethodList();

        if (list != null) {
            String pkgName = getClass().getPackage().getName();
            for (short i = 0; i < list.size(); ++i) {
                if (pkgName.equals(list.get(i).getPackageName())) {
                    isIsEnabled = true;
                    break;
                }
            }

            String defaultInputMethod = android.provider.Settings.Secure.
                    getString(getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);
            if (defaultInputMethod != null)
                isIsDefault = defaultInputMethod.equals(getPackageName() + "/.ImeService_EPD");

            if (isIsEnabled) {
                state |= 0x01;
            }

            if (isIsDefault) {
                state |= 0x10;
            }
        }

        return state;
    }

    public final void onClick(DialogInterface view, int optionId) {
        switch (optionId) {
        case DialogInterface.BUTTON_NEGATIVE:
            view.dismiss();
            break;
        case DialogInterface.BUTTON_POSITIVE:
            // Keeps onStop from finishing this screen while the action launched below is in front.
            skipExit = true;
            if (dialogAction == 1) {
                SettingsBackupPref.pendingSync = true;
            } else if (dialogAction == 2) {
                SettingsRecoveryPref.pendingRecovery = true;
            }
            ImeIntentFactory.launchAction(this, (byte) 31, null);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            finish();
            break;
        }
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These setup calls come first because the checks below read the AppState and AppStrings
        // values they fill in.
        AppStrings.load(this, true);
        DeviceInfo.initStorageDirs(this);
        DeviceInfo.getSysParam(getResources());
        DeviceInfo.initAppInfo(this);
        AppState.initCore(this);

        DeviceInfo.initDeviceParams(this);

        final Intent intent = getIntent();
        // With a forced update pending, the update dialog is shown if the file fileNames[13]
        // exists in the system path. Otherwise the update activity is started in its own task with
        // type 7. In both cases onCreate carries on.
        if (DialogHelper.isForceUpdateActive(this)) {
            if (new File(AppState.sysFilePath
                    + AppStrings.fileNames[13]).exists()) {
                Dialog forceUpdateDialog = DialogHelper
                        .createForceUpdateDialog(this);
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.show();
                }
            } else {
                Intent updateActivityIntent = new Intent();
                updateActivityIntent.setClass(getApplicationContext(),
                        ImeUpdateActivity.class);
                updateActivityIntent.putExtra("type",
                        (byte) 7);
                updateActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                updateActivityIntent
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                updateActivityIntent.putExtra("from_keyboard", true);
                startActivity(updateActivityIntent);
            }
        }

        // The input-method check runs unless the caller passes checkimestate as false.
        if (intent.getBooleanExtra("checkimestate", true)) {
            int state = getImeState();

            switch (state) {
            // States 0 and 1 mean this keyboard is not the default, so the user is sent to the
            // guide. States 0x10 and 0x11 fall through to the default branch.
            case 0:
            case 1:
                Intent guiderIntent = new Intent(this, ImeGuiderActivity.class);
                guiderIntent.putExtra("state", state);
                guiderIntent.putExtra("from", intent.getStringExtra("from"));
                guiderIntent.putExtra("launchFrom", intent.getStringExtra("launchFrom"));
                startActivity(guiderIntent);
                // Until this keyboard is the default one, the guide service reminds the user.
                if (!GuideUtils.isGuideServiceRunning(this)) {
                    startService(new Intent(this, GuideService.class));
                }
                finish();
                return;
            default:
                if (AppState.prefs != null) {
                    // ImeIntroductionActivity sets flag 2484 when it opens, so this redirect
                    // happens only until the introduction has been shown once.
                    if (!AppState.prefs.getFlag(2484)) {
                        startActivity(new Intent(this, ImeIntroductionActivity.class));
                        finish();
                        return;
                    }
                }
                
                break;
            }
        }

        prefController = new SettingsPrefController(this, (byte)0);

        if (!AppState.hasSDcard) {
            Toast.makeText(this, AppStrings.strings[59], Toast.LENGTH_SHORT)
                    .show();
        }
        PrefConfig.loadSettings(this, true);
        AppState.updateCoreConfig(false, false);
        activityAlive = true;
        // importBusy stays true for the life of this screen and is cleared in onDestroy.
        AppState.importBusy = true;

        // Flag 1835 requests the old-data migration done in run().
        if (AppState.prefs.getFlag(1835)) {
            updateStage = 0;
            // postAtTime takes an absolute uptime, and 100 milliseconds is already past. So run()
            // executes on the main thread as soon as the message queue reaches it after onCreate.
            new Handler().postAtTime(this, 100);
        }

        DeviceInfo.isOnline(this);

        // updateStage is only ever set to 0 in this class, so starting the sync depends on
        // AppState.needsInit. timestamps[3] records when the sync began.
        if (updateStage == 0 && !AppState.needsInit) {
            AppState.timestamps[3] = System
                    .currentTimeMillis();
            new BackgroundSyncTask(this, false).start();
        }

        AbsLinkHandler.setContext(this);
        BoardSkin.setContext(this);

        new CrashLogTask().start();
    }

    protected final void onDestroy() {
        super.onDestroy();
        activityAlive = false;
        AppState.importBusy = false;
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        
        // Preferences changed while the screen was open are written out here.
        AppState.prefs.save(true);
        if (prefController != null) {
            prefController.onDestroy();
            prefController = null;
        }
        System.gc();
    }

    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Every preference click re-enables hints and is handed to the controller before the
        // default handling.
        AppState.enableHints = true;
        prefController.handlePreferenceClick(preferenceScreen, preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    protected final void onResume() {
        super.onResume();
        // Only the first resume in the process measures the title style; later resumes see
        // titleTextColor already set.
        if (titleTextColor == -1 && getPreferenceScreen() != null) {
            Preference temp = getPreferenceScreen().getPreference(0);
            if (temp != null) {
                TextView titleView = (TextView) temp.getView(null, null).findViewById(android.R.id.title);
                float scale = getResources().getDisplayMetrics().scaledDensity;
                // Converts the text size from pixels to scaled units. For example, 24 pixels at
                // scaledDensity 1.5 gives 16.
                titleTextSize = titleView.getTextSize() / scale;
                titleTextColor = titleView.getCurrentTextColor();
            }
        }
        
        if (prefController != null) {
            prefController.update();
        }

        // Cleared on every resume so a stale choice from an earlier prompt cannot drive onClick.
        dialogAction = 0;

        if (AppState.accountManager.isLogin()) {
            showBackupRecoveryDialog();
        }
    }
    
    protected final void onStart() {
        super.onStart();
        // skipExit applies only from one start to the next stop.
        skipExit = false;
    }

    protected final void onStop() {
        super.onStop();
        // Any stop finishes the screen unless a confirmed prompt set skipExit; in that case the
        // flag is used up instead.
        if (!skipExit) {
            if (prefController != null) {
                prefController.onDestroy();
            }
            finish();
        } else {
            skipExit = false;
        }
    }

    public final void run() {

        // The request is cleared and saved first, so the migration is not repeated on the next
        // launch.
        AppState.prefs.setData(1835, 0);
        AppState.prefs.save(true);

        String pPath = AppState.sysFilePath + AppStrings.strings[36];
        File file = new File(pPath);
        if (file.exists()) {
            String txt = AppState.sysCachePath + AppStrings.strings[36];
            // The core is locked around each export-then-import pair. The old file is exported to
            // a text file in the cache path, and that text is imported as phrases.
            synchronized (AppState.core) {
                AppState.core.PlOldCpExport(pPath, txt);
                AppState.core.PlPhraseImport(txt, true);
            }
            // Both the old file and the temporary text file are deleted afterwards, so a later run
            // finds nothing to migrate.
            file.delete();
            file = new File(txt);
            if (file.exists()) {
                file.delete();
            }
        }

        // The same steps for the second old file, whose text is imported as words with mode 2.
        pPath = AppState.sysFilePath + AppStrings.strings[37];
        file = new File(pPath);
        if (file.exists()) {
            String txt = AppState.sysCachePath + AppStrings.strings[37];
            synchronized (AppState.core) {
                AppState.core.PlOldUeExport(pPath, txt);
                AppState.core.PlImportWords(txt, 2);
            }
            file.delete();
            file = new File(txt);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
