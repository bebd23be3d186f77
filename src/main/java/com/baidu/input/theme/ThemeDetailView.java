/*
 * Abstract detail panel for a skin or theme that runs three background jobs: downloading through
 * DownloadResReq, applying through ThemeApplyTask and sharing through ShareImageHandler. Each
 * job's callback (toUI or onTaskResult) only posts a message to ThemeDetailHandler, which then
 * calls back into updateProgress, onDownloaded, onApplied and showError. downloadSkin and
 * applySkin act as single-slot queues: queueDownload and queueApply ignore new requests until the
 * handler, a failed start or cancelDownload clears them. One AlertDialog at a time is built around
 * createDetailView. Subclasses supply init, onDownloaded and onApplied.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.PreviewThread;
import com.baidu.TaskQueue;
import com.baidu.ThemeApplyTask;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.ShareImageHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

public abstract class ThemeDetailView extends FrameLayout implements
		DialogInterface.OnDismissListener, INetListener, TaskQueue {

	/**
	 * Set only while a download runs. showDialog reads it to leave out the Download button, and
	 * createDetailView reads it to show the progress line.
	 */
	private AbsLinkHandler downloadReq = null;

	/**
	 * Kept so onTaskResult can read the task's result code before dropping the reference.
	 */
	private ThemeApplyTask applyTask = null;
	// use in apply task
	ThemeFileUtil applySkin = null;
	/**
	 * The skin waiting for or going through a download; queueDownload refuses new requests while
	 * it is set.
	 */
	ThemeFileUtil downloadSkin = null;

	/**
	 * used to request the share url
	 */
	private ShareImageHandler netTask = null;

	protected AlertDialog dialog;
	protected View detailView;
	private Handler handler = new ThemeDetailHandler(this);
	/**
	 * Set by showDialog and reset by dismissDialog.
	 */
	boolean dialogShowing = false;

	/**
	 * One listener shared by both buttons of the download dialog.
	 */
	private DialogInterface.OnClickListener downloadClick = new ThemeDownloadCancelListener(
			this);

	private DialogInterface.OnClickListener applyClick = new ThemeDialogClickListener(this);

	protected abstract void onDownloaded(ThemeFileUtil skin);

	protected abstract void onApplied(ThemeFileUtil skin);

	/**
	 * init runs inside this constructor, so a subclass's own field initialisers have not yet run
	 * when its init executes.
	 */
	public ThemeDetailView(ImeThemeActivity context) {
		super(context);
		init();
	}

	protected abstract void init();

	/**
	 * Can be called when no dialog is open; it then only resets the flag.
	 */
	public void dismissDialog() {
		dialogShowing = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Starts at 2 columns and adds one in pad mode and one in landscape, so a pad in landscape
	 * gets 4.
	 */
	protected int getColumnNum() {
		int colNum = 2;
		if (AppState.isPadMode) {
			colNum++;
		}
		if (!AppState.isPortrait) {
			colNum++;
		}
		return colNum;
	}

	/**
	 * Cancels any running download with a toast, then closes the dialog.
	 */
	public void clean() {
		cancelDownload(true);
		dismissDialog();
	}

	/**
	 * Builds the share URL: the base URL, then type=theme for type 2 or type=skin otherwise, an
	 * optional name encoded by AppState.urlEncode, iscustom as 1 or 0, and an optional token. For
	 * example, type 4, not custom, with null name and token gives base + "type=skin&iscustom=0".
	 */
	private final String buildUrl(byte type, boolean custom, String name,
			String token) {
		StringBuilder sb = new StringBuilder(AppStrings.urls[22]);
		sb.append("type");
		sb.append('=');
		if (type == 2) {
			sb.append("theme");
		} else {
			sb.append("skin");
		}
		if (name != null) {
			try {
				// The '&' is appended only after encoding succeeds, so if encoding throws, the
				// whole name parameter is left out.
				String encodeString = AppState.urlEncode(name);
				sb.append('&');
				sb.append("name=" + encodeString);
			} catch (Exception e) {
			}
		}
		sb.append('&');
		sb.append("iscustom");
		sb.append('=');
		if (custom) {
			sb.append('1');
		} else {
			sb.append('0');
		}
		if (token != null) {
			sb.append('&');
			sb.append("token=" + token);
		}
		return sb.toString();
	}

	/**
	 * Dismiss callback that cancels any share request still in flight.
	 */
	public void onDismiss(DialogInterface dialog) {
		cancelNet();
	}

	/**
	 * Maps an apply result code to a message: 0 shows nothing, 1 and 8 each have their own text,
	 * any other code with bit 0x80 set shares one text, and all remaining codes share a generic
	 * one. For example, 0x81 is neither 1 nor 8, so it matches the 0x80 test.
	 */
	final void showError(int resultcode) {
		String msg;
		StringBuilder sb = new StringBuilder();
		if (resultcode == 0) {
			return;
		} else if (resultcode == 1) {
			msg = ImeThemeActivity.themeParseData[25];
		} else if (resultcode == 8) {
			msg = AppStrings.messages[50];
		} else if ((resultcode & 0x80) != 0) {
			msg = AppStrings.messages[94];
		} else {
			msg = AppStrings.messages[63];
		}
		sb.append(msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(AppStrings.messages[42]);
		builder.setMessage(sb.toString());
		builder.setNegativeButton(R.string.bt_confirm, null);
		builder.show();
	}

	final void updateProgress(int progress, boolean showPercent) {
		if (detailView == null) {
			return;
		}
		ProgressLine progressLine = (ProgressLine) detailView
				.findViewById(R.id.detail_downloading);
		// A value of 100 is never applied, so the bar keeps its last value; the download-over
		// message closes the dialog instead.
		if (progress != 100) {
			progressLine.setProgress(progress);
		}
	}

	/**
	 * Requires storage; without it, applySkin is cleared so a later queueApply is accepted. Types
	 * 3 and 4 increment counter 394 and other types 392. A progress dialog then opens and the
	 * apply task starts, reporting back through onTaskResult.
	 */
	final void startApply() {
		DeviceInfo.initStorageDirs(getContext());
		if (!AppState.hasSDcard) {
			Toast.makeText(getContext(), R.string.sdcard_removed,
					Toast.LENGTH_SHORT).show();
			applySkin = null;
		} else {
			if (AppState.prefs != null) {
				if (applySkin != null) {
					if (applySkin.type == 3 || applySkin.type == 4) {
						AppState.prefs.addCount((short) 394);
					} else {
						AppState.prefs.addCount((short) 392);
					}
				}
			}
			((ImeThemeActivity) (getContext())).showProgressDialog(
					(byte) 49, false, null);
			applyTask = new ThemeApplyTask(this, applySkin, getContext());
			applyTask.start();
		}
	}

	/**
	 * lay out the detail view for the current orientation
	 */
	private void layoutDetail() {
		if (detailView == null) {
			return;
		}
		View nameAndSize = detailView.findViewById(R.id.detail_skin_des);
		boolean isPort = AppState.isPortrait;
		int W = 0;
		int padding = 0;
		int padding_2 = 0;
		// Uses the same sizing as createDetailView: the preview is 160dp wide in portrait or 140dp
		// in landscape, its height is 80% of the width, and the name/size block is hidden in
		// landscape. At density 2 in portrait this gives 320x256 px with 16 px top and 8 px bottom
		// padding.
		if (isPort) {
			W = (int) (160f * ImeThemeActivity.density);
			padding = (int) (8 * ImeThemeActivity.density);
			padding_2 = (int) (4 * ImeThemeActivity.density);
			nameAndSize.setVisibility(View.VISIBLE);
		} else {
			W = (int) (140f * ImeThemeActivity.density);
			padding = (int) (2 * ImeThemeActivity.density);
			padding_2 = (int) (0 * ImeThemeActivity.density);
			nameAndSize.setVisibility(View.GONE);
		}
		int H = (int) (W * 0.8f);
		ImageView imgPage = (ImageView) detailView.findViewById(R.id.detail_page);
		imgPage.getLayoutParams().width = W;
		imgPage.getLayoutParams().height = H;
		imgPage.setPadding(0, padding, 0, padding_2);
	}

	/**
	 * Public entry point that only re-runs the orientation-dependent sizing on the current detail
	 * view.
	 */
	public void update() {
		layoutDetail();
	}

	private void cancelNet() {
		if (netTask != null) {
			// The share request is stopped and its reference dropped, so a new share can start.
			netTask.cancelRunnable(true);
			netTask = null;
		}
	}

	/**
	 * Checks storage first, then reads AppState.netStat after calling isOnline, where a value of
	 * zero or less means offline. Either failure clears downloadSkin to free the slot.
	 */
	final void startDownload() {
		DeviceInfo.initStorageDirs(getContext());

		if (!AppState.hasSDcard) {
			Toast.makeText(getContext(), R.string.sdcard_removed,
					Toast.LENGTH_SHORT).show();
			downloadSkin = null;
		} else {
			DeviceInfo.isOnline(getContext());
			if (AppState.netStat <= 0) {
				Toast.makeText(getContext(), AppStrings.messages[40],
						Toast.LENGTH_SHORT).show();
				downloadSkin = null;
			} else {
				// download skin
				downloadReq = new DownloadResReq(this,
						(byte) 10, downloadSkin.description,
						downloadSkin.path, false, true);
				// downloadReq is already set when the dialog is built, so the dialog leaves out
				// the Download button and shows the progress line at 0. connect is called last.
				downloadReq.showDeterminate(true);
				showDialog(downloadSkin, (byte) 1);
				downloadReq.connect();
			}
		}
	}

	// callback of the apply task
	@Override
	public void onTaskResult(int param1, int param2) {
		// Only result kind 101 is handled. The second value goes into arg1, and the task's result
		// code into arg2 for showError.
		if (param1 == 101) {
			handler.obtainMessage(2, param2,
					applyTask.getResultCode()).sendToTarget();
			applyTask = null;
		}
	}

	// call back of download
	public void toUI(int param1, String[] param2) {
		// Code 40 carries the progress number as text in the first element, code 10 marks the end
		// of a download with the raw reply, and code 50 carries the share reply. They are
		// forwarded as handler codes 4, 1 and 3.
		if (param1 == 40) {
			int progress = Integer.valueOf(param2[0]);
			handler.obtainMessage(4, progress, 0)
					.sendToTarget();
		} else if (param1 == 10) {
			// download over
			downloadReq = null;
			// downloadReq was cleared just before this, so the next dialog shows the Download
			// button again.
			handler.obtainMessage(1, 0, 0, param2)
					.sendToTarget();
		} else if (param1 == 50) {
			handler.obtainMessage(3, 0, 0, param2)
					.sendToTarget();
		}
	}

	/**
	 * Reuses one inflated detail view: each call detaches it from its previous wrapper and puts it
	 * in a new LinearLayout, since a view can have only one parent.
	 */
	public View createDetailView(ThemeFileUtil sk, Bitmap bmp) {
		LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();

		if (detailView == null) {
			detailView = factory.inflate(R.layout.thm_skin_detail, null);
		} else {
			LinearLayout parent = (LinearLayout) detailView.getParent();
			if (parent != null) {
				parent.removeView(detailView);
			}
		}
		int W = 0;
		int padding = 0;
		int padding_2 = 0;
		detailView.setTag(sk);
		View nameAndSize = detailView.findViewById(R.id.detail_skin_des);
		boolean isPort = AppState.isPortrait;
		if (isPort) {
			W = (int) (160f * ImeThemeActivity.density);
			padding = (int) (8 * ImeThemeActivity.density);
			padding_2 = (int) (4 * ImeThemeActivity.density);
			nameAndSize.setVisibility(View.VISIBLE);
		} else {
			W = (int) (140f * ImeThemeActivity.density);
			padding = (int) (2 * ImeThemeActivity.density);
			padding_2 = (int) (0 * ImeThemeActivity.density);
			nameAndSize.setVisibility(View.GONE);
		}
		int H = (int) (W * 0.8f);
		ImageView imgPage = (ImageView) detailView
				.findViewById(R.id.detail_page);
		imgPage.getLayoutParams().width = W;
		imgPage.getLayoutParams().height = H;
		imgPage.setPadding(0, padding, 0, padding_2);
		imgPage.setBackgroundResource(0);

		TextView skfileName = (TextView) nameAndSize
				.findViewById(R.id.detail_skin_name);
		TextView skfileSize = (TextView) nameAndSize
				.findViewById(R.id.detail_skin_size);

		skfileName.setText(sk.name);
		String description;
		// Sizes above 200 are shown in K with one truncated decimal: 12345 gives 123 / 10f =
		// 12.3K. Smaller sizes show no text.
		if (sk.size > 200) {
			description = (sk.size / 100) / 10f + "K";
			skfileSize.setText(getContext().getString(R.string.skin_size)
					+ description);
		} else {
			skfileSize.setText("");
		}

		// Without a supplied bitmap, the preview is decoded from extractDir; if that also fails, a
		// default drawable is shown centred instead of stretched.
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(sk.extractDir, null);
		}
		if (bmp != null) {
			imgPage.setImageBitmap(bmp);
			imgPage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imgPage.setImageResource(R.drawable.theme_default_skin);
			imgPage.setScaleType(ImageView.ScaleType.CENTER);
		}
		ProgressLine progressLine = (ProgressLine) detailView
				.findViewById(R.id.detail_downloading);
		if (downloadReq != null) {
			progressLine.setVisibility(View.VISIBLE);
			progressLine.setProgress(0);
		} else {
			progressLine.setVisibility(View.GONE);
		}
		LinearLayout wrap = new LinearLayout(getContext());
		wrap.addView(detailView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return wrap;
	}

	/**
	 * Checks connectivity, then storage, then needs a preview bitmap. A named, non-default theme
	 * is loaded to get its share name and token, and for type 4 the preview is replaced by the
	 * image at its extractDir. The default theme uses a fixed share name and falls back to a
	 * bundled image.
	 */
	public void shareTheme(byte type, boolean custom, String name) {
		DeviceInfo.isOnline(getContext());
		if (AppState.netStat <= 0) {
			Toast.makeText(getContext(), AppStrings.messages[40], Toast.LENGTH_SHORT)
					.show();
		} else {
			DeviceInfo.initStorageDirs(getContext());
			if (!AppState.hasSDcard) {
				Toast.makeText(getContext(), R.string.sdcard_removed,
						Toast.LENGTH_SHORT).show();
			} else {
				Bitmap bmp = PreviewThread.getPreviewBitmap();
				String shareName = null;
				String token = null;
				if (name != null
						&& !name.equals(getContext().getString(R.string.label_def))) {
					ThemeFileUtil theme = new ThemeFileUtil(type);
					theme.load(name, true);
					shareName = theme.name;
					token = theme.token;
					if (type == 4) {
						bmp = BitmapFactory.decodeFile(theme.extractDir);
					}
				} else {// default theme
					shareName = "android_bdt";
					if (bmp == null) {
						bmp = BitmapFactory.decodeResource(getContext()
								.getResources(), R.drawable.theme_official_skin);
					}
				}
				// With no image to share, a toast is shown and no request is sent.
				if (bmp == null) {
					Toast.makeText(getContext(), AppStrings.messages[73],
							Toast.LENGTH_SHORT).show();
				} else {
					String shareUrl = buildUrl(type, custom, shareName, token);
					((ImeThemeActivity) (getContext())).showProgressDialog(
							(byte) 72, true, this);
					// The server's answer comes back through toUI with code 50.
					netTask = new ShareImageHandler(this, shareUrl, bmp);
					netTask.connect();
				}
			}
		}
	}

	/**
	 * Null items are ignored, and any open dialog is closed first so only one exists at a time.
	 * Action 1 builds download buttons and leaves out Download while a download runs; action 2
	 * builds Apply and Back; any other value gives a dialog with no buttons.
	 */
	public void showDialog(ThemeFileUtil currentItem, byte action) {
		if (currentItem == null) {
			return;
		}
		dismissDialog();// only one dialog at a time

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setCancelable(false);
		builder.setView(createDetailView(currentItem, null));

		switch (action) {
		case 1:// download
			if (downloadReq == null) {
				builder.setPositiveButton(R.string.bt_download, downloadClick);
			}
			builder.setNeutralButton(R.string.bt_back, downloadClick);
			break;
		case 2:// apply
			builder.setPositiveButton(R.string.bt_apply, applyClick);
			builder.setNeutralButton(R.string.bt_back, applyClick);
			break;
		default:
			break;
		}
		dialog = builder.create();
		if (!dialog.isShowing()) {
			dialog.show();
			Window w = dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// The dialog window's width is set to 300dp once it is showing.
			lp.width = (int) (300 * ImeThemeActivity.density);
			w.setAttributes(lp);
		}
		dialogShowing = true;
	}

	/**
	 * Single-slot queue: a request is dropped while another skin is pending or when skin is null.
	 * With cfm the user confirms through the download dialog; otherwise the download starts at
	 * once.
	 */
	protected void queueDownload(ThemeFileUtil skin, boolean cfm) {
		if (downloadSkin != null || skin == null) {
			return;
		} else {
			downloadSkin = skin;
			if (cfm) {
				showDialog(downloadSkin, (byte) 1);
			} else {
				startDownload();
			}
		}
	}

	/**
	 * Always clears downloadSkin, so it frees the slot even when nothing was running; the toast
	 * appears only when a request was actually cancelled.
	 */
	public final void cancelDownload(boolean showTips) {
		if (downloadReq != null) {
			downloadReq.cancelRunnable(true);
			if (showTips) {
				Toast.makeText(getContext(), R.string.skin_download_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}
		downloadSkin = null;
		downloadReq = null;
	}

	/**
	 * Works like queueDownload for applying: applySkin stays set until the apply-result message or
	 * a storage failure in startApply clears it.
	 */
	public final void queueApply(ThemeFileUtil skin, boolean cfm) {
		if (applySkin != null || skin == null) {
			return;
		} else {
			applySkin = skin;
			if (cfm) {
				showDialog(applySkin, (byte) 2);
			} else {
				startApply();
			}
		}
	}
}
