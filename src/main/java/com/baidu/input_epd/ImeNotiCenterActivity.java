package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.CachedResource;
import com.baidu.ChangeListener;
import com.baidu.LockListener;
import com.baidu.NotiDetailView;
import com.baidu.NotiListView;
import com.baidu.NotificationCenter;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;

/**
 * The notice center: lists the shared notification queue, opens a notice in the detail view and
 * deletes notices, one from the detail view or several in select mode. The "notiKey" extra opens
 * that notice at once. Load and sync outcomes of the queue arrive through the Noti*Runnable
 * tasks on the main thread.
 */
public final class ImeNotiCenterActivity extends Activity implements View.OnClickListener, ChangeListener, LockListener {

    /** Set when a notice's link was taken over by the app; the center then closes on stop. */
    public static boolean urlHandled;
    /** Set when the detail view started another screen; the center then closes on stop. */
    public static boolean startedFromDetail;

    boolean stopped;
    NotiListView noticeList;
    AlertDialog errorDialog;

    private NotiDetailView detailView;
    private FrameLayout content;
    private Button selectButton;
    private CheckBox checkAll;
    private ProgressDialog progress;
    private boolean selecting;
    /**
     * Made with the activity on the main thread, so everything posted to it runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only a start with extra "key" 48424 goes on. Any other start closes before any state or
        // layout is made.
        if (intent == null || intent.getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Strings, storage folders and the core must be ready before the queue is made and read
        // from disk.
        AppStrings.load(this, false);
        DeviceInfo.initStorageDirs(this);
        AppState.initCore(this);
        if (AppState.sharedQueue == null) {
            // One queue serves the whole app. The application context keeps it from holding this
            // activity.
            AppState.sharedQueue = new NotificationCenter(getApplicationContext());
        }
        AppState.sharedQueue.loadFromDisk();
        AppState.sharedQueue.setChangeListener(this);
        // Both listeners are cleared in onDestroy, so the shared queue never calls an ended
        // center.
        AppState.sharedQueue.setLockListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(R.string.noti_center);
        // Weight 1 gives the title whatever width the check box and button leave.
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        checkAll = new CheckBox(this);
        checkAll.setVisibility(View.GONE);
        checkAll.setOnClickListener(this);
        titleBar.addView(checkAll);
        selectButton = new Button(this);
        selectButton.setText(R.string.edit);
        selectButton.setOnClickListener(this);
        titleBar.addView(selectButton);
        root.addView(titleBar);
        content = new FrameLayout(this);
        // A height of 0 with weight 1 gives the content the rest of the screen below the title
        // bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        noticeList = new NotiListView(this);
        detailView = new NotiDetailView(this);
        setContentView(root);

        CachedResource opened = null;
        int key = intent.getIntExtra("notiKey", 0);
        // 0 is the default, so only a positive key is looked up. An unknown key falls back to the
        // list.
        if (key > 0) {
            int index = AppState.sharedQueue.indexOfKey(key);
            if (index >= 0) {
                opened = AppState.sharedQueue.getItem(index);
            }
        }
        if (opened != null) {
            showDetail(opened);
        } else {
            showList();
        }
    }

    public void showList() {
        // The detail view is cleaned before it leaves the screen.
        detailView.clean();
        content.removeAllViews();
        content.addView(noticeList);
        noticeList.setData(AppState.sharedQueue);
        selectButton.setVisibility(View.VISIBLE);
    }

    public void showDetail(CachedResource info) {
        if (info == null) {
            return;
        }
        // Select mode ends first, so the list is unchecked when the user comes back to it.
        setSelect(false);
        content.removeAllViews();
        content.addView(detailView);
        detailView.showInfo(info);
        selectButton.setVisibility(View.GONE);
    }

    /**
     * Select mode shows the check boxes, the delete bar and the select-all box.
     */
    public void setSelect(boolean on) {
        selecting = on;
        noticeList.setMode(on ? (byte) 1 : (byte) 0);
        selectButton.setText(on ? R.string.bt_cancel : R.string.edit);
        checkAll.setVisibility(on ? View.VISIBLE : View.GONE);
        // Any change of mode unchecks select-all.
        setCheckOn(false);
        if (!on) {
            // Leaving select mode reloads the list from the queue.
            noticeList.setData(AppState.sharedQueue);
        }
    }

    /** Follows the list's selection: on when every notice is checked. */
    public void setCheckOn(boolean on) {
        checkAll.setChecked(on);
    }

    void buildProgress(String title, String message) {
        // A new progress dialog replaces the old one instead of stacking. The final false means
        // the user cannot cancel it.
        dismissProgress();
        progress = ProgressDialog.show(this, title, message, true, false);
    }

    void dismissProgress() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            progress = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            setSelect(!selecting);
        } else if (v == checkAll) {
            noticeList.setAllChecked(checkAll.isChecked());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves the detail view, then select mode, and only then closes the
            // center.
            if (detailView.getParent() != null) {
                showList();
                return true;
            }
            if (selecting) {
                setSelect(false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (AppState.sharedQueue != null) {
            // The queue is written on every stop, so it is on disk before the process can be
            // ended.
            AppState.sharedQueue.saveToDisk();
        }
        // Both flags are static, so they are cleared here before the next center starts.
        if (urlHandled || startedFromDetail) {
            urlHandled = false;
            startedFromDetail = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window goes, so none outlives the activity's window.
        dismissProgress();
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        if (detailView != null) {
            detailView.clean();
        }
        if (AppState.sharedQueue != null) {
            AppState.sharedQueue.setChangeListener(null);
            AppState.sharedQueue.setLockListener(null);
        }
        super.onDestroy();
    }

    // The queue calls these from whatever thread loads or syncs it.
    @Override
    public void lockOn() {
        // The queue calls in from other threads; the post moves the work to the main thread.
        handler.post(new NotiProgressRunnable(this));
    }

    @Override
    public void lockOff() {
        handler.post(new NotiDoneRunnable(this));
    }

    @Override
    public void onDownloadSuccess(int newMsgCount) {
        handler.post(new NotiResultRunnable(this, newMsgCount));
    }

    @Override
    public void onDownloadFail(int errorCode, String errorMessage) {
        handler.post(new NotiErrorRunnable(this, errorCode));
    }
}
