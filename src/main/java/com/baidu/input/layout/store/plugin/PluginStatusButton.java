/*
 * Draws a plugin's download button and keeps its look in step with download and install events for
 * one PluginItem. The inherited state field picks what onDraw paints: 0 download, 2 progress, 3
 * update, 4 open and 5 install, while 1 only disables the button. onProcessChanged receives
 * progress and error events, moves the state through setState, and stores error text that the next
 * onDraw shows as a toast. recoveryState rebuilds the state from the item's install status and the
 * newest local copy of the plugin. setPluginDownload must be called before drawing or events
 * arrive, and setHandler plus a PluginInstallController click listener enable the association
 * check and install messages.
 */
package com.baidu.input.layout.store.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.PluginDownloadResult;
import com.baidu.PluginDownloadListener;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.plugin.InstallState;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;
import com.baidu.plugin.PluginInfo;

/** 插件下载状态按钮 */
public class PluginStatusButton extends DownloadButton implements PluginDownloadListener
{
    /**
     * The plugin this button represents; most methods use it without a null check, so it must be
     * set through setPluginDownload before drawing or download callbacks.
     */
    private PluginItem pluginDownload;

    /**
     * Captured by setOnClickListener only when the listener is a PluginInstallController; used for
     * the association check and the install dialog.
     */
    private PluginInstallController pluginClickListener;

    /**
     * Receives message 3 carrying a package name from sendBeforeInstallEvent; while null, no
     * messages are sent and onDownloadPrepare skips the association check.
     */
    private Handler handler;

    /** 插件安装完成之后的事件响应 */
    private PluginInstallListener pluginInstallFinishListener;

    private Context mContext;
    /**
     * Error texts are stored here by onProcessChanged and shown, then cleared, by
     * showPendingToasts during the next draw, so each appears once.
     */
    private String installErrorMessage;

    private String downloadErrorMessage;

    private String notSupportedMessage;

    public PluginStatusButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Dims the label to alpha 153 of 255 when the plugin is marked updatable, otherwise makes it
     * opaque; the paint is shared, so the opaque branch also undoes any earlier dimming.
     */
    private void setPaintAlpha(Paint textpaint2)
    {
        if (pluginDownload.isUpdatable())
        {
            textpaint2.setAlpha(153);
        }
        else
        {
            textpaint2.setAlpha(255);
        }
    }

    /**
     * Same dimming for the icon, at alpha 127; a null drawable is skipped.
     */
    private void setDrawableAlpha(Drawable tempIcon)
    {
        if (tempIcon != null)
        {
            if (pluginDownload.isUpdatable())
            {
                tempIcon.setAlpha(127);
            }
            else
            {
                tempIcon.setAlpha(255);
            }
        }
    }

    /**
     * Called from onDraw, which runs on the UI thread, so callbacks only need to store text and
     * invalidate; each message is nulled after showing so it is not repeated on the next draw.
     */
    private void showPendingToasts()
    {
        if (mContext != null && installErrorMessage != null)
        {
            Toast.makeText(mContext, installErrorMessage, Toast.LENGTH_SHORT).show();
            installErrorMessage = null;
        }
        if (mContext != null && downloadErrorMessage != null)
        {
            Toast.makeText(mContext, downloadErrorMessage, Toast.LENGTH_SHORT).show();
            downloadErrorMessage = null;
        }
        if (mContext != null && notSupportedMessage != null)
        {
            Toast.makeText(mContext, notSupportedMessage, Toast.LENGTH_SHORT).show();
            notSupportedMessage = null;
        }
    }

    /**
     * Posts an auto-cancelling notification whose tap launches the install intent built by the
     * plugin manager; nothing is posted without a manager or an intent. The current time in
     * milliseconds, cast to int, is the notification id, so successive installs get separate
     * notifications.
     */
    private final void showInstallSuccessNotification()
    {
        Intent intent = null;
        if (PluginManager.getInstance() != null)
        {
            intent = PluginManager.getInstance().createInstallIntent(pluginDownload.getPackageName());
        }
        if (intent != null)
        {
            String title = pluginDownload.getDisplayName() + mContext.getString(R.string.download_success_and_install);
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            Notification n = new Notification(R.drawable.noti, title, when);
            n.flags = Notification.FLAG_AUTO_CANCEL;
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), title, pi);
            nm.notify((int) when, n);
        }
    }

    /**
     * 插件开始安装
     */
    public void beforePluginInstall(String pluginName)
    {
        if (pluginInstallFinishListener != null)
        {
            pluginInstallFinishListener.beforePluginInstall(pluginName);
        }
    }

    public com.baidu.input.plugin.PluginItem getPluginDownload()
    {
        return pluginDownload;
    }

    public PluginInstallListener getPluginInstallFinishListener()
    {
        return pluginInstallFinishListener;
    }

    /**
     * Decides whether the install starts immediately instead of through a notification: always
     * true when AppState.loginRequired is set, otherwise true only when the detail view currently
     * shows this package.
     */
    public final boolean isInstallBtnShowing(String packageName)
    {
        if (AppState.loginRequired)
        {
            return true;
        }
        else
        {
            return PluginDetailView.currentPackage != null ? PluginDetailView.currentPackage.equals(packageName) : false;
        }
    }

    /**
     * True once onDownloadPrepare or recoveryState has filled in a nonzero version code and a
     * display name.
     */
    public boolean isPluginInfoReal()
    {
        return pluginDownload != null && pluginDownload.getVersionCode() != 0 && pluginDownload.getDisplayName() != null;
    }

    /**
     * Records the version and name sent for the download, then lets the install controller decide
     * through tryAssociatePlugin whether to go on; without both a controller and a handler the
     * download proceeds (true).
     */
    @Override
    public boolean onDownloadPrepare(String url, String displayName, int versionCode)
    {
        pluginDownload.setVersionCode(versionCode);
        pluginDownload.setDisplayName(displayName);
        if (pluginClickListener != null && handler != null)
        {
            return pluginClickListener.tryAssociatePlugin(this, pluginDownload, handler);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        initDrawingRect();
        /* error message */
        showPendingToasts();

        /* 主体 */
        switch (state)
        {
            // Download state: default background, download icon and white label; icon and label
            // are loaded only after setState has cleared them.
            case 0:
                /* 按钮 */
                setBackgroundResource(R.drawable.guide_btef);

                /* icon */
                if (icon == null)
                {
                    icon = getResources().getDrawable(R.drawable.theme_mark_download);
                }
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                setDrawableAlpha(icon);
                icon.draw(canvas);

                /* label */
                if (label == null)
                {
                    label = getResources().getString(R.string.bt_download);
                }
                textPaint.setColor(-1);
                setPaintAlpha(textPaint);
                // The baseline is moved down by a third of the text size so the text appears
                // vertically centred in labelRect.
                canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + textPaint.getTextSize() * 1.0F / 3.0F, textPaint);
                break;
            // Progress state: the inherited drawer paints this.progress.
            case 2:
                drawProgressStatus(canvas);
                setBackgroundResource(R.drawable.guide_btef);
                break;
            // States 3 (update), 4 (open) and 5 (install) share one layout; 4 gets its own
            // background, icon and darker label colour, while 3 and 5 share the update icon and
            // differ only in label text.
            case 3:
            case 4:
            case 5:
                /* 按钮 */
                if (state == 4)
                {
                    setBackgroundResource(R.drawable.share_btn_bg_selector);
                }
                else
                {
                    setBackgroundResource(R.drawable.guide_btef);
                }

                /* icon */
                if (icon == null)
                {
                    icon = getResources().getDrawable(state == 4 ? R.drawable.theme_mark_downloaded : R.drawable.voice_update);
                }
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                setDrawableAlpha(icon);
                icon.draw(canvas);

                /* label */
                if (label == null)
                {
                    // State 5 keeps the install label because only states 4 and 3 override it.
                    int resId = R.string.bt_install;
                    if (state == 4)
                    {
                        resId = R.string.bt_open;
                    }
                    else if (state == 3)
                    {
                        resId = R.string.bt_update;
                    }

                    label = getResources().getString(resId);
                }
                // -1 is opaque white as an ARGB int; state 4 uses a fixed darker colour.
                textPaint.setColor(state == 4 ? -12369085 : -1);
                setPaintAlpha(textPaint);
                canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + textPaint.getTextSize() * 1.0F / 3.0F, textPaint);
                break;
        }
    }

    /**
     * Acts only on events for this button's package. Without an error, progress 100 with
     * isDownloadComplete false means the install finished (state 4, item marked installed,
     * listener told), while isDownloadComplete true means the file is ready (state 5) and a
     * notification or an immediate install follows; any lower value shows progress (state 2).
     */
    @Override
    public void onProcessChanged(PluginDownloadResult downloadInfo, int progress, String packageName, int fileSize, boolean isDownloadComplete)
    {
        /* progress changed */
        if (downloadInfo == PluginDownloadResult.NO_ERROR)
        {
            if (pluginDownload == null || !packageName.equals(pluginDownload.getPackageName()))
            {
                return;
            }
            if (progress == 100)
            {
                if (!isDownloadComplete)
                {
                    state = 4;
                    pluginDownload.setInstallState(InstallState.INSTALLED);
                    if (pluginInstallFinishListener != null)
                    {
                        pluginInstallFinishListener.onPluginInstallFinish(packageName);
                    }
                }
                else
                {
                    // If the install button is not on screen the user gets a notification;
                    // otherwise the before-install message is sent first and the package is then
                    // opened for install.
                    state = 5;
                    if (!isInstallBtnShowing(packageName))
                    {
                        showInstallSuccessNotification();
                    }
                    else
                    {
                        sendBeforeInstallEvent(packageName);
                        if (PluginManager.getInstance() != null)
                        {
                            PluginManager.getInstance().openPluginApk(packageName);
                        }
                    }
                }
            }
            else
            {
                state = 2;
                // At 100 this.progress is left unchanged, so setState below repaints with the last
                // reported progress.
                this.progress = progress;
            }
            setState(state, this.progress);
        }
        else
        {
            // Error texts are prefixed with the display name, so they are built only when one is
            // known; postInvalidate triggers the draw that shows the toast and may be called from
            // outside the UI thread.
            if (pluginDownload != null && packageName.equals(pluginDownload.getPackageName()) && pluginDownload.getDisplayName() != null)
            {
                switch (downloadInfo)
                {
                    case INSTALL_ERROR:
                        installErrorMessage = pluginDownload.getDisplayName() + mContext.getString(R.string.plugin_install_error);
                        break;
                    case DOWNLOAD_ERROR:
                        downloadErrorMessage = pluginDownload.getDisplayName() + mContext.getString(R.string.plugin_download_error);
                        break;
                    case NOT_SUPPORT_ERROR:
                        // For an unsupported plugin the item's update URL text becomes the
                        // message, falling back to the minimum-version string when that is null.
                        String message = pluginDownload.getUpdateUrl();
                        if (message == null)
                        {
                            message = mContext.getString(R.string.plugin_minversion_error);
                        }
                        notSupportedMessage = pluginDownload.getDisplayName() + message;
                        break;
                }
                postInvalidate();
            }

            // After any error for this package the button returns to the state implied by its
            // install status.
            if (pluginDownload != null && packageName.equals(pluginDownload.getPackageName()))
            {
                recoveryState();
            }
        }
    }

    /**
     * Maps install status to a button state, with the newest local copy able to override it to
     * install (5). Example: INSTALLED, enabled, version 3, newest local version 5 first gives 4,
     * then 5 because 3 < 5; a disabled installed plugin gives 1. For INSTALLED_UPDATE and other
     * states an equal version also counts, so version 5 against local 5 gives 5. Without an
     * install status nothing changes.
     */
    public void recoveryState()
    {
        int status = 0;
        if (pluginDownload != null && pluginDownload.getInstallState() != null)
        {
            PluginInfo pluginInfo = PluginManager.getInstance() != null ? PluginManager.getInstance().findLatestPlugin(pluginDownload.getPackageName()) : null;
            switch (pluginDownload.getInstallState())
            {
                case INSTALLED:
                    status = pluginDownload.isEnabled() ? 4 : 1;
                    if (pluginInfo != null && pluginDownload.getVersionCode() < pluginInfo.versionCode)
                    {
                        status = 5;
                    }
                    break;
                case INSTALLED_UPDATE:
                    status = 3;
                    if (pluginInfo != null && pluginDownload.getVersionCode() <= pluginInfo.versionCode)
                    {
                        status = 5;
                    }
                    break;
                default:
                    status = 0;
                    if (pluginInfo != null && pluginDownload.getVersionCode() <= pluginInfo.versionCode)
                    {
                        status = 5;
                    }
                    break;
            }
            // When state 5 was reached without a known version, the name and version are read from
            // the APK archive at the local plugin's path; status 5 implies pluginInfo is non-null
            // here. A failure leaves the item unchanged.
            if (status == 5 && pluginDownload.getVersionCode() <= 0)
            {
                try
                {
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(pluginInfo.apkPath,
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
                    if (packageInfo != null && packageInfo.applicationInfo != null)
                    {
                        CharSequence appName = pm.getApplicationLabel(packageInfo.applicationInfo);
                        if (appName != null)
                        {
                            pluginDownload.setDisplayName(appName.toString());
                            pluginDownload.setVersionCode(packageInfo.versionCode);
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
            setState(status);
        }
    }

    /**
     * Sends message 3 with the package name as obj to the handler set through setHandler.
     */
    public void sendBeforeInstallEvent(String packageName)
    {
        if (handler != null)
        {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = packageName;
            handler.sendMessage(msg);
        }
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Other listeners are still registered with the view but leave any earlier controller in
     * place.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l)
    {
        super.setOnClickListener(l);
        if (l != null && l instanceof PluginInstallController)
        {
            pluginClickListener = (PluginInstallController) l;
        }
    }

    public void setPluginDownload(com.baidu.input.plugin.PluginItem pluginDownload)
    {
        this.pluginDownload = pluginDownload;
    }

    public void setPluginInstallFinishListener(PluginInstallListener pluginInstallFinishListener)
    {
        this.pluginInstallFinishListener = pluginInstallFinishListener;
    }

    /**
     * Clearing icon and label makes onDraw reload them for the new state; state 1 is the only one
     * that disables clicks.
     */
    public void setState(int state, int progress)
    {
        this.state = state;
        super.setEnabled(state != 1);
        icon = null;
        label = null;

        this.progress = progress;
        postInvalidate();
    }

    /**
     * Delegates to the controller; does nothing if none was set.
     */
    public void showAssoicatePluginDialog()
    {
        if (pluginClickListener != null)
        {
            pluginClickListener.showInstallDialog(this, pluginDownload);
        }
    }
}
