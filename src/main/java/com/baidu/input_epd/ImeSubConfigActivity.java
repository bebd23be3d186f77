/*
 * Shows a preference screen whose content and click handling go to SettingsPrefController, built
 * for the "settype" byte from the launching intent. Clicks on the network sync and clean entries
 * are remembered, so that a later successful child result can run them. onResume refreshes the
 * bigram entry, and onPause reloads float settings for set type 15. onStop and onDestroy reset
 * shared backup flags, and onDestroy also saves preferences.
 */
package com.baidu.input_epd;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.floatwindow.FloatWindowService;
import com.baidu.input.pref.CleanNetWorkCiKuPref;
import com.baidu.input.pref.SettingsBackupManager;
import com.baidu.input.pref.SettingsBackupPref;
import com.baidu.input.pref.SettingsPrefController;
import com.baidu.input.pref.SettingsRecoveryPref;
import com.baidu.input.pref.SynNetWorkCiKuPref;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

public final class ImeSubConfigActivity extends PreferenceActivity {
  public boolean isAlive;
  public boolean showMenuLogo;
  public boolean returningFromChild;
  private byte setType = 0;
  private SettingsPrefController prefHandler;
  private SynNetWorkCiKuPref synNetWorkPref;
  private CleanNetWorkCiKuPref cleanNetWorkPref;

  /**
   * An action runs only when the child returns RESULT_OK (-1) and also sets a true "result" extra;
   * a missing intent counts as false. Request code 9 runs the sync entry and 10 runs the clean
   * entry. If no such entry was clicked in this instance, the field is null and nothing happens.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    boolean resultData = false;
    if (data != null) {
      resultData = data.getBooleanExtra("result", false);
    }
    if ((resultCode == -1) && (resultData)) {
      switch (requestCode) {
        case 9:
          if (this.synNetWorkPref != null) {
            this.synNetWorkPref.excute();
          }
          break;
        case 10:
          if (this.cleanNetWorkPref != null) {
            this.cleanNetWorkPref.excute();
          }
          break;
      }
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppStrings.load(this, true);
    DeviceInfo.initStorageDirs(this);
    DeviceInfo.getSysParam(getResources());
    DeviceInfo.initAppInfo(this);
    AppState.initCore(this);
    DeviceInfo.initDeviceParams(this);
    Intent intent = getIntent();
    if (intent != null) {
      // Without the extra the set type stays 0. An empty or missing title keeps the activity's
      // default title.
      this.setType = intent.getByteExtra("settype", (byte) 0);
      String str = intent.getStringExtra("title");
      this.showMenuLogo = intent.getBooleanExtra("menulogo", false);
      if ((str != null) && (str.length() > 0)) {
        setTitle(str);
      }
    }
    if (AppState.hasSDcard) {
      SysFileManager.copyInitialAssets(this);
    }
    SettingsBackupManager.enabled = true;
    this.prefHandler = new SettingsPrefController(this, this.setType);
    this.isAlive = true;
    DeviceInfo.isOnline(this);
  }

  protected final void onDestroy() {
    // isAlive goes false before teardown starts. The shared static flags are then reset, so the
    // next settings screen starts from their defaults.
    this.isAlive = false;
    super.onDestroy();
    if (AppState.alertDialog != null) {
      AppState.alertDialog.dismiss();
      AppState.alertDialog = null;
    }
    SettingsBackupManager.release();
    AppState.prefs.save(false);
    SettingsBackupPref.pendingSync = false;
    SettingsRecoveryPref.pendingRecovery = false;
    SettingsBackupManager.enabled = true;
    System.gc();
  }

  protected void onPause() {
    super.onPause();
    if (this.setType == 15) {
      FloatSettings.getInstance(this).loadPreferences();
      FloatWindowManager.getInstance(this).getStateTracker().refreshHint();
      // The float window shows as these settings now say.
      startService(new Intent(this, FloatWindowService.class));
    }
  }

  public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    // Only the sync and clean entries are remembered, by key, and each cast expects the class that
    // goes with that key. Every click sets fastMode and goes to the controller before the default
    // handling.
    String str = preference.getKey();
    if (str != null) {
      if (str.equals("CIKUNETWORKCLEAN"))
        this.cleanNetWorkPref = ((CleanNetWorkCiKuPref) preference);
      else if (str.equals("CIKUNETWORKSYN")) {
        this.synNetWorkPref = ((SynNetWorkCiKuPref) preference);
      }
    }
    AppState.fastMode = true;
    this.prefHandler.handlePreferenceClick(preferenceScreen, preference);
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  protected final void onResume() {
    super.onResume();
    Preference localPreference = findPreference("DEL_BIWORDS");
    if (localPreference != null) {
      // The entry is usable when either an SD card or bigram data is present. With the data ready
      // it offers deletion and shows the version after the label; otherwise it offers
      // installation.
      if ((AppState.hasSDcard) || (AppState.gramReady))
        localPreference.setEnabled(true);
      else
        localPreference.setEnabled(false);
      localPreference.setTitle(AppState.gramReady ? R.string.ciku_del_biword : R.string.ciku_install_biword);
      String str = getString(AppState.gramReady ? R.string.ciku_biword_ver : R.string.ciku_biword_tell);
      localPreference.setSummary(AppState.gramReady ? str + AppState.core.PlGetGramVersion() : str);
    }
  }

  protected final void onStart() {
    super.onStart();
    this.returningFromChild = false;
  }

  protected void onStop() {
    super.onStop();
    SettingsBackupManager.enabled = true;
    // The activity stays only when returningFromChild is true and showMenuLogo is false, and the
    // flag is then cleared; every other stop finishes it. onStart clears the flag, so it must be
    // set between start and stop for the activity to survive.
    if (!(!this.returningFromChild || this.showMenuLogo)) {
      this.returningFromChild = false;
    }
    else
      finish();
  }

}
