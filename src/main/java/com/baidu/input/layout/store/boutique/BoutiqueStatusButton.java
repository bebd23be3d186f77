/*
 * Shows the download and install status of one AppItem as a drawn button and reacts to download
 * progress callbacks for it. A downloader calls onProcessChanged with a package name, and only
 * events for the bound item's package change anything. Progress moves the button into its progress
 * state. Completion marks the item installed and then either opens the package installer or posts
 * a notification. A failure queues a toast and restores the state from the item's install state.
 * setState clears the cached icon and label, so onDraw reloads the ones for the new state and also
 * shows any queued error once.
 */
package com.baidu.input.layout.store.boutique;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.AppItem;
import com.baidu.DownloadError;
import com.baidu.InstallState;
import com.baidu.ProgressListener;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;

public class BoutiqueStatusButton extends DownloadButton implements ProgressListener
{
  /**
   * Stored and returned only through setType and getType; nothing in this class reads it.
   */
  private boolean type;
  private Context mContext;
  private AppItem boutique;
  /**
   * Error text waiting to be shown; onProcessChanged sets it and the next draw consumes it.
   */
  private String errorMessage;

  public BoutiqueStatusButton(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.mContext = paramContext;
  }

  private void installApk(String paramString)
  {
    // Uses the item's own file path when it has one, otherwise builds one from a base path and the
    // package name, as showInstallNotification also does.
    String str = this.boutique.getFilePath();
    File localFile;
    if (str != null)
      localFile = new File(str);
    else
      localFile = new File(AppStrings.paths[103] + "apks/" + this.boutique.getPackageName() + ".apk");
    Intent localIntent = new Intent();
    localIntent.setAction("android.intent.action.VIEW");
    localIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
    // context that may not be an Activity.
    localIntent.setFlags(268435456);
    localIntent.addFlags(134217728);
    this.mContext.startActivity(localIntent);
  }

  private void showPendingMessage()
  {
    // Shown at most once: the message is cleared after the toast, so later redraws show nothing
    // until a new error arrives.
    if ((this.mContext != null) && (this.errorMessage != null))
    {
      Toast.makeText(this.mContext, this.errorMessage, 0).show();
      this.errorMessage = null;
    }
  }

  private final void showInstallNotification()
  {
    Intent localIntent = new Intent("android.intent.action.VIEW");
    String str = this.boutique.getFilePath();
    File localFile;
    if (str != null)
      localFile = new File(str);
    else
      localFile = new File(AppStrings.paths[103] + "apks/" + this.boutique.getPackageName() + ".apk");
    localIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
    localIntent.addFlags(268435456);
    if (localIntent != null)
    {
      str = this.boutique.getDisplayName() + this.mContext.getString(R.string.download_success_and_install);
      NotificationManager localNotificationManager = (NotificationManager)this.mContext.getSystemService("notification");
      long l = System.currentTimeMillis();
      Notification localNotification = new Notification(R.drawable.noti, str, l);
      // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
      localNotification.flags = 16;
      // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT.
      PendingIntent localPendingIntent = PendingIntent.getActivity(this.mContext, 0, localIntent, 134217728);
      localNotification.setLatestEventInfo(this.mContext, this.mContext.getString(R.string.app_name), str, localPendingIntent);
      // The id comes from the truncated timestamp, so each completed download usually gets its own
      // notification rather than replacing an earlier one.
      localNotificationManager.notify((int)l, localNotification);
    }
  }

  public AppItem getBoutique()
  {
    return this.boutique;
  }

  public boolean getType()
  {
    return this.type;
  }

  /**
   * Returns the shared AppState flag for every package; the argument is not consulted.
   */
  public final boolean isInstallBtnShowing(String paramString)
  {
    return AppState.installBtnShowing;
  }

  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    initDrawingRect();
    showPendingMessage();
    switch (this.state)
    {
    case 0:
      setBackgroundResource(R.drawable.guide_btef);
      // Icon and label are cached across draws; setState nulls them, so a state change loads the
      // matching resources.
      if (this.icon == null)
        this.icon = getResources().getDrawable(R.drawable.theme_mark_download);
      this.icon.setFilterBitmap(true);
      this.icon.setBounds(this.iconRect);
      this.icon.setAlpha(255);
      this.icon.draw(paramCanvas);
      if (this.label == null)
        this.label = getResources().getString(R.string.bt_download);
      this.textPaint.setColor(-1);
      this.textPaint.setAlpha(255);
      // The baseline is the label rectangle's vertical center plus a third of the text size, which
      // roughly centers the glyphs; for example, centerY 40 and size 30 put the baseline at 50.
      paramCanvas.drawText(this.label, this.labelRect.centerX(), 1.0F * this.labelRect.centerY() + 1.0F * this.textPaint.getTextSize() / 3.0F, this.textPaint);
      break;
    case 2:
      // Progress drawing is delegated to DownloadButton and uses the progress value stored by
      // setState.
      drawProgressStatus(paramCanvas);
      setBackgroundResource(R.drawable.guide_btef);
      break;
    case 5:
      setBackgroundResource(R.drawable.guide_btef);
      if (this.icon == null)
        this.icon = getResources().getDrawable(R.drawable.voice_update);
      this.icon.setFilterBitmap(true);
      this.icon.setBounds(this.iconRect);
      this.icon.draw(paramCanvas);
      if (this.label == null)
        this.label = getResources().getString(R.string.bt_install);
      this.textPaint.setColor(-1);
      paramCanvas.drawText(this.label, this.labelRect.centerX(), 1.0F * this.labelRect.centerY() + 1.0F * this.textPaint.getTextSize() / 3.0F, this.textPaint);
      break;
    // Other states draw nothing beyond the current background.
    default:
      break;
    }
  }

  @Override
  public void onProcessChanged(DownloadError paramDownloadError, int paramInt, String paramString, boolean paramBoolean)
  {
    if (paramDownloadError == DownloadError.NO_ERROR)
    {
      // Events for other packages are ignored; paramString must be non-null whenever a boutique is
      // bound.
      if ((this.boutique != null) && (paramString.equals(this.boutique.getPackageName())))
      {
        // 100 means finished: a value of 42 stores progress 42 in state 2, while 100 switches to
        // state 5 and starts installation.
        if (paramInt == 100)
        {
          this.state = 5;
          this.boutique.setInstallState(InstallState.INSTALL);
          // If AppState reports the install button as showing, the installer opens directly;
          // otherwise the user is told through a notification.
          if (!isInstallBtnShowing(paramString))
            showInstallNotification();
          else
            installApk(paramString);
        }
        else
        {
          this.state = 2;
          this.progress = paramInt;
        }
        setState(this.state, this.progress);
      }
    }
    else
    {
      // Only DOWNLOAD_ERROR builds a message, and only when the item has a display name; other
      // errors still lead to a redraw and a state recovery.
      if ((this.boutique != null) && (paramString.equals(this.boutique.getPackageName())) && (this.boutique.getDisplayName() != null))
      {
        switch (paramDownloadError)
        {
        case DOWNLOAD_ERROR:
          this.errorMessage = (this.boutique.getDisplayName() + this.mContext.getString(R.string.plugin_download_error));
          break;
        default:
          break;
        }
        // The redraw lets onDraw show the queued toast.
        postInvalidate();
      }
      if ((this.boutique != null) && (paramString.equals(this.boutique.getPackageName())))
        recoveryState();
    }
  }

  public void recoveryState()
  {
    // Items with no install state are left unchanged; INSTALL maps to state 5 and any other state
    // maps back to 0.
    if ((this.boutique != null) && (this.boutique.getInstallState() != null))
      setState(this.boutique.getInstallState() == InstallState.INSTALL ? 5 : 0);
  }

  public void setBoutique(AppItem paramAppItem)
  {
    this.boutique = paramAppItem;
  }

  public void setState(int paramInt1, int paramInt2)
  {
    this.state = paramInt1;
    // Only state 1 disables the button.
    super.setEnabled(paramInt1 != 1);
    this.icon = null;
    this.label = null;
    this.progress = paramInt2;
    postInvalidate();
  }

  public void setType(boolean paramBoolean)
  {
    this.type = paramBoolean;
  }
}
