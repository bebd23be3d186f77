/*
 * Applies background results to the boutique detail view. Message 0 refreshes the view, message 1
 * carries the path of a downloaded image file, and message 2 carries toast text. Every message is
 * ignored while the view has no boutique item.
 */
package com.baidu.input.layout.store.boutique;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.AppItem;
import com.baidu.input.pub.AppStrings;

import java.io.File;

class DetailHandler extends Handler
{
  final BoutiqueDetailView detailView;

  DetailHandler(BoutiqueDetailView paramBoutiqueDetailView)
  {
    this.detailView = paramBoutiqueDetailView;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    if (this.detailView.boutique == null)
      return;
    switch (paramMessage.what)
    {
    case 0:
      boolean bool = false;
      // An arg1 of 1 is passed as the second refreshView flag; any other value passes false.
      if (paramMessage.arg1 == 1)
        bool = true;
      this.detailView.refreshView(false, bool);
      break;
    case 1:
      // The file is decoded once and shown in whichever slot expects that exact path, but only if
      // that slot has no bitmap yet. A path that matches no slot leaves the views unchanged.
      if ((paramMessage.obj != null) && ((paramMessage.obj instanceof String)))
      {
        String str1 = (String)paramMessage.obj;
        Bitmap localBitmap = BitmapFactory.decodeFile(str1);
        if ((localBitmap != null) && (!this.detailView.thumb1View.isLoadBmp()) && (this.detailView.boutique.getThumb1Path() != null) && (str1.equals(this.detailView.boutique.getThumb1Path())))
          this.detailView.thumb1View.setImageBitmap(localBitmap);
        if ((localBitmap != null) && (!this.detailView.thumb2View.isLoadBmp()) && (this.detailView.boutique.getThumb2Path() != null) && (str1.equals(this.detailView.boutique.getThumb2Path())))
          this.detailView.thumb2View.setImageBitmap(localBitmap);
        // The expected screenshot path is the download directory, the package name, a separator
        // and the store icon path; it is used only while screenshotLoaded is false.
        String str2 = AppStrings.paths[103] + this.detailView.boutique.getPackageName() + File.separator + this.detailView.boutique.getStoreIconPath();
        if ((localBitmap != null) && (!this.detailView.screenshotLoaded) && (str2 != null) && (str2.equals(str1)))
          this.detailView.screenshotView.setImageBitmap(localBitmap);
        // Called for every string message, whether or not the decoded image was used.
        AppItem.createNoMediaDir();
      }
      break;
    case 2:
      if ((this.detailView.mContext != null) && (paramMessage.obj != null) && ((paramMessage.obj instanceof String)))
        Toast.makeText(this.detailView.mContext, (String)paramMessage.obj, 0).show();
      break;
    default:
      break;
    }
  }
}
