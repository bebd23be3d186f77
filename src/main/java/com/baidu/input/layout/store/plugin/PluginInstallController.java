/*
 * Acts on clicks of PluginStatusButtons by button state: start or retry a download, cancel it,
 * open an installed plugin, or hand the APK to the installer. For the lifenote package, when a
 * copy of equal or newer version is already installed, a confirmation dialog offers to install
 * from it instead. tryAssociatePlugin stores the button, installed info and item in three
 * package-visible fields. The dialog's positive button reads them, and PluginDismissResetListener
 * clears them on dismissal.
 */
package com.baidu.input.layout.store.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.PluginDownloadTask;
import com.baidu.PluginDownloadManager;
import com.baidu.LaunchCallback;
import com.baidu.input.plugin.InstallState;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;
import com.baidu.plugin.PluginInfo;

public class PluginInstallController implements View.OnClickListener, DialogInterface.OnClickListener {

    PluginItem pendingPlugin;
    PluginInfo pluginInfo;
    PluginStatusButton button;

    private PluginOpenListener openListener;
    private Context mContext;
    private IBinder windowToken;
    /**
     * Records where the open or download was started from. Both constructors set it, falling back
     * to START_FROM_SOFTVIEW for null, so it is never null.
     */
    private LaunchCallback startSource;

    public PluginInstallController(Context mContext, PluginOpenListener openListener,
            LaunchCallback from, IBinder windowToken) {
        this.mContext = mContext;
        this.openListener = openListener;
        this.windowToken = windowToken;
        setStartSource(from);
    }

    public PluginInstallController(Context mContext, LaunchCallback from) {
        this.mContext = mContext;
        setStartSource(from);
    }

    private void setStartSource(LaunchCallback from)
    {
        this.startSource = from;
        if(startSource == null)
            startSource = LaunchCallback.START_FROM_SOFTVIEW;
    }

    private void showMinVersionError(String updateUrl) {
        String message;
        // A blank update URL falls back to the generic message; otherwise the URL string itself is
        // shown as the toast text.
        if (updateUrl == null || updateUrl.trim().equals("")) {
            message = mContext.getString(R.string.plugin_minversion_error);
        } else {
            message = updateUrl;
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always looks up the lifenote package, whatever item is passed; the item only supplies the
     * minimum version. For example, an installed versionCode of 12 against an item at 10 returns
     * the info, while 9 returns null.
     */
    public final PluginInfo findInstalledPlugin(PluginItem plugin) {
        PluginInfo installed = null;
        if (PluginManager.getInstance() != null) {
            installed = PluginManager.getInstance().getInstalledPluginInfo(PluginManager.lifenotePackage);
            if (installed != null && installed.versionCode >= plugin.getVersionCode()) {
                return installed;
            }
        }
        return null;
    }

    public final void showInstallDialog(PluginStatusButton btn, PluginItem plugin) {
        // Only tryAssociatePlugin sets pluginInfo, so without a prior association no dialog is
        // shown.
        if (pluginInfo == null || btn == null || plugin == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        builder.setMessage(plugin.getDisplayName()
                + mContext.getString(R.string.installed_to_ime));
        builder.setNegativeButton(R.string.bt_cancel, this);
        builder.setPositiveButton(R.string.bt_confirm, this);
        // The dialog is kept in AppState.alertDialog. Dismissing it by any means runs
        // PluginDismissResetListener.
        AppState.alertDialog = builder.create();
        AppState.alertDialog.setOnDismissListener(new PluginDismissResetListener(this));
        Window window = AppState.alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Outside an Activity, a dialog needs a window token to be shown. The controller's token
        // is used if given, else the keyboard view's, and the window is typed as a dialog attached
        // to that window.
        if (params != null && params.token == null) {
            if (windowToken != null) {
                params.token = windowToken;
            } else {
                params.token = AppState.imeService.keyboardView.getWindowToken();
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        AppState.alertDialog.show();
    }

    protected void openPlugin(PluginItem plugin, View btn) {
        if (openListener != null) {
            openListener.onClickOpen();
        }
        // The open listener is told first, even when the plugin is not selectable and only an
        // error toast follows.
        if (plugin.isSelectable()) {
            com.baidu.PluginManager.getInstance().openPlugin(plugin.getPackageName(), startSource);
        } else {
            showMinVersionError(plugin.getUpdateUrl());
        }
    }

    public boolean tryAssociatePlugin(PluginStatusButton btn, PluginItem plugin, Handler handler) {
        // Returns false after storing the association, meaning the caller should confirm with the
        // dialog instead of going on; true means carry on as usual. With a handler, message 4 asks
        // the detail view to show its associate dialog.
        if (PluginManager.lifenotePackage.equals(plugin.getPackageName())) {
            PluginInfo installed = findInstalledPlugin(plugin);
            if (installed != null) {
                button = btn;
                pluginInfo = installed;
                pendingPlugin = plugin;
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                return false;
            }
        }
        return true;
    }

    protected void onCancelDownload(PluginItem plugin, View btn) {
        if (btn instanceof PluginStatusButton) {
            PluginStatusButton button = (PluginStatusButton) btn;
            Toast.makeText(mContext, R.string.plugin_download_cancle, Toast.LENGTH_SHORT)
            .show();
            // The task is removed by package name before the button goes back to its resting
            // state.
            PluginDownloadManager.getInstance().removeTask(plugin.getPackageName());
            button.recoveryState();
        }
    }

    protected void onStartDownload(PluginItem plugin, View btn) {
        startDownload(plugin, btn);
    }

    protected void startDownload(PluginItem plugin, View btn) {
        if(!(btn instanceof PluginStatusButton))
            return;
        // From the floating desk, a download of the lifenote package is counted in prefs before
        // any other check.
        if (startSource == LaunchCallback.START_FROM_FLOATDESK &&
                plugin.getPackageName().equals(PluginManager.lifenotePackage) && AppState.prefs != null) {
            AppState.prefs.addCount((short) 452);
        }
        PluginStatusButton button = (PluginStatusButton) btn;
        // initStorageDirs runs before hasSDcard is read. With no SD card, or with netStat at 0 or
        // below after isOnline, nothing starts and only a toast is shown.
        DeviceInfo.initStorageDirs(mContext);
        if (!AppState.hasSDcard) {
            Toast.makeText(mContext, R.string.mm_nosd, Toast.LENGTH_SHORT)
            .show();
            return;
        }
        DeviceInfo.isOnline(mContext);
        if (AppState.netStat <= 0) {
            Toast.makeText(mContext, R.string.network_nonetwork, Toast.LENGTH_SHORT)
            .show();
            return;
        }
        if (plugin.isSelectable()) {
            // isPluginInfoReal is checked first, so tryAssociatePlugin, which changes the shared
            // fields, runs only for such buttons.
            if (button.isPluginInfoReal() && !tryAssociatePlugin(button, plugin, null)) {
                showInstallDialog(button, plugin);
            } else {
                // Only when attachListener returns false is a new task built, registered under the
                // package name and started. State 2 then marks the button as downloading, which a
                // later click maps to cancel.
                if (!PluginDownloadManager.getInstance().attachListener(
                        plugin.getPackageName(), button)) {
                    PluginDownloadTask task = new PluginDownloadTask(plugin.getPackageName(),
                            plugin.getIconUrl(), plugin.getSize(), plugin.getSummary(), plugin.getRank(),
                            button, plugin.getDownloadUrl(), plugin.isRanked(), plugin.getVersionCode(),
                            plugin.getDisplayName());
                    PluginDownloadManager.getInstance().putTask(plugin.getPackageName(), task);
                    task.start();
                    button.setProgress(0);
                    button.setState(2);
                    if (plugin.getPackageName() != null
                            && plugin.getPackageName().equals("com.baidu.input.plugin.kit.offlinevoicerec")) {
                        Toast.makeText(mContext, R.string.plugin_offlinevoice_hint,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            showMinVersionError(plugin.getUpdateUrl());
        }
    }

    protected void onInstallClick(PluginItem plugin, View btn) {
        if (btn instanceof PluginStatusButton) {
            PluginStatusButton button = (PluginStatusButton) btn;
            if (button.isPluginInfoReal()
                    && !tryAssociatePlugin(button, plugin, null)) {
                showInstallDialog(button, plugin);
            } else {
                // The button is told before the install starts, and then the APK for the package
                // is opened.
                if(btn != null && btn instanceof PluginStatusButton) {
                    ((PluginStatusButton)btn).beforePluginInstall(plugin.getPackageName());
                }
                if (PluginManager.getInstance() != null) {
                    PluginManager.getInstance().openPluginApk(plugin.getPackageName());
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a successful installLifenotePlugin moves the button to state 4, marks the item
        // installed and notifies the listener. A failure leaves everything as it was.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (button != null && pluginInfo != null) {
                if (PluginManager.getInstance() != null
                        && PluginManager.getInstance().installLifenotePlugin(pluginInfo)) {
                    button.setState(4);
                    pendingPlugin.setInstallState(InstallState.INSTALLED);
                    PluginInstallListener listener = button.getPluginInstallFinishListener();
                    if(listener != null) {
                        listener.onPluginInstallFinish(pluginInfo.packageName);
                    }
                }
            }
        }
        // Dismissing, after either button, triggers the dismiss listener that clears button,
        // pluginInfo and pendingPlugin.
        dialog.dismiss();
    }

    @Override
    public void onClick(final View v) {
        if(v instanceof PluginStatusButton) {
            PluginStatusButton clickBtn = (PluginStatusButton)v;
            PluginItem plugin = clickBtn.getPluginDownload();
            if(plugin == null) {
                return;
            }

            // States map to actions: 0 starts a download, 2 cancels, 3 starts again, 4 opens and 5
            // installs. State 1 and any other value do nothing.
            switch (clickBtn.getState()) {
            case 0:
                onStartDownload(plugin, clickBtn);
                break;
            case 2:
                onCancelDownload(plugin, clickBtn);
                break;
            case 3:
                startDownload(plugin, clickBtn);
                break;
            case 4:
                openPlugin(plugin, clickBtn);
                break;
            case 5:
                onInstallClick(plugin, clickBtn);
                break;
            }
        }
    }
}
