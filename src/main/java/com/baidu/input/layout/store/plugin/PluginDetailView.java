/*
 * Shows a plugin's store detail popup with its name, size, version, description, icon, two preview
 * images and a status button that drives download and install. init finds the child views, picks
 * an install controller, checks connectivity and renders the locally known data through
 * updateViews; when online it also requests fresh details. Replies from the network requests this
 * view starts come back through toUI, which merges detail JSON into the PluginItem and posts
 * messages to the handler. Images are read from local files first and otherwise downloaded to the
 * same path. The static currentPackage holds the package of the open popup, and onDismiss detaches
 * download listeners and drops queued messages.
 */
package com.baidu.input.layout.store.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.PluginDownloadManager;
import com.baidu.LaunchCallback;
import com.baidu.PluginManager;
import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.SimpleDownloadReq;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件详情view.
 */
public class PluginDetailView extends RelativeLayout implements View.OnClickListener, PluginOpenListener, INetListener
{
	/**
	 * Set by init and set to null by onDismiss; toUI and triggerAutoDownload do nothing while it
	 * is null, so replies arriving after dismissal are ignored.
	 */
	protected PluginItem plugin;
	private View closeButton;
	private TextView nameView;
	private TextView sizeView;
	private TextView versionView;
	private TextView descriptionView;
	PluginStatusButton statusButton;
	ImageView iconView;
	ProgressImageView thumb1View;
	ProgressImageView thumb2View;
	boolean iconLoaded;// 用于标识icon是否已经加载成功。
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	Context mContext;
	private PluginInstallController clickHandler;
	/**
	 * Makes adjustScrollHeight run only on the first draw after each init.
	 */
	private boolean sizeAdjusted = false;
	/**
	 * Taken from AppState.netStat during init; when true, images that fail to load are hidden and
	 * no downloads or detail requests are started.
	 */
	private boolean offline = false;
	private boolean autoDownload = false;
	/**
	 * Either a PopupWindow or an EditorPopup; for any other type dismissPopupWindow cannot close
	 * it but still clears currentPackage.
	 */
	private Object popupHost;
	private PopDismissListener dismissListener;
	/**
	 * Shared by all instances: the package of the most recently initialised view, or null after a
	 * close or dismissal.
	 */
	public static String currentPackage;
	/**
	 * Must be set before init for a default controller to receive it, because init passes the
	 * current value to the controller's constructor.
	 */
	private IBinder windowToken;

	// 安装插件结果监听器
	PluginInstallListener installListener;

	/**
	 * Receives the messages built in toUI; onDismiss removes any still pending.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new PluginDetailHandler(this);

	public PluginDetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	/**
	 * pid is used as a file path. Unless skipCache is set, the file is decoded and shown; on
	 * failure a ProgressImageView with no bitmap yet shows its spinner, and when online with a url
	 * the image is downloaded into pid. Returns true only when a bitmap was set from disk.
	 */
	private boolean loadImage(String pid, Object receiver, String url, boolean skipCache)
	{
		boolean success = false;
		if(pid != null && receiver != null)
		{
			if(!skipCache)
			{
				File file = new File(pid);
				if(file.exists())
				{
					Bitmap bmp = BitmapFactory.decodeFile(pid);
					if(bmp != null)
					{
						if(receiver instanceof ImageView)
							((ImageView) receiver).setImageBitmap(bmp);
						else if(receiver instanceof ProgressImageView)
							((ProgressImageView) receiver).setImageBitmap(bmp);
						success = true;
					}
					else
					{
						// Deleting a file that cannot be decoded means the download below writes a
						// fresh copy to the same path.
						file.delete();
						success = false;
					}
				}
				else
					success = false;
			}
			else
				success = false;
			if(!success && receiver instanceof ProgressImageView)
			{
				if(!((ProgressImageView) receiver).isLoadBmp())
					((ProgressImageView) receiver).showProgressBar();
			}
			// Example: offline with no cached file gives GONE; online with no file gives VISIBLE
			// while the download runs.
			int visibility = (success == false && offline) ? View.GONE : View.VISIBLE;
			if(receiver instanceof ImageView)
				((ImageView) receiver).setVisibility(visibility);
			else if(receiver instanceof ProgressImageView)
				((ProgressImageView) receiver).setVisibility(visibility);
			if(!offline && !success && url != null)
			{
				// Makes sure the directory named after the package exists before the download
				// starts.
				File icDir = new File(AppStrings.filePaths[89] + plugin.getPackageName());
				if(!icDir.exists())
					icDir.mkdirs();
				SimpleDownloadReq req = new SimpleDownloadReq(PluginDetailView.this, (byte) 0, url, pid, false, false);
				req.connect();
			}
		}
		return success;
	}

	/**
	 * 更新视图显示.
	 * @param downloadFinished
	 * @param updateImage
	 */
	final void updateViews(boolean downloadFinished, boolean updateImage)
	{
		// updateImage true skips all three caches and re-downloads the images; iconLoaded is only
		// ever set to true here, and init resets it.
		if(loadImage(plugin.getStoreIconPath(), iconView, plugin.getThumbUrl(), updateImage))
			iconLoaded = true;
		loadImage(plugin.getThumb1Path(), thumb1View, plugin.getBannerUrl(), updateImage);
		loadImage(plugin.getThumb2Path(), thumb2View, plugin.getDetailUrl(), updateImage);

        if (plugin.getDisplayName() != null && nameView != null) {
            nameView.setText(plugin.getDisplayName());
        }

        if (sizeView != null) {
            // A size of 0 shows nothing. Example: 3145728 bytes / 1024 / 1024 gives "3.00" between
            // the size label and its unit.
            if (plugin.getSize() == 0) {
                sizeView.setText("");
            } else {
                sizeView.setText(this.mContext.getString(R.string.plugin_size) // 大小
                        + String.format("%.2f", ((float) plugin.getSize()) / 1024 / 1024)
                        + mContext.getString(R.string.plugin_size_unit)); // M
            }
        }

		if(descriptionView != null && plugin.getDescription() != null)
			descriptionView.setText(plugin.getDescription());
		// Blank or whitespace-only version names are skipped, leaving the previous text.
		if(versionView != null && plugin.getVersionName() != null && !plugin.getVersionName().trim().equals(""))
			versionView.setText("[" + plugin.getVersionName() + "]");

		// A progress other than -1 means a download task exists, so the button enters state 2 with
		// that progress and listens for updates; otherwise it restores its own state.
		// downloadFinished true skips both.
		if(!downloadFinished && plugin.getPackageName() != null)
		{
			final int progress = getDownloadProgress();
			if(progress != -1)
			{
				statusButton.setState(2, progress);
				PluginDownloadManager.getInstance().attachListener(plugin.getPackageName(), statusButton);
			}
			else
			{
				statusButton.recoveryState();
			}
		}
	}

	/**
	 * 调整滚动区域高度.
	 */
	private void adjustScrollHeight()
	{
		// Caps the scroll area at 80% of the screen; for example screenH 1920 gives a limit of
		// 1536 px. Padding is applied only when the cap is used.
		if(scrollView != null && scrollView.getHeight() > AppState.screenH * 0.8F)
		{
			ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			if(params != null)
			{
				params.height = (int) (AppState.screenH * 0.8F);
			}
			scrollView.setLayoutParams(params);
			scrollView.setPadding(0, (int) (5 * AppState.sysScale), 0, (int) (10 * AppState.sysScale));
		}
	}

	public void dismissPopupWindow()
	{
		// Dismisses the host only if it is showing, but clears currentPackage whenever a host
		// exists.
		if(popupHost != null)
		{
			if(popupHost instanceof PopupWindow)
			{
				if(((PopupWindow) popupHost).isShowing())
					((PopupWindow) popupHost).dismiss();
			}
			else if(popupHost instanceof EditorPopup)
			{
				if(((EditorPopup) popupHost).isShowing())
					((EditorPopup) popupHost).dismiss();
			}

			currentPackage = null;
		}
	}

	/**
	 * Returns -1 when the manager has no task for the package. As a side effect it hands the
	 * plugin to statusButton, so it needs statusButton to be set.
	 */
	protected int getDownloadProgress()
	{
		int progress = PluginDownloadManager.getInstance().getTaskProgress(plugin.getPackageName());
		statusButton.setPluginDownload(plugin);
		return progress;
	}

	/**
	 * 初始化方法.
	 * @param popupHost
	 * @param pluginItem
	 * @param flag
	 * @param callback
	 */
	public void init(Object popupHost, PluginItem pluginItem, boolean flag, LaunchCallback callback)
	{
		init(popupHost, pluginItem, flag, callback, false);
	}

	/**
	 * 初始化方法,支持自动下载插件.
	 * @param popupHost
	 * @param pluginItem
	 * @param flag
	 * @param callback
	 * @param autoDownload 判断是否自动下载插件.true-自动下载，false-不下载
	 */
	public void init(Object popupHost, PluginItem pluginItem, boolean flag, LaunchCallback callback, boolean autoDownload)
	{
		// A null controller makes init build a default PluginInstallController.
		init(popupHost, pluginItem, flag, null, callback, autoDownload);
	}

	/**
	 * 初始化方法,支持自动下载插件.
	 * @param popupHost
	 * @param pluginItem
	 * @param flag
	 * @param controller
	 * @param callback
	 * @param autoDownload 判断是否自动下载插件.true-自动下载，false-不下载
	 */
	public void init(Object popupHost, PluginItem pluginItem, boolean flag, PluginInstallController controller, LaunchCallback callback, boolean autoDownload)
	{
		// Increments a preference counter each time a detail view is initialised, if prefs exist.
		if(AppState.prefs != null)
			AppState.prefs.addCount((short) 374);
		if(controller == null)
		{
			this.clickHandler = new PluginInstallController(mContext, this, callback, windowToken);
		}
		else
		{
			this.clickHandler = controller;
		}
		this.popupHost = popupHost;
		plugin = pluginItem;
		// Set before the item is validated, so an item without a package clears it.
		currentPackage = plugin != null ? plugin.getPackageName() : null;
		this.autoDownload = autoDownload;
		contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
		scrollView = (ScrollView) this.findViewById(R.id.scroll_layout);
		contentLayout.setOnTouchListener(new PluginDetailTouchListener(this));
		// Returning here leaves statusButton and the text views unset; triggerAutoDownload checks
		// plugin and statusButton for this case.
		if(plugin == null || plugin.getPackageName() == null)
			return;
		// With no description present, PluginManager fills in the item and it is marked not
		// updatable.
		if(plugin.getDescription() == null)
		{
			PluginManager.getInstance().applyPluginInfo(plugin);
			plugin.setUpdatable(false);
		}
		statusButton = (PluginStatusButton) this.findViewById(R.id.status_button);
		statusButton.setOnClickListener(clickHandler);
		statusButton.setHandler(handler);
		nameView = (TextView) contentLayout.findViewById(R.id.name_textview);
		sizeView = (TextView) contentLayout.findViewById(R.id.size_textview);
		versionView = (TextView) contentLayout.findViewById(R.id.version_name_textview);
		descriptionView = (TextView) contentLayout.findViewById(R.id.description_textview);
		iconView = (ImageView) contentLayout.findViewById(R.id.store_icon_imgview);
		thumb1View = (ProgressImageView) contentLayout.findViewById(R.id.thumb1_imageview);
		// Clearing the bitmaps lets loadImage's isLoadBmp check show the spinner rather than
		// another plugin's preview.
		thumb1View.setImageBitmap(null);
		thumb2View = (ProgressImageView) contentLayout.findViewById(R.id.thumb2_imageview);
		thumb2View.setImageBitmap(null);
		closeButton = this.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
		iconLoaded = false;
		sizeAdjusted = false;
		// The call's result is unused; connectivity is read from AppState.netStat just after it.
		DeviceInfo.isOnline(AppState.imeService);
		if(AppState.netStat == 0)
		{
			offline = true;
		}
		else
		{
			offline = false;
		}
		// The first render uses local data only and may start image downloads.
		this.updateViews(false, false);
		if(!offline)
		{
			// 请求插件详情
			com.baidu.PluginDetailHandler detailRequest = new com.baidu.PluginDetailHandler(this, plugin.getPackageName());
			detailRequest.connect();
		}
	}

	/**
	 * 初始化方法.
	 * @param popupHost
	 * @param pluginItem
	 * @param flag
	 * @param controller
	 * @param callback
	 */
	public void init(Object popupHost, PluginItem pluginItem, boolean flag, PluginInstallController controller, LaunchCallback callback)
	{
		this.init(popupHost, pluginItem, flag, controller, callback, false);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Auto-download runs on attach, so init must be called before the view is attached for it
		// to act.
		triggerAutoDownload();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.close_btn:
			this.dismissPopupWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickOpen()
	{
		this.dismissPopupWindow();
	}

	/**
	 * Detaches the button from download progress, drops pending handler messages, tells the
	 * dismiss listener, then clears plugin so later toUI calls are ignored.
	 */
	public void onDismiss()
	{
		if(plugin != null && plugin.getPackageName() != null)
		{
			PluginDownloadManager.getInstance().detachListener(plugin.getPackageName(), statusButton);
		}
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		if(dismissListener != null)
		{
			dismissListener.onDismissPop();
		}
		plugin = null;
		currentPackage = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!sizeAdjusted)
		{
			adjustScrollHeight();
			sizeAdjusted = true;
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// An ACTION_UP reaching this view dismisses the popup; returning true consumes every
		// event.
		final int action = event.getAction();
		switch(action)
		{
		case MotionEvent.ACTION_UP:
			this.dismissPopupWindow();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	public void setOnDismissPopListener(PopDismissListener listener)
	{
		dismissListener = listener;
	}

	/**
	 * 设置插件安装结束监听方式.
	 * @param listener
	 */
	public void setPluginInstallListener(PluginInstallListener listener)
	{
		installListener = listener;
		// If called before init, statusButton is still null and the listener is only kept in the
		// field.
		if(statusButton != null)
		{
			statusButton.setPluginInstallFinishListener(installListener);
		}
	}

	/**
	 * 设置窗口token.
	 * @param token
	 */
	public void setWindowToken(IBinder token)
	{
		windowToken = token;
	}

	@Override
	public void toUI(int event, String[] pid)
	{
		boolean flag = true;
		// Only replies whose pid[0] is "true" and that carry a payload in pid[1] are handled.
		if(plugin != null && pid != null && pid.length > 1 && pid[0].equals("true"))
		{
			switch(event)
			{
			case 90:
				try
				{
					// Any exception while parsing is swallowed, and the item keeps whatever fields
					// were already set.
					JSONObject receiveJson = new JSONObject(pid[1]);
					JSONObject detailJson = null;
					JSONArray subclasses;
					if(receiveJson != null)
						detailJson = receiveJson.optJSONObject("detail");
					// The reply is applied only when detail.id matches the current package, so
					// replies for another plugin are dropped.
					if(detailJson != null && detailJson.optString("id").equals(plugin.getPackageName()))
					{
						String name = detailJson.optString("name");
						String thumbnail = detailJson.optString("store_logo");
						String thumb1 = detailJson.optString("thum1_down");
						String thumb2 = detailJson.optString("thum2_down");
						String description = detailJson.optString("desc");
						String icon = detailJson.optString("logo");
						// optString returns an empty string rather than null for a missing key, so
						// this holds whenever the ids matched.
						if(name != null)
						{
							flag = false;
							plugin.setInfo(name, thumbnail, thumb1, thumb2, description);
							plugin.setLogoUrl(icon);
							boolean isModify = false;
							subclasses = detailJson.optJSONArray("subclasses");
							if(subclasses != null && subclasses.length() > 0)
							{
								if(subclasses.getJSONObject(0) != null)
								{
									// The current download URL is kept when the first subclass has
									// no "download" key.
									plugin.setDownloadUrl(subclasses.getJSONObject(0)
											.optString("download", plugin.getDownloadUrl()));
									String token = subclasses.getJSONObject(0).optString("mdate");
									if(token != null)
									{
										// 与本地mdate比较下
										if(PluginManager.getInstance().isTokenMismatch(plugin.getPackageName(), token))
										{
											String versionName = subclasses.getJSONObject(0).optString("version_name");
											if(versionName != null && !versionName.equals(""))
											{
												plugin.setVersionName(versionName);
											}
											String strSize = subclasses.getJSONObject(0).optString("size");
											int size = 0;
											if(strSize != null && !strSize.equals(""))
											{
												try
												{
													// Example: "2048" sets size 2048; "2.5MB" throws,
													// size stays 0 and the item's size is left
													// unchanged.
													size = Integer.valueOf(strSize);
												}
												catch(NumberFormatException e)
												{
													size = 0;
												}
											}
											if(size != 0)
											{
												plugin.setSize(size);
											}
											PluginManager.getInstance().saveDescription(plugin, token);

											if(com.baidu.input.plugin.PluginManager.getInstance() != null)
											{
												com.baidu.input.plugin.PluginManager.getInstance().ensureNoMediaFile();
											}
											isModify = true;
										}
									}
								}
							}
							if(handler != null)
							{
								Message msg = new Message();
								msg.what = 0;
								// what 0 with arg1 1 means new data was saved, 0 means it was not.
								msg.arg1 = isModify ? 1 : 0;
								handler.sendMessage(msg);
							}
						}
					}
				}
				catch(Exception e)
				{

				}
				break;
			default:
				// Other events forward pid[1] to the handler as msg.obj with what 1.
				if(handler != null)
				{
					Message msg = new Message();
					msg.obj = pid[1];
					msg.what = 1;
					handler.sendMessage(msg);
				}
				flag = false;
				break;
			}
		}
	}
	
	protected void triggerAutoDownload()
	{
		// Runs only when no download task exists; with autoDownload set it clicks the status
		// button as a user would.
		if(plugin != null && statusButton != null && getDownloadProgress() == -1)
		{
			if(autoDownload && statusButton != null)
			{
				statusButton.performClick();
			}
		}
	}
}
