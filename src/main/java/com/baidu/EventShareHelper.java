/*
 * Shares an event through ImeUserExperienceActivity with an image and text. In mode 1 the
 * constructor shares at once with the event's cached image. In mode 2 it shows a cancellable
 * progress dialog, downloads the image, and shares it from toUI; other modes do nothing. The
 * cancelled flag is set by onCancel and cleared by showProgress, so toUI ignores a download that
 * finishes after the user backed out.
 */
package com.baidu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class EventShareHelper
  implements DialogInterface.OnCancelListener, INetListener
{
  private int id;
  private Context context;
  private String smsBody;
  private String webUrl;
  private String imageUrl;
  private String title;
  private DownloadResReq downloadReq = null;
  private ProgressDialog progressDialog;
  private boolean cancelled = false;
  
  public EventShareHelper(Context paramContext, int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.id = paramInt1;
    this.context = paramContext;
    this.smsBody = paramString4;
    this.webUrl = paramString3;
    this.imageUrl = paramString2;
    this.title = paramString1;
    if (paramInt2 == 1)
    {
      shareEvent(null);
      return;
    }
    if (paramInt2 == 2)
    {
      showProgress();
      startDownload(this.imageUrl);
    }
  }
  
  /**
   * A null path means no downloaded image: the cached image for this event id is re-encoded as PNG
   * into event_share.png and attached if it decodes. A non-null path is attached as given.
   */
  private void shareEvent(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("android.intent.action.SEND");
    localIntent.setClass(this.context, ImeUserExperienceActivity.class);
    localIntent.putExtra("key", (byte)9);
    localIntent.putExtra("wx_stay_text", false);
    // Chosen before the cached-image fallback, so a share that uses the cached copy still carries
    // action 5, while a downloaded image gives 6.
    localIntent.putExtra("action", paramString == null ? (byte)5 : (byte)6);
    // Without a downloaded image, share the cached event image instead
    if (paramString == null)
    {
      Bitmap localBitmap = BitmapFactory.decodeFile(ResCache.getPath((byte)2, this.id));
      if (localBitmap != null)
      {
        paramString = ResCache.getPath((byte)0, 0) + File.separator + "event_share.png";
        try
        {
          FileOutputStream localFileOutputStream = new FileOutputStream(paramString);
          localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
          // If the file cannot be created, the intent goes out without an image stream.
          paramString = null;
        }
      }
    }
    if (paramString != null)
    {
      // The type is image/jpeg for both the PNG copy and the downloaded file.
      localIntent.setType("image/jpeg");
      localIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + paramString));
    }
    if (this.smsBody != null)
    {
      localIntent.putExtra("sms_body", this.smsBody);
      localIntent.putExtra("android.intent.extra.TEXT", this.smsBody);
    }
    // Title, link and description are sent only when all three are present, and the description
    // reuses the SMS body.
    if ((this.title != null) && (this.webUrl != null) && (this.smsBody != null))
    {
      localIntent.putExtra("title", this.title);
      localIntent.putExtra("webUrl", this.webUrl);
      localIntent.putExtra("description", this.smsBody);
    }
    this.context.startActivity(localIntent);
  }
  
  private void showProgress()
  {
    // Reset so that a new download after an earlier cancel is not ignored.
    this.cancelled = false;
    if (this.progressDialog == null)
    {
      this.progressDialog = new ProgressDialog(this.context);
      this.progressDialog.setTitle(R.string.app_name);
      this.progressDialog.setMessage(this.context.getString(R.string.loading));
      this.progressDialog.setCancelable(true);
      this.progressDialog.setOnCancelListener(this);
    }
    this.progressDialog.show();
  }
  
  private void hideProgress()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }
  
  private void startDownload(String paramString)
  {
    // The timestamped name gives each download its own file in the cache folder; type 92 is
    // matched in toUI.
    this.downloadReq = new DownloadResReq(this, (byte)92, paramString, ResCache.getPath((byte)0, 0) + File.separator + System.currentTimeMillis() + ".png", false, true);
    this.downloadReq.connect();
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // The flag is set before cancelling the request, so a result already in flight is dropped by
    // toUI.
    this.cancelled = true;
    if (this.downloadReq != null) {
      this.downloadReq.cancelRunnable(true);
    }
  }
  
  @Override
  public void toUI(int paramInt, String[] paramArrayOfString)
  {
    switch (paramInt)
    {
    case 92: 
      if (!this.cancelled)
      {
        hideProgress();
        // Needs at least "true" and a path; otherwise the progress dialog is hidden and nothing is
        // shared.
        if ((paramArrayOfString != null) && (paramArrayOfString.length > 1) && (paramArrayOfString[0].equals("true"))) {
          shareEvent(paramArrayOfString[1]);
        }
      }
      return;
    default: 
      return;
    }
  }
}
