/*
 * Makes sure an emoji DIY template is unpacked on the SD card, then opens the emoji DIY plugin
 * with it. The constructor checks for the unpacked folder and, when it is absent, downloads the
 * template archive. toUI unpacks the archive and posts a result code to DownloadResultHandler,
 * which calls openEmojiDiy or showDownloadError. The loading and error dialogs are shared through
 * AppState.alertDialog so the handler and listeners can dismiss them. The context must be an
 * Activity, since several paths finish it.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;

public class EmojiDiyLauncher
implements INetListener
{
  /**
   * Stays null unless ensureTemplate starts a download.
   */
  private DownloadResReq downloadReq = null;
  private String templateUrl;
  private String templateId;
  private String smsContent;
  /**
   * Built without a looper argument, so it binds to the looper of the thread that creates the
   * launcher; toUI sends its outcome here instead of touching dialogs itself.
   */
  final Handler handler = new DownloadResultHandler(this);
  Context context;
  private PluginOpener opener;
  
  public EmojiDiyLauncher(Context paramContext, String paramString1, String paramString2, String paramString3, PluginOpener paramPluginOpener)
  {
    this.context = paramContext;
    this.templateId = paramString1;
    this.templateUrl = paramString2;
    this.smsContent = paramString3;
    this.opener = paramPluginOpener;
    // The archive is saved in the template folder as templateId plus ".bdf"; request type 80 is
    // matched again in toUI.
    ensureTemplate(AppStrings.paths[8] + AppStrings.paths[72] + paramString1 + ".bdf", (byte)80);
  }
  
  /**
   * Checks in order: SD card present, template folder created if missing, id staying inside the
   * folder, template already unpacked, SD card again, network. The download starts and the loading
   * dialog shows only when all of these pass.
   */
  private void ensureTemplate(String paramString, byte paramByte)
  {
    if (!AppState.hasSDcard)
    {
      Toast.makeText(this.context, R.string.sdcard_removed, 1).show();
      ((Activity)this.context).finish();
      return;
    }
    boolean bool = new File(AppStrings.paths[8] + AppStrings.paths[72]).exists();
    if (!bool) {
      new File(AppStrings.paths[8] + AppStrings.paths[72]).mkdirs();
    }
    String str = AppStrings.paths[8] + AppStrings.paths[72];
    // Both the unpack folder and the archive name must resolve inside the template folder; an id
    // such as "../x" resolves elsewhere, so the error dialog shows and nothing is downloaded.
    if ((!isInsideFolder(str, this.templateId)) || (!isInsideFolder(str, this.templateId + ".bdf")))
    {
      showDownloadError();
      return;
    }
    // The template has already been unpacked
    if (new File(AppStrings.paths[8] + AppStrings.paths[72] + this.templateId).exists())
    {
      openEmojiDiy();
      return;
    }
    if (!AppState.hasSDcard)
    {
      Toast.makeText(this.context, R.string.sdcard_removed, 0).show();
      return;
    }
    // The branch goes by AppState.netStat rather than by this call's return value; zero or below
    // counts as offline.
    DeviceInfo.isOnline(this.context);
    if (AppState.netStat <= 0)
    {
      Toast.makeText(this.context, R.string.network_err, 0).show();
      return;
    }
    AbsLinkHandler.setContext(this.context);
    switch (paramByte)
    {
    case 80: 
      this.downloadReq = new DownloadResReq(this, (byte)80, this.templateUrl, paramString, false, true);
      break;
    default: 
      break;
    }
    if (this.downloadReq != null) {
      this.downloadReq.connect();
    }
    // Stored in AppState.alertDialog so DownloadResultHandler can dismiss it once the result
    // arrives.
    showLoadingDialog();
  }
  
  /**
   * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The added
   * separator stops a sibling such as "templatesX" matching a folder "templates". A path that
   * cannot be resolved counts as outside.
   */
  private static boolean isInsideFolder(String paramString1, String paramString2)
  {
    try
    {
      String str1 = new File(paramString1).getCanonicalPath();
      String str2 = new File(paramString1 + paramString2).getCanonicalPath();
      return str2.startsWith(str1 + File.separator);
    }
    catch (IOException localIOException)
    {
      return false;
    }
  }
  
  private void showLoadingDialog()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
    localBuilder.setMessage(R.string.plugin_store_loading);
    AppState.alertDialog = localBuilder.create();
    AppState.alertDialog.show();
  }
  
  /**
   * The dialog cannot be cancelled, so it closes through its button; both that button's listener
   * and the dismiss listener finish the activity.
   */
  final void showDownloadError()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
    localBuilder.setMessage(R.string.plugin_download_error);
    localBuilder.setPositiveButton(R.string.bt_confirm, new ErrorConfirmListener(this));
    AppState.alertDialog = localBuilder.create();
    AppState.alertDialog.setCancelable(false);
    AppState.alertDialog.setOnDismissListener(new ErrorDismissListener(this));
    AppState.alertDialog.show();
  }
  
  public void openEmojiDiy()
  {
    PluginManager localPluginManager = PluginManager.getInstance();
    // When the plugin is installed, it is launched with the template and message extras and the
    // hosting activity closes. Otherwise the opener takes over, and
    // PluginDetailCallback.openPlugin calls this method again.
    if ((localPluginManager != null) && (localPluginManager.hasPlugin("com.baidu.input.plugin.kit.emojidiy")))
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("template_url", this.templateUrl);
      localIntent.putExtra("template_id", this.templateId);
      localIntent.putExtra("sms_content", this.smsContent);
      localIntent.putExtra("from_type", "from_webview");
      localIntent.setClassName("com.baidu.input.plugin.kit.emojidiy", "");
      localPluginManager.launchWithIntent(localIntent);
      ((Activity)this.context).finish();
      return;
    }
    this.opener.openPlugin(this, "com.baidu.input.plugin.kit.emojidiy");
  }
  
  /**
   * For type 80 the strings are expected as "true" followed by the downloaded path. Any other
   * shape, a missing file or a failed unzip posts result code 1; a successful unzip posts 0.
   */
  @Override
  public void toUI(int paramInt, String[] paramArrayOfString)
  {
    switch (paramInt)
    {
    case 80: 
      if ((paramArrayOfString != null) && (paramArrayOfString.length == 2) && (paramArrayOfString[0].equals("true")))
      {
        String str1 = paramArrayOfString[1];
        if (new File(str1).exists())
        {
          String str2 = AppStrings.paths[8] + AppStrings.paths[72] + this.templateId;
          // Unzips into the templateId folder, the same folder ensureTemplate checks to skip the
          // download next time.
          if (ZipLoader.unzipPackage(str1, str2))
          {
            Message localMessage1 = new Message();
            Bundle localBundle1 = new Bundle();
            localBundle1.putInt("result_code", 0);
            localMessage1.setData(localBundle1);
            this.handler.sendMessage(localMessage1);
            // The archive is deleted once unpacked, since the folder alone is needed from now on.
            SysFileManager.delete(str1);
            return;
          }
          Message localMessage2 = new Message();
          Bundle localBundle2 = new Bundle();
          localBundle2.putInt("result_code", 1);
          localMessage2.setData(localBundle2);
          this.handler.sendMessage(localMessage2);
          // A failed unzip removes the partly unpacked folder; if it stayed, ensureTemplate would
          // find it and open an incomplete template.
          SysFileManager.deleteDir(str2);
          return;
        }
        Message localMessage3 = new Message();
        Bundle localBundle3 = new Bundle();
        localBundle3.putInt("result_code", 1);
        localMessage3.setData(localBundle3);
        this.handler.sendMessage(localMessage3);
        return;
      }
      Message localMessage4 = new Message();
      Bundle localBundle4 = new Bundle();
      localBundle4.putInt("result_code", 1);
      localMessage4.setData(localBundle4);
      this.handler.sendMessage(localMessage4);
      return;
    default: 
      return;
    }
  }
}
