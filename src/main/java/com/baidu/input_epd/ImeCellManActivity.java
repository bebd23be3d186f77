/*
 * Runs a screen that swaps one of four content panels (indices 0 to 3) into a single LinearLayout
 * under a title bar, and records the shown panel in currentIndex. Static helpers reach the live
 * activity through a weak reference set in onCreate and cleared in onDestroy. Through these
 * helpers, other code can show alerts and progress dialogs or start an install without holding the
 * activity. Each helper does nothing when no live, unfinished instance exists. Panel 3 keeps its
 * own page stack: Back pops it and, once it is empty, falls back to panel 1. The screen finishes
 * itself whenever it stops, unless a store install was started in between.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.CachedResource;
import com.baidu.CandidateHost;
import com.baidu.CellManagerView;
import com.baidu.MainView;
import com.baidu.PrefConfig;
import com.baidu.input.layout.ciku.CellTitleBar;
import com.baidu.input.layout.ciku.CikuOptmizerView;
import com.baidu.input.layout.ciku.CikuWebPanel;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import java.lang.ref.WeakReference;

public final class ImeCellManActivity extends Activity {

	/**
	 * Set by installCellFromStore just before the update screen is launched, and cleared in
	 * onStart. While it is true, onStop leaves this activity alive so it can receive the result.
	 */
	public static boolean installingFromStore = false;
    private Handler mHandler = new Handler();

	/**
	 * Cached asset strings, held weakly so the array can be collected and read again on demand.
	 */
	private static WeakReference assetMessageRef;
	/**
	 * Weak handle to the current instance, read by every static helper through getInstance.
	 */
	private static WeakReference instanceRef;


	private LinearLayout contentLayout;

	/**
	 * Index last passed to initView; it drives Back handling, result handling and the resume
	 * checks.
	 */
	private int currentIndex;

	private ProgressDialog progressDialog;

	private CellTitleBar titleBarController;

	private CikuWebPanel cikuView;

	private MainView cellListView;

	private CikuOptmizerView optimizerView;

	private CellManagerView searchView;

	/**
	 * The message interleaves asset entries 5 to 9 and 1 with the cell's name, author, three-part
	 * version, word count and keywords, one field per line. The update and uninstall buttons share
	 * the listener, which must tell them apart by button id. The middle button only closes the
	 * dialog.
	 */
	public static void alertCell(CellInfo info, DialogInterface.OnClickListener listener) {
		ImeCellManActivity activity = ImeCellManActivity.getInstance();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String[] messages = ImeCellManActivity.getAssetMessage();
		String showMsg = messages[5] + info.name + "\n" + messages[6] + info.author + "\n" + messages[7]
				+ info.ver1 + "." + info.ver2 + "." + info.ver3 + "\n" + messages[8] + info.ci_count + "\n"
				+ messages[1] + info.keywords + "\n" + messages[9];
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(messages[2]);
		builder.setMessage(showMsg);
		builder.setIcon(R.drawable.noti);
		builder.setPositiveButton(R.string.bt_update, listener);
		builder.setNeutralButton(R.string.bt_back, null);
		builder.setNegativeButton(R.string.bt_unins, listener);
		builder.create().show();
	}

	public static void alertError(String title, String msg) {
		ImeCellManActivity activity = ImeCellManActivity.getInstance();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.noti);
		builder.setNeutralButton(R.string.bt_confirm, null);
		builder.create().show();
	}

	/**
	 * The field is cleared after dismissing, so the next showProgress starts with a new dialog. A
	 * dialog that is no longer showing is left in place.
	 */
	public static final void dismissProgress() {
		com.baidu.input_epd.ImeCellManActivity ime = getInstance();
		if (ime != null && ime.progressDialog != null && ime.progressDialog.isShowing()) {
			ime.progressDialog.dismiss();
			ime.progressDialog = null;
		}
	}

	/**
	 * Reads the "cellman" asset again whenever the weak reference is empty or its array has been
	 * collected.
	 */
	public static String[] getAssetMessage() {
		String[] str = assetMessageRef == null ? null : (String[]) assetMessageRef.get();
		if (str == null) {
			str = SysFileManager.read(ImeCellManActivity.getInstance(), "cellman");
			assetMessageRef = new WeakReference(str);
		}
		return str;
	}

	public static ImeCellManActivity getInstance() {
		return instanceRef == null ? null : (ImeCellManActivity) instanceRef.get();
	}

	/**
	 * Launches the update screen with type 6 and request code 12, passing the download link and
	 * name. The flag is set first so onStop does not finish this activity while that screen is in
	 * front.
	 */
	public static void installCellFromStore(String name, String url) {
		ImeCellManActivity activity = ImeCellManActivity.getInstance();
		if (activity == null || activity.isFinishing()) {
			return;
		} else {
			installingFromStore = true;
			Intent intent = new Intent();
			intent.putExtra("type", (byte) 6);
			intent.putExtra("dlink", url);
			intent.putExtra("name", name);
			intent.setClass(activity, ImeUpdateActivity.class);
			activity.startActivityForResult(intent, 12);
			return;
		}
	}

	/**
	 * Replaces any earlier dialog reference without dismissing it. Back cannot cancel this dialog,
	 * so it closes only through the neutral button's listener or dismissProgress. The message
	 * always ends with the shared progress tip.
	 */
	public static final void showProgress(String title, String msg, DialogInterface.OnClickListener listener) {
		ImeCellManActivity activity = ImeCellManActivity.getInstance();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle(title);
		activity.progressDialog.setMessage(msg + "\n" + AppStrings.progressTip);
		activity.progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, activity.getString(R.string.bt_cancel),
				listener);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Same behaviour as the Back key in onKeyUp: on panel 3, pop a page or return to panel 1; on
	 * any other panel, close the screen.
	 */
	public void goBack() {
		if (currentIndex == 3) {
			if (!searchView.popPage()) {
				initView(1, false);
			}
		} else {
			finish();
		}
	}

	public void hintSearch(String text) {
		if (searchView == null || !searchView.isShown()) {
			return;
		} else {
			searchView.hintSearch(text);
			return;
		}
	}

	public void initSearch() {
		if (searchView != null && searchView.isShown()) {
			titleBarController.setMode(4);
			searchView.initSearch();
			return;
		}
	}

	/**
	 * Removes the previous panel, creates the requested one on first use and reuses it later, then
	 * refreshes it where it has an update method. An index outside 0 to 3 finishes the activity,
	 * but the title bar mode and currentIndex are still set to that index.
	 */
	public final void initView(int index, boolean showLearningNotify) {
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
		switch (index) {
		case 0:
			AppState.prefs.addCount((short) 206);
			if (cikuView == null) {
				cikuView = new CikuWebPanel(this);
			}
			contentLayout.addView(cikuView, layoutParams);
			cikuView.loadContent();
			break;
		case 1:
			if (cellListView == null) {
				cellListView = new MainView(this);
			}
			contentLayout.addView(cellListView, layoutParams);
			cellListView.update();
			break;
		case 2:
			if (optimizerView == null) {
				optimizerView = new CikuOptmizerView(this, null);
			}
			contentLayout.addView(optimizerView, layoutParams);
			break;
		case 3:
			if (searchView == null) {
				searchView = new CellManagerView(this);
			}
			contentLayout.addView(searchView, layoutParams);
			searchView.update();
			break;
		default:
			finish();
			break;
		}
		titleBarController.setMode(index);
		currentIndex = index;
	}

	/**
	 * After a child screen returns, panel 3 is refreshed unless the core is gone, in which case
	 * the screen closes. Panel 2 is simply refreshed.
	 */
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentIndex == 3 && searchView != null) {
			if (AppState.core == null) {
				finish();
			} else {
				searchView.update();
			}
		} else if (currentIndex == 2 && optimizerView != null) {
			optimizerView.update();
		}
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceRef = new WeakReference(this);
		// Only callers that pass the expected launch key may open this screen.
		if (getIntent().getIntExtra("key", 0) != 48424) {
			finish();
		} else {
			AppStrings.init(this, true);
			DeviceInfo.initStorageDirs(this);
			DeviceInfo.getSysParam(getResources());
			DeviceInfo.initAppInfo(this);
			AppState.initCore(this);
			DeviceInfo.initDeviceParams(this);
			RelativeLayout root = new RelativeLayout(this);
			root.setBackgroundColor(-1315859);
			contentLayout = new LinearLayout(this);
			// Top padding is 46 times AppState.sysScale, truncated to an int; for example, a scale
			// of 1.5 gives 69.
			contentLayout.setPadding(0, (int) (46F * AppState.sysScale), 0, 0);
			root.addView(contentLayout, new ViewGroup.LayoutParams(-1, -1));
			titleBarController = new CellTitleBar(this, root);

			// Added after the content layout, so the overlay draws over it.
			if(PrefConfig.feature32Enabled){
				View coverSet = new View(this);
				coverSet.setBackgroundColor(0x7f000000);
				root.addView(coverSet);
			}

			setContentView(root);

			byte index = 0;
			boolean showLearningNotify = false;
			// A missing index extra selects panel 0.
			index = getIntent().getByteExtra("index", (byte) 0);
			// Opening panel 0 resets two preference values and counter 2 to zero, marks queued
			// item 10 as read and saves the queue.
			if (index == 0) {
				showLearningNotify = getIntent().getBooleanExtra("fromsetting", false);
				AppState.prefs.setData(2151, 0);
				AppState.prefs.setData(2162, 0);
				AppState.counters[2] = 0;
				if (AppState.sharedQueue != null) {
					CachedResource resource = AppState.sharedQueue.getSpecialItem(10);
					if (resource != null) {
						resource.markRead();
					}
					AppState.sharedQueue.saveToDisk();
				}
			}

			initView(index, showLearningNotify);
		}
	}

	protected final void onDestroy() {
		super.onDestroy();
		instanceRef = null;
		if (cellListView != null) {
			cellListView.clean();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean flag = false;
		// On panel 3 the Back press is consumed here, so onKeyUp alone handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentIndex == 3) {
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, msg);
		}
		return flag;
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && currentIndex == 3) {
			if (!searchView.popPage()) {
				initView(1, false);
			}
		} else {
			flag = super.onKeyUp(keyCode, msg);
		}
		return flag;
	}

	protected final void onResume() {
		super.onResume();
		// Panel 1 closes if the core was released while the screen was away; panel 2 refreshes its
		// data.
		if (currentIndex == 1 && AppState.core == null) {
			finish();
		} else if (currentIndex == 2 && optimizerView != null) {
			optimizerView.update();
		}
	}

	protected final void onStart() {
		super.onStart();
		installingFromStore = false;
	}

	/**
	 * Saves the candidate host state on every stop, then closes the screen unless a store install
	 * is under way.
	 */
	protected final void onStop() {
		super.onStop();
		CandidateHost.getInstance().save();
		if (!installingFromStore) {
			finish();
		}
	}

	public void quitSearch() {
		if (searchView != null && searchView.isShown()) {
			titleBarController.setMode(3);
		}
	}

	public boolean requestInputFocus() {
		return titleBarController.requestInputFocus();
	}

	public void setTitle(String text) {
		titleBarController.setTitle(text);
	}

	public void showSearch(String key) {
		// Ignored unless panel 3 is visible and the key is non-empty; the title bar and the panel
		// both receive the key.
		if (searchView == null || !searchView.isShown() || TextUtils.isEmpty(key)) {
			return;
		} else {
			titleBarController.showSearch(key);
			searchView.showSearch(key);
			return;
		}
	}
}
