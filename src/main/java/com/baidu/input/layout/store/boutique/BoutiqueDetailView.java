package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.AppItem;
import com.baidu.TaskRegistry;
import com.baidu.input.layout.store.plugin.ProgressImageView;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

import java.io.File;

/**
 * One boutique app in a popup: icon, name, size, version, two screenshots, the description and
 * the download button. Pictures missing on disk are fetched and shown when they arrive
 * (DetailHandler); a touch outside the content closes the popup.
 */
public class BoutiqueDetailView extends RelativeLayout implements View.OnClickListener, INetListener
{
  AppItem boutique;
  Context mContext;
  ImageView screenshotView;
  boolean screenshotLoaded;
  ProgressImageView thumb1View;
  ProgressImageView thumb2View;
  BoutiqueStatusButton statusButton;
  private TextView nameView;
  private TextView sizeView;
  private TextView versionView;
  private TextView descriptionView;
  private PopupWindow popupWindow;
  private DismissPopListener dismissListener;
  private Handler handler = new DetailHandler(this);

  public BoutiqueDetailView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
  }

  public void setOnDismissPopListener(DismissPopListener listener)
  {
    dismissListener = listener;
  }

  /**
   * Shows item in popupWindow; fromBanner tells the download statistics that the app was
   * opened from the banner.
   */
  public void init(PopupWindow popupWindow, AppItem item, boolean downloadFinished, boolean fromBanner)
  {
    this.popupWindow = popupWindow;
    boutique = item;
    // The content gets its own touch listener; onTouchEvent below treats touches reaching this
    // view as outside the content.
    findViewById(R.id.content_layout).setOnTouchListener(new DetailTouchBlocker(this));
    findViewById(R.id.close_btn).setOnClickListener(this);
    screenshotView = (ImageView) findViewById(R.id.store_icon_imgview);
    nameView = (TextView) findViewById(R.id.name_textview);
    sizeView = (TextView) findViewById(R.id.size_textview);
    versionView = (TextView) findViewById(R.id.version_name_textview);
    descriptionView = (TextView) findViewById(R.id.description_textview);
    thumb1View = (ProgressImageView) findViewById(R.id.thumb1_imageview);
    // Clearing the thumbnails keeps the previous item's pictures from showing while this one's
    // load.
    thumb1View.setImageBitmap(null);
    thumb2View = (ProgressImageView) findViewById(R.id.thumb2_imageview);
    thumb2View.setImageBitmap(null);
    statusButton = (BoutiqueStatusButton) findViewById(R.id.bstatus_button);
    statusButton.setOnClickListener(new BoutiqueClickListener(mContext));
    statusButton.setBoutique(item);
    statusButton.setType(fromBanner);
    // The flag is reset for the new item; refreshView sets it once the picture shows.
    screenshotLoaded = false;
    refreshView(downloadFinished, false);
  }

  /**
   * Shows the item's pictures and texts; with updateImage the pictures are fetched again. While
   * the app downloads, the button follows the running task.
   */
  final void refreshView(boolean downloadFinished, boolean updateImage)
  {
    AppItem item = boutique;
    String dir = AppStrings.paths[103] + item.getPackageName();
    // Each picture's file name is the MD5 of its URL. String.valueOf turns a null URL into "null",
    // so it still gets a name.
    item.setStoreIcon(new String(DeviceInfo.md5Hex(String.valueOf(item.getScreenshot1Url()))));
    item.setThumb1(new String(DeviceInfo.md5Hex(String.valueOf(item.getScreenshot2Url()))));
    item.setThumb2(new String(DeviceInfo.md5Hex(String.valueOf(item.getScreenshot3Url()))));
    // The main picture's path is built from the app's directory and its file name.
    Bitmap icon = loadImage(dir + File.separator + item.getStoreIconPath(), item.getScreenshot1Url(), updateImage);
    if (icon != null)
    {
      screenshotView.setImageBitmap(icon);
      screenshotLoaded = true;
    }
    Bitmap thumb = loadImage(item.getThumb1Path(), item.getScreenshot2Url(), updateImage);
    if (thumb != null)
      thumb1View.setImageBitmap(thumb);
    else
      thumb1View.showProgressBar();
    thumb = loadImage(item.getThumb2Path(), item.getScreenshot3Url(), updateImage);
    if (thumb != null)
      thumb2View.setImageBitmap(thumb);
    else
      thumb2View.showProgressBar();
    nameView.setText(item.getDisplayName());
    // The size in bytes is shown in MB with two decimals: 1572864 shows 1.50. Zero or less shows
    // nothing.
    sizeView.setText(item.getSize() <= 0 ? "" : mContext.getString(R.string.plugin_size)
        + String.format("%.2f", item.getSize() / 1024F / 1024F) + mContext.getString(R.string.plugin_size_unit));
    // A blank version name shows nothing; any other appears in brackets.
    versionView.setText(item.getVersionName() == null || item.getVersionName().trim().length() == 0 ? ""
        : "[" + item.getVersionName() + "]");
    descriptionView.setText(item.getDescription());
    // After a finished download the button stays as init set it.
    if (!downloadFinished)
    {
      // The button is attached to this package's running task, if there is one.
      TaskRegistry.getInstance().dispatchTask(item.getPackageName(), statusButton);
      int progress = TaskRegistry.getInstance().getTaskState(item.getPackageName());
      // -1 means no task, and the button then restores its own state.
      if (progress != -1)
        statusButton.setState(2, progress);
      else
        statusButton.recoveryState();
    }
  }

  /**
   * The picture at path, or null; a missing one is fetched from url, and DetailHandler shows it
   * once saved.
   */
  private Bitmap loadImage(String path, String url, boolean skipLocal)
  {
    File file = new File(path);
    if (!skipLocal && file.exists())
    {
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (bitmap != null)
        return bitmap;
      // A file that fails to decode is deleted, so it is fetched again below.
      file.delete();
    }
    if (url != null && url.length() > 0)
    {
      // The parent directory has to exist before the download writes to path.
      file.getParentFile().mkdirs();
      // This view is the fetch's listener, and toUI hears of the result.
      new DownloadResReq(this, (byte) 0, url, path, false, true).connect();
    }
    // Null also while a fetch is pending; the caller shows progress meanwhile.
    return null;
  }

  @Override
  public void toUI(int netCode, String[] result)
  {
    // A saved picture comes back as "true" and its path.
    if (result != null && result.length > 1 && "true".equals(result[0]) && handler != null)
      handler.obtainMessage(1, result[1]).sendToTarget();
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.close_btn && popupWindow != null)
      popupWindow.dismiss();
  }

  /** A touch that reaches this view lies outside the content and closes the popup. */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only the up closes the popup; the down and the moves are consumed without effect.
    if (event.getAction() == MotionEvent.ACTION_UP && popupWindow != null)
      popupWindow.dismiss();
    return true;
  }

  /** The popup closed: pending pictures are dropped and the list brings its states up to date. */
  public void onDismiss()
  {
    // Pending picture messages are dropped so none arrives after boutique is cleared.
    handler.removeCallbacksAndMessages(null);
    // refreshView reads boutique, so it needs a new init after this.
    boutique = null;
    if (dismissListener != null)
      dismissListener.onDismissPop();
  }
}
