/*
 * Runs a search screen that switches between an input mode and a browser mode. Input mode is a
 * scroll view with a result list and hot words; browser mode is a BdFrameController frame window
 * added to the content container. onCreate runs init, builds the views and history, then
 * handleIntent, which uses the keyword extra and the state saved in preferences to decide whether
 * to search, reload the last url or wait for typing; onNewIntent reruns that decision. Background
 * work reaches the UI through uiHandler messages 0, 1 and 2 and through TaskManager tasks 241 and
 * 242. onStop saves or clears the last url and keyword, and onDestroy releases everything and
 * kills the process.
 */
package com.baidu.input_epd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.DialogHelper;
import com.baidu.DownloadStateListener;
import com.baidu.BaseDownloadTask;
import com.baidu.NetworkTask;
import com.baidu.TaskManager;
import com.baidu.UrlRequestStarter;
import com.baidu.UsageStatsStore;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.browser.explorer.frame.BdFrameWindow;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.Option4Process;
import com.baidu.input.search.HotWordsLoader;
import com.baidu.input.search.SearchExtListView;
import com.baidu.input.search.SearchExtScrollView;
import com.baidu.input.search.SearchHotWordsView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImeSearchActivity extends Activity implements View.OnClickListener, DownloadStateListener {
    private static final int ADD_SUGGEST = 2;
    private static final int ADD_URLS = 0;
    private static final int ADD_WORDS = 1;
    private static final int CURRENT_TASK_ID = 242;
    private static final int LOAD_URL_INTERVAL = 100;
    private static final String PROC_PREFIX = ":search";
    /**
     * Cached process name, the package name plus ":search", built on the first isForeGround call.
     */
    private static String searchProcessName = null;
    /**
     * Statistics recorder shared by all instances in the process. It is created once in init,
     * saved in onStop, and lost when release kills the process.
     */
    public static Option4Process statProcess = null;
    BdFrameController browserView;
    /**
     * Together with shouldSaveState, decides in onStop whether the saved url and keyword survive.
     * It starts true, so state is cleared; exit(true) turns it off.
     */
    boolean clearState;
    /**
     * Holds either clipboard manager type, chosen by SDK level in copyToClipboard; the cast there
     * matches the stored type because both steps use the same SDK test.
     */
    private Object clipboardManager;
    private RelativeLayout contentContainer;
    private BroadcastReceiver entryReceiver;
    EditText searchEditText;
    private Button searchButton;
    boolean shouldSaveState;
    private SharedPreferences prefs;
    private boolean useUcBrowser;
    private BdFrameWindow frameWindow;
    VelocityTracker velocityTracker;
    private TextWatcher textWatcher;
    private DownloadStateListener taskCallback;
    private DataSetObserver historyObserver;
    WeakSearchHandler uiHandler;
    private View backButton;
    String keyword;
    private boolean pendingLoad;
    SearchListAdapter resultAdapter;
    private SearchExtListView resultListView;
    List resultList;
    List suggestList;
    List historyList;
    private SearchExtScrollView scrollView;
    private SearchHotWordsView hotWordsView;
    String url;
    /**
     * Set once loadSearch gets a non-empty url and reset by each handleIntent. With an empty
     * keyword, it lets the search button return to the page instead of exiting.
     */
    private boolean urlLoading;
    boolean intentHandled;
    /** The short link of the page being shared, the first string of the short-URL answer. */
    String shareTitle;
    private ProgressDialog loadingDialog;

    static {
        statProcess = null;
        searchProcessName = null;
    }

    public ImeSearchActivity() {
        this.contentContainer = null;
        this.shouldSaveState = false;
        this.clearState = true;
        this.scrollView = null;
        this.keyword = "";
        this.url = "";
        this.pendingLoad = false;
        this.urlLoading = false;
        this.intentHandled = false;
        this.resultListView = null;
        this.resultAdapter = null;
        this.historyList = new ArrayList();
        this.suggestList = new ArrayList();
        this.resultList = new ArrayList();
        this.hotWordsView = null;
        // The observer and receiver are made per instance so that init registers, and release
        // unregisters, the same objects.
        this.historyObserver = new HistoryAdapterObserver(this);
        this.entryReceiver = new LauncherEntryReceiver(this);
    }

    /**
     * commit writes synchronously, so the values are stored before onStop goes on.
     */
    private void saveLastSearch(String url, String keyword) {
        if (this.prefs != null) {
            this.prefs.edit().putString("url", url).putString("keyword", keyword).commit();
        }
    }

    /**
     * Broadcasts the outcome to action com.baidu.input.mm with fromSearch set. For result 1 the
     * second argument goes out as url and the third as both til_str and ttl_notie. For result 2
     * only the fourth goes out as pic_path, and any other result carries no payload.
     */
    final void sendResultBroadcast(byte result, String fileType, String path, String screenName) {
        String action = "com.baidu.input.mm";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("result", result);
        intent.putExtra("fromSearch", true);
        switch (result) {
            case 1:
                intent.putExtra("url", fileType);
                intent.putExtra("til_str", path);
                intent.putExtra("ttl_notie", path);
                break;
            case 2:
                intent.putExtra("pic_path", screenName);
                break;
            default:
        }
        sendBroadcast(intent);
    }

    /**
     * Switches to browser mode, creating the browser on first use, and loads url if it is
     * non-empty. quietLoad posts the load 100 ms later through LoadUrlRunnable; otherwise the url
     * loads at once, tagged with the keyword as source when one is given. An empty url only brings
     * the browser back into view.
     */
    private void loadSearch(String url, String keyword, boolean quietLoad) {
        if (statProcess != null) {
            statProcess.addShort(68);
        }
        if (this.browserView == null) {
            createBrowserView();
        }
        // Applied only on the first load after each intent, because handleIntent sets the flag
        // again every time.
        if (this.pendingLoad) {
            this.browserView.setWiseSuppressed(this.useUcBrowser);
            this.pendingLoad = false;
        }
        hideScrollView();
        showBrowser();
        if (!TextUtils.isEmpty(url)) {
            this.urlLoading = true;
            if (quietLoad) {
                this.uiHandler.postDelayed(new LoadUrlRunnable(this, keyword, url), LOAD_URL_INTERVAL);
            } else if (TextUtils.isEmpty(keyword)) {
                this.browserView.loadUrl(url);
            } else {
                this.browserView.loadUrlWithSource(url, keyword);
            }
        }
        clearInputFocus();
    }

    /**
     * True only if some activity resolving the intent belongs to package gl. A null context or
     * intent, or an empty gl, gives false without querying.
     */
    private static boolean hasPackageActivity(Context cx, Intent view, String gl) {
        boolean has = false;
        if (!(view == null || cx == null || TextUtils.isEmpty(gl))) {
            List<ResolveInfo> list = cx.getPackageManager().queryIntentActivities(view, 1);
            if (list != null && list.size() > 0) {
                for (ResolveInfo ri : list) {
                    if (ri != null && ri.activityInfo != null && gl.equals(ri.activityInfo.packageName)) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    @SuppressLint({"NewApi"})
    final void copyToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getApplicationContext(), R.string.explorer_copy_url_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < 11) {
            if (this.clipboardManager == null) {
                this.clipboardManager = (ClipboardManager) getSystemService("clipboard");
            }
            ((ClipboardManager) this.clipboardManager).setText(text);
        } else {
            if (this.clipboardManager == null) {
                this.clipboardManager = (android.content.ClipboardManager) getSystemService("clipboard");
            }
            ClipData clip = ClipData.newPlainText("text label", text);
            ((android.content.ClipboardManager) this.clipboardManager).setPrimaryClip(clip);
        }
        Toast.makeText(getApplicationContext(), R.string.explorer_copy_url_suceesd, Toast.LENGTH_SHORT).show();
    }

    /**
     * The keyboard is requested only when the view actually took focus.
     */
    private void focusInput(View v) {
        if (v.requestFocus()) {
            ((InputMethodManager) getSystemService("input_method")).showSoftInput(v, 1);
        }
    }

    // Sets the value of the first "from" query parameter found, or appends one when none exists.
    private String buildUrl(String keyword) {
        // Appends the encoded keyword to the home url, then looks for "&from=" before "?from=";
        // whichever label is tried first and present wins, even if the other one appears earlier.
        // Example: "s?from=x&word=cat" has no "&from=", so start lands after "?from=" and end at
        // the next "&", giving "s?from=1001560r&word=cat".
        String c = BdFrameController.getHomeUrl(this) + encode(keyword);
        String label1 = "&from=";
        String label2 = "?from=";
        String labels = label1 + "," + label2;
        int start = 0;
        int end = 0;
        for (String label : labels.split(",")) {
            int lab1First = c.indexOf(label);
            if (lab1First != -1) {
                start = lab1First + label.length();
                String temp = c.substring(start);
                end = start + temp.length();
                int first = temp.indexOf("&");
                if (first != -1) {
                    end = start + first;
                }
                break;
            }
        }
        // Reached when no label was found, so start and end both stay 0, or when the value after
        // the label is empty; a new parameter is appended instead.
        if (end <= start) {
            return c + "&from=1001560r";
        }
        // Keeps the tail from the "&" onward when the value ended before the end of the string;
        // otherwise the value ran to the end and is simply replaced.
        return end < c.length() ? c.substring(0, start) + "1001560r" + c.substring(end) : c.substring(0, start) + "1001560r";
    }

    /**
     * Debounces suggestions: any queued message 2 is dropped before a new one is posted 20 ms
     * later, so fast typing leaves only the last encoded keyword queued.
     */
    final void scheduleSuggest(String keyword) {
        this.uiHandler.removeMessages(ADD_SUGGEST);
        this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(ADD_SUGGEST, encode(keyword)), 20);
    }

    /**
     * Posts the string as message 0 at once, with no encoding or delay.
     */
    final void sendSuggest(String suggestList) {
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(ADD_URLS, suggestList));
    }

    /**
     * Puts the text into the edit box with textWatcher detached around setText, so the change is
     * not handled as typing. Null becomes "" so the caret can be moved to the end.
     */
    final void setKeyword(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        this.keyword = url;
        this.searchEditText.removeTextChangedListener(this.textWatcher);
        this.searchEditText.setText(this.keyword);
        this.searchEditText.setSelection(this.keyword.length());
        this.searchEditText.addTextChangedListener(this.textWatcher);
        updateSearchButton(this.keyword);
    }

    /**
     * Does nothing once the activity is finishing. Empty text labels the button cancel and shows
     * it only when the scroll view is visible and a url has been loaded; other text labels it
     * search and shows it.
     */
    final void updateSearchButton(String text) {
        if (!isFinishing()) {
            if (TextUtils.isEmpty(text)) {
                this.searchButton.setText(getResources().getString(R.string.bt_cancel));
                if (!isScrollVisible() || !this.urlLoading) {
                    hideSearchButton();
                } else {
                    showSearchButton();
                }
            } else {
                this.searchButton.setText(getResources().getString(R.string.bt_search));
                showSearchButton();
            }
        }
    }

    /**
     * Trims, drops a backslash in front of %, _ or another backslash, turns two single quotes into
     * one, then URL-encodes as UTF-8. Null or empty input comes back unchanged. Example: " 50% off
     * " becomes "50% off" and then "50%25+off".
     */
    private String encode(String keyword) {
        String result = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            result = keyword.trim().replace("\\\\", "\\").replace("\\%", "%").replace("\\_", "_").replace("''", "'");
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shown while a share waits for its short url; the activity exits once the share is sent.
     */
    final void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
        } else if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    final void sendHotWords(String[] date) {
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(ADD_WORDS, date));
    }

    /**
     * Typed text without surrounding spaces; the close buttons use it to tell an empty box from a
     * filled one.
     */
    final String getInputText() {
        return this.searchEditText.getText().toString().trim();
    }

    /**
     * Decides the screen for each intent. The keyword and uc_browser extras are read only when
     * extras exist; otherwise the previous keyword stays. With no keyword, the saved keyword and
     * url are restored. If there is no saved url, the screen enters input mode and posts
     * suggestions; then, for an empty keyword, message 1 is posted with null and task 241
     * cancelled, else a suggestion is scheduled. A saved url is reloaded with the delayed load. A
     * keyword is searched with the delayed load, and the box text is synced last in every case.
     */
    private void handleIntent(Intent intent) {
        this.intentHandled = false;
        this.urlLoading = false;
        boolean handled = (intent == null || intent.getExtras() == null) ? false : true;
        if (handled) {
            this.keyword = intent.getExtras().getString("keyword");
            this.useUcBrowser = intent.getExtras().getBoolean("uc_browser", false);
        }
        this.pendingLoad = true;
        BdFrameController.initDownloadManager(this);
        if (TextUtils.isEmpty(this.keyword)) {
            restoreState();
            if (TextUtils.isEmpty(this.url)) {
                getWindow().setSoftInputMode(36);
                showInputMode();
                sendSuggest(this.keyword);
                if (TextUtils.isEmpty(this.keyword)) {
                    sendHotWords(null);
                    cancelLoadTask();
                } else {
                    scheduleSuggest(this.keyword);
                }
            } else {
                getWindow().setSoftInputMode(35);
                loadSearch(this.url, null, true);
            }
        } else {
            getWindow().setSoftInputMode(35);
            search(this.keyword, true);
        }
        setKeyword(this.keyword);
    }

    final void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Must run before the views and handleIntent: it creates prefs and uiHandler, which they use,
     * and registers the history observer and entry receiver that release unregisters. statProcess
     * is created only if the process has none yet.
     */
    private void init() {
        this.prefs = AppState.getPrefs(this);
        AbsLinkHandler.setContext(this);
        this.uiHandler = new WeakSearchHandler(this);
        AppStrings.initStrings(this, true);
        DeviceInfo.initStorageDirs(this);
        DeviceInfo.getSysParam(getResources());
        DeviceInfo.initAppInfo(this);
        DeviceInfo.initDeviceParams(this);
        if (statProcess == null) {
            statProcess = new Option4Process((byte) 1);
            statProcess.logResetVer(AppState.verName);
        }
        UsageStatsStore.getInstance(this).registerObserver(this.historyObserver);
        registerReceiver(this.entryReceiver, new IntentFilter("com.baidu.input.entry.launcer"));
    }

    /**
     * Finds the process named package plus ":search" and reports whether its importance is
     * foreground. Gives false when that process isn't listed or the list is null.
     */
    public static boolean isForeGround(Context ct) {
        if (TextUtils.isEmpty(searchProcessName)) {
            searchProcessName = ct.getPackageName() + PROC_PREFIX;
        }
        List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) ct.getSystemService("activity")).getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (searchProcessName.equals(proc.processName)) {
                    return proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Starts a request under task id 242 with the encoded keyword and reports to taskCallback;
     * cancelSuggestTask cancels the same id.
     */
    final void startRequest(String url, String keyword, String tag) {
        String label = encode(keyword);
        new UrlRequestStarter(url, label, tag, CURRENT_TASK_ID, this.taskCallback).start();
    }

    /**
     * Empty keywords are ignored. Otherwise task 241 is cancelled, the keyword is recorded in
     * usage history and the built url is loaded, with keep choosing the delayed load.
     */
    final void search(String keyword, boolean keep) {
        if (!TextUtils.isEmpty(keyword)) {
            if (statProcess != null) {
                statProcess.addShort(66);
            }
            cancelLoadTask();
            UsageStatsStore.getInstance(this).recordUpload(keyword);
            loadSearch(buildUrl(keyword), keyword, keep);
        }
    }

    /**
     * taskCallback must exist before startRequest runs, and textWatcher is the same object that
     * setKeyword detaches and reattaches.
     */
    private void setupViews() {
        this.contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        this.backButton = findViewById(R.id.back_button);
        this.backButton.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        this.searchButton = (Button) findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(this);
        this.taskCallback = new SearchStateListener(this);
        this.searchEditText = (EditText) findViewById(R.id.search_edittext);
        this.searchEditText.setOnKeyListener(new EnterKeyListener(this));
        this.searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
        this.textWatcher = new SearchTextWatcher(this);
        this.searchEditText.setSelectAllOnFocus(true);
        this.searchEditText.addTextChangedListener(this.textWatcher);
        this.hotWordsView = (SearchHotWordsView) findViewById(R.id.hotwords_container);
        this.hotWordsView.setData(HotWordsLoader.getHotWords(this));
        this.hotWordsView.setSearchHotWordsListener(new SearchResultCallback(this));
    }

    /**
     * Called from onDestroy. Frees the dialog and browser, unregisters what init registered, then
     * kills its own process, so the static fields start over in a new process.
     */
    final void release() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (this.browserView != null) {
            this.browserView.destroy();
            this.browserView = null;
        }
        unregisterReceiver(this.entryReceiver);
        UsageStatsStore.getInstance(this).unregisterObserver(this.historyObserver);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void setupResultViews() {
        this.scrollView = (SearchExtScrollView) findViewById(R.id.scrollView);
        this.scrollView.setOnTouchListener(new SwipeTouchListener(this));
        this.resultListView = (SearchExtListView) findViewById(R.id.listview);
        this.resultAdapter = new SearchListAdapter(this, this.resultList, this.suggestList);
        this.resultListView.setAdapter(this.resultAdapter);
        this.resultListView.setOnItemClickListener(new HistoryItemClickListener(this));
        this.resultListView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));
    }

    /**
     * Initialises the controller class, then creates the controller and wires it to uiHandler and
     * the menu and frame listeners. Its frame window is added to fill contentContainer, and
     * frameWindow stays null until this runs.
     */
    private void createBrowserView() {
        BdFrameController.init2(this);
        this.browserView = new BdFrameController(this);
        this.browserView.setActivity(this);
        this.browserView.setHandler(this.uiHandler);
        this.browserView.registerContextMenu(this);
        this.browserView.setMenuListener(new SearchMenuCallback(this));
        this.browserView.setPopMenuListener(new PopMenuActionHandler(this));
        this.browserView.setFrameInteractionListener(new FrameInteractionListener(this));
        RelativeLayout.LayoutParams params = Build.VERSION.SDK_INT < 8 ? new RelativeLayout.LayoutParams(-1, -1) : new RelativeLayout.LayoutParams(-1, -1);
        this.frameWindow = this.browserView.getFrameWindow();
        this.contentContainer.addView(this.frameWindow, params);
    }

    private void showBrowser() {
        if (this.frameWindow.getVisibility() != 0) {
            this.frameWindow.setVisibility(0);
        }
    }

    private boolean isBrowserVisible() {
        return this.frameWindow.getVisibility() == 0;
    }

    private void hideBrowser() {
        if (this.frameWindow != null && this.frameWindow.getVisibility() == 0) {
            this.frameWindow.setVisibility(8);
        }
    }

    /**
     * An empty adapter hides the list and shows hot words; with any rows, the reverse happens.
     */
    final void refreshResults() {
        if (this.resultAdapter.getCount() == 0) {
            this.resultListView.setVisibility(8);
            this.hotWordsView.setVisibility(0);
        } else {
            this.resultListView.setVisibility(0);
            this.hotWordsView.setVisibility(8);
        }
        this.resultAdapter.notifyDataSetChanged();
    }

    final void showInputMode() {
        hideBrowser();
        showScrollView();
        focusInput(this.searchEditText);
    }

    private void showScrollView() {
        if (this.scrollView.getVisibility() != 0) {
            this.scrollView.setVisibility(0);
        }
    }

    private boolean isScrollVisible() {
        return this.scrollView.getVisibility() == 0;
    }

    private void hideScrollView() {
        if (this.scrollView.getVisibility() == 0) {
            this.scrollView.setVisibility(8);
        }
    }

    private void clearInputFocus() {
        this.searchEditText.clearFocus();
        hideKeyboard(this.searchEditText);
    }

    final void cancelLoadTask() {
        if (TaskManager.hasTask(241)) {
            TaskManager.getTask(241).cancel();
        }
    }

    final void cancelSuggestTask() {
        if (TaskManager.hasTask(CURRENT_TASK_ID)) {
            TaskManager.getTask(CURRENT_TASK_ID).cancel();
        }
    }

    /**
     * Clears historyList first, so calling this again does not duplicate entries from the usage
     * store.
     */
    final void loadHistory() {
        this.historyList.clear();
        Iterator it = UsageStatsStore.getInstance(this).getHistoryNames().iterator();
        while (it.hasNext()) {
            this.historyList.add((String) it.next());
        }
    }

    /**
     * Missing keys read as empty strings, which handleIntent treats as no saved state.
     */
    private void restoreState() {
        if (this.prefs != null) {
            this.keyword = this.prefs.getString("keyword", "");
            this.url = this.prefs.getString("url", "");
        }
    }

    private void clearSavedState() {
        if (this.prefs != null) {
            this.prefs.edit().remove("keyword").remove("url").commit();
        }
    }

    private void showSearchButton() {
        this.searchButton.setVisibility(0);
    }

    private void hideSearchButton() {
        this.searchButton.setVisibility(8);
    }

    /**
     * Finishes at once when there is no browser or it isn't downloading; otherwise a confirmation
     * dialog gets the flag. With true, onStop saves the url and keyword instead of clearing them,
     * and false leaves both flags unchanged.
     */
    public void exit(boolean clearCache) {
        if (this.browserView == null || !this.browserView.isDownloading()) {
            if (clearCache) {
                this.shouldSaveState = true;
                this.clearState = false;
            }
            super.finish();
            return;
        }
        DialogHelper.createConfirmDialog(this, R.drawable.noti, getString(R.string.search_exit_title), getString(R.string.search_exit_message), R.string.bt_confirm, new ConfirmExitListener(this, clearCache), R.string.bt_cancel, new DismissOnlyListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.browserView != null) {
            this.browserView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        exit(false);
    }

    /**
     * Search button: an empty keyword returns to the loaded page if there is one, or else exits. A
     * keyword is searched with an immediate load. Back and close record 84 for an empty box or 86
     * otherwise, then exit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            if (TextUtils.isEmpty(this.keyword)) {
                if (this.urlLoading) {
                    loadSearch(null, null, false);
                } else {
                    exit(false);
                }
            } else {
                search(this.keyword, false);
            }
            updateSearchButton(this.keyword);
        } else if (v.getId() == R.id.back_button || v.getId() == R.id.close_btn) {
            if (TextUtils.isEmpty(getInputText())) {
                if (statProcess != null) {
                    statProcess.addShort(84);
                }
            } else if (statProcess != null) {
                statProcess.addShort(86);
            }
            exit(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
        setContentView(R.layout.search_main);
        setupViews();
        setupResultViews();
        loadHistory();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The browser sees the key first, and only a key it leaves unconsumed gets the default
        // handling.
        if (this.browserView == null || !this.browserView.onKeyUp(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.browserView != null) {
            this.browserView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.browserView != null) {
            this.browserView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStateChange(BaseDownloadTask task, int state) {
        // Acts only on state 3: a successful task's result strings go out as message 1, and error
        // type 2 reschedules the task.
        if (state == 3) {
            if (task.isSuccess()) {
                sendHotWords(((NetworkTask) task).getResultStrings());
            } else if (task.getErrorType() == 2) {
                TaskManager.schedule(this, task);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.browserView != null) {
            this.url = this.browserView.getCurrentUrl();
        } else {
            this.url = "";
        }
        if (this.shouldSaveState && isBrowserVisible()) {
            saveLastSearch(this.url, this.keyword);
        }
        if (this.clearState || isScrollVisible()) {
            clearSavedState();
        }
        statProcess.save(true);
    }
}
