/*
 * Turns the launching intent into a numeric task type and builds the matching update, download or
 * maintenance dialog object, kept in currentTask. The type comes from one of three places: the
 * install action's "option" extra, an explicit "type" extra, or the link type of the intent's data
 * URI. onStart holds a full wake lock while the activity is visible. onStop releases the lock,
 * calls clean() on the task and finishes, so each launch lives through at most one start/stop
 * cycle.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.UpdateDialogBase;
import com.baidu.EncryptedLogDialog;
import com.baidu.ResourceProgressDialog;
import com.baidu.ServiceStartDialog;
import com.baidu.ResourceInstallDialog;
import com.baidu.ResourceDownloadDialog;
import com.baidu.CikuUpdateDialog2;
import com.baidu.UserWordReduceDialog;
import com.baidu.ProgressResultDialog;
import com.baidu.ResetSettingsDialog;
import com.baidu.ExportDataDialog;
import com.baidu.FeedbackDialog;
import com.baidu.LinkHandlerStarterDialog;
import com.baidu.FileChooserDialog;
import com.baidu.BackgroundTaskDialog;
import com.baidu.SyncCheckDialog;
import com.baidu.ConfirmDialog;
import com.baidu.ThemeDownloadDialog;
import com.baidu.AppUpdateDialog;
import com.baidu.SavedUpdateDialog;
import com.baidu.CellUpdateDialog;
import com.baidu.UpdateConfirmDialog;
import com.baidu.ThemeDownloadDialog2;
import com.baidu.DialogHelper;

/**
 * 升级/下载
 */
public final class ImeUpdateActivity extends Activity {

  /**
   * The single dialog task built in onCreate; it stays null for types 16, 21 and 22, for the
   * force-update branch of type 7, and when the activity finishes at once.
   */
  private UpdateDialogBase currentTask;
  /**
   * Held only between onStart and onStop; null at any other time.
   */
  private PowerManager.WakeLock wakeLock;

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle("");
    AppStrings.init(this, true);
    DeviceInfo.initStorageDirs(this);
    DeviceInfo.getSysParam(getResources());
    DeviceInfo.initAppInfo(this);

    if (AbsLinkHandler.isContextNull()) {
      AbsLinkHandler.setContext(this);
    }
    AppState.initCore(this);
    Intent intent = getIntent();
    if (null != intent) {
      byte type = 0;
      String dlink = null;
      String downloadName = null;
      // The install action looks only at "option": 1 gives type 1, any other value gives type 0,
      // which then falls into default and finishes. dlink and downloadName stay null here.
      if ("com.baidu.input.action.INSTALL".equals(intent.getAction())) {
        type = intent.getIntExtra("option", 0) == 1 ? (byte) 1 : 0;
      } else {
        downloadName = intent.getStringExtra("name");
        type = intent.getByteExtra("type", (byte) 0);
        // Type 0 means no explicit type was sent, so the data URI picks one. For example, a link
        // whose link type is 8 becomes type 6, a resource download. Unmatched link types keep 0
        // and finish.
        if (type == 0) {
          dlink = intent.getDataString();
          if (null != dlink) {
            // 根据链接类型确定任务类型
            switch (AppStrings.getLinkType(dlink)) {
              case 1:
                type = 4;
                break;
              case 8:
                type = 6;
                break;
              case 11:
                type = 5;
                break;
              default:
                break;
            }
          }
        } else {
          // An explicit type carries its link in the "dlink" extra rather than in the intent data.
          dlink = intent.getStringExtra("dlink");
        }
      }
      switch (type) {
        case 7: {
          boolean bKeyboard = intent.getBooleanExtra("param_app_existing", false);
          // When "param_app_existing" is set, a force-update dialog is shown directly and
          // currentTask stays null.
          if (bKeyboard) {
            Dialog mDialog = DialogHelper.createForceUpdateDialog(this);
            if (null != mDialog) {
              mDialog.show();
            }
          } else {
            boolean fromKeyboard = intent.getBooleanExtra("from_keyboard", false);
            boolean auto = intent.getBooleanExtra("auto", false);
            currentTask = new AppUpdateDialog(this, fromKeyboard, auto);
          }
        }
          break;

        case 11:
          // Types 11, 12 and 8 each read a resource type that defaults to 1 and pass the download
          // name on to the dialog.
          byte resType = intent.getByteExtra("restype", (byte) 1);
          currentTask = new ExportDataDialog(this, resType, downloadName);
          break;
        case 12:
          byte resType2 = intent.getByteExtra("restype", (byte) 1);
          currentTask = new ConfirmDialog(this, resType2, downloadName);
          break;
        case 3:
          currentTask = new CellUpdateDialog(this);
          break;
        case 13:
          currentTask = new ResetSettingsDialog(this);
          break;
        case 2:
          currentTask = new ProgressResultDialog(this);
          break;
        case 1:
          // Type 1 either starts the background service dialog or runs a resource install. A
          // missing "bi_ver" is passed as -1. dlink is null when the install action chose this
          // type.
          boolean bg = intent.getBooleanExtra("background", false);
          int from = intent.getIntExtra("from", 0);
          if (bg) {
            currentTask = new ServiceStartDialog(this, from);
          } else {
            int biVer = intent.getIntExtra("bi_ver", -1);
            boolean fromapk = intent.getBooleanExtra("from_apk", false);
            currentTask = new ResourceInstallDialog(this, biVer, dlink, fromapk, from);
          }
          break;

        case 4:
          boolean exhibit = intent.getBooleanExtra("exhibit", false);
          boolean ask = intent.getBooleanExtra("ask", true);
          currentTask = new ThemeDownloadDialog(this, dlink, downloadName, exhibit, ask);
          break;

        case 5:
          boolean exhibit2 = intent.getBooleanExtra("exhibit", false);
          boolean ask2 = intent.getBooleanExtra("ask", true);
          currentTask = new ThemeDownloadDialog2(this, dlink, downloadName, exhibit2, ask2);
          break;

        case 6:
          currentTask = new ResourceDownloadDialog(this, dlink, downloadName);
          break;

        case 9:
          currentTask = new SyncCheckDialog(this);
          break;

        case 8:
          byte resType3 = intent.getByteExtra("restype", (byte) 1);
          currentTask = new FileChooserDialog(this, resType3, downloadName);
          break;

        case 15:
          currentTask = new FeedbackDialog(this);
          break;
        case 14:
          currentTask = new UserWordReduceDialog(this);
          break;
        case 10:
          currentTask = new ResourceProgressDialog(this);
          break;
        case 18:
          currentTask = new UpdateConfirmDialog(this);
          break;
        case 19:
          int task_key = intent.getIntExtra("task_key", -1);
          currentTask = new BackgroundTaskDialog(this, task_key);
          break;
        case 17:
          // Type 17 reuses the "dlink" and "task_key" extras under other meanings: an attachments
          // string and a task status that defaults to 102.
          String attachments = intent.getStringExtra("dlink");
          int taskStatus = intent.getIntExtra("task_key", 102);
          currentTask = new EncryptedLogDialog(this, attachments, taskStatus);
          break;
        case 20:
          currentTask = new CikuUpdateDialog2(this);
          break;
        case 23:
          currentTask = new LinkHandlerStarterDialog(this);
          break;
        case 24:
          currentTask = new SavedUpdateDialog(this);
          break;
        // Types 16, 21 and 22 create nothing and do not finish here; only onStop will end the
        // activity.
        case 16:
          break;
        case 21:
          break;
        case 22:
          break;
        // Any unknown type, including a 0 that no link type matched, closes the activity at once.
        default:
          finish();
          break;
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected final void onStart() {
    super.onStart();
    // FULL_WAKE_LOCK keeps the screen and CPU on while the task dialog runs. A new lock is made on
    // every start.
    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "lzk");
    wakeLock.acquire();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The null check and reset keep a second onStop from releasing the same lock twice.
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }

    // The task is cleaned before finishing so it can let go of its resources. The activity is not
    // meant to come back after being hidden.
    if (currentTask != null) {
      currentTask.clean();
    }
    finish();
  }
}
