/*
 * Shows skin and theme pages in one activity, swapping a page into contentLayout according to the
 * integer tabIndex. onCreate checks a launch key, picks the starting tab and builds a title bar, a
 * content area and a bottom button. onStart shows a progress dialog and runs run() on a worker
 * thread, which prepares files and ThemeManager and then posts ThemeLoadRunnable back through
 * handler. handleTabClick makes direct jumps and changeView takes forward and back steps through
 * resolveTab; both end in setupView. releaseResources drops cached pages once the activity is
 * finishing.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.theme.SearchHistoryView;
import com.baidu.input.theme.StoreDetailPage;
import com.baidu.input.theme.ThemeSkinPanel;
import com.baidu.input.theme.StoreSkinPage;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input.theme.ThemeSelectPanel;
import com.baidu.input.theme.ThemeManager;
import com.baidu.input.theme.ThemeDetailView;
import com.baidu.input.theme.ThemeBaseAdapter;
import com.baidu.input.theme.ThemeStoreView;
import com.baidu.input.theme.ThemeTitleBar;

import java.io.File;

public final class ImeThemeActivity extends Activity implements View.OnClickListener, Runnable {
  /**
   * This is set true once onCreate passes the key check, and false when setupView meets an unknown
   * tab. clearViewReferences releases ThemeManager and ThemeBaseAdapter only while it is false.
   */
  boolean resourcesLoaded;
  private LinearLayout mainLayout = null;
  private LinearLayout contentLayout = null;

  /**
   * Page numbers as setupView handles them: 1 and 2 are the two lists with a store button, 3 the
   * local skin store, 4 the theme category store, 5 the store detail, 6 and 7 the search history,
   * 9 theme search results and 10 online skin results. Any other value finishes the activity.
   */
  private int tabIndex;
  /**
   * Holds the tab shown before the last forward step or direct jump; the value -1 means none yet.
   * resolveTab reads it when going back from 5, 6 or 7.
   */
  private int previousTab = -1;
  private ThemeSkinPanel currentContent;
  private StoreDetailPage skinDetailView;
  private ThemeTitleBar searchBar;
  private TextView bottomButton;
  /**
   * The handler is created with the activity on the main thread, so runnables posted from run() on
   * the worker thread execute on the UI thread.
   */
  private Handler handler = new Handler();
  private ThemeSelectPanel skinView;
  private ThemeStoreView themeStoreView;
  private StoreSkinPage skinStoreView;
  public boolean interactive = true;
  private SearchHistoryView searchSkinPage;
  private SearchHistoryView searchThemePage;
  private View currentView;
  public String currentSkinPath;
  public String currentSkinName;
  /**
   * The field is static, so the first run() reads the file and later instances reuse it.
   */
  public static String[] themeParseData;
  private ProgressDialog progressDialog;
  private StoreSkinPage lastSkinView;
  BroadcastReceiver receiver;
  private String searchKeyword;
  private StoreSkinPage skinSearchView;
  private ThemeStoreView themeSearchView;
  public static int screenWidth;
  public static int screenHeight;
  public static float density;
  public ImeThemeActivity()
  {
    this.receiver = new ThemeCloseReceiver(this);
    this.searchKeyword = "";
  }

  private void clean() {
    if ((this.currentView != null) && ((this.currentView instanceof ThemeDetailView)))
      ((ThemeDetailView)this.currentView).clean();
  }

  // forward opens the store or detail page of the current tab, back returns to the page it came from
  private int resolveTab(boolean paramBoolean)
  {
    // Tabs without a case keep their number, so a forward step from 4, 5, 6, 7 or 9 redraws the
    // same page. For example, a forward step from 3 records previousTab 3 and shows 5, and back
    // from 5 gives 3 again; a detail page opened from 10 returns to 10. Back from 1 or 2 gives 0,
    // which setupView treats as finish.
    int i = this.tabIndex;
    if (paramBoolean)
      switch (this.tabIndex) {
      case 1:
        i = 3;
        break;
      case 2:
        i = 4;
        break;
      case 3:
      case 10:
        i = 5;
        break;
      }
    else
      switch (this.tabIndex) {
      case 1:
      case 2:
        i = 0;
        break;
      case 3:
        i = 1;
        break;
      case 4:
        i = 2;
        break;
      case 5:
        i = this.previousTab == 10 ? 10 : 3;
        break;
      case 6:
        i = this.previousTab == 9 ? 9 : 4;
        break;
      case 7:
        i = this.previousTab == 10 ? 10 : 3;
        break;
      case 9:
        i = 4;
        break;
      case 10:
        i = 3;
        break;
      }
    return i;
  }

  final void setupView()
  {
    // Each case sets the background and header, and shows the bottom button only on 1 and 2. It
    // reuses the cached page or creates it on first visit.
    if (!isFinishing()) {
      this.contentLayout.removeAllViews();
      String str1 = getString(R.string.skin);
      String str2 = getString(R.string.theme);
      String str3 = getString(R.string.skin_store);
      String str4 = getString(R.string.theme_store);
      ViewGroup nextView;
      switch (this.tabIndex) {
      case 1:
        // Tabs 1 and 2 are saved in preference slot 22, which onCreate uses as the start tab when
        // no index is passed.
        AppState.prefs.setData(22, 1);
        this.mainLayout.setBackgroundColor(-2236961);
        this.searchBar.setTabs(str1, str2, 2);
        this.bottomButton.setText(R.string.skin_go_store);
        this.bottomButton.setVisibility(0);
        if (this.currentContent == null) {
          this.currentContent = new ThemeSkinPanel(this);
        }
        nextView = this.currentContent;
        break;
      case 2:
        AppState.prefs.setData(22, 2);
        this.mainLayout.setBackgroundColor(-1315859);
        this.searchBar.setTabs(str1, str2, 1);
        this.bottomButton.setText(R.string.theme_go_store);
        this.bottomButton.setVisibility(0);
        if (this.skinView == null) {
          this.skinView = new ThemeSelectPanel(this);
        }
        nextView = this.skinView;
        break;
      case 3:
        this.mainLayout.setBackgroundColor(-2236961);
        this.searchBar.setTab(str3);
        this.bottomButton.setVisibility(8);
        if (this.skinStoreView == null) {
          this.skinStoreView = StoreSkinPage.createLocal(this);
        }
        nextView = this.skinStoreView;
        // Entering either store clears the keyword, so a later search page opens with an empty
        // input.
        this.searchKeyword = "";
        break;
      case 4:
        this.mainLayout.setBackgroundColor(-2236961);
        this.searchBar.setTab(str4);
        this.bottomButton.setVisibility(8);
        if (this.themeStoreView == null) {
          this.themeStoreView = ThemeStoreView.newCategory(this);
        }
        nextView = this.themeStoreView;
        this.searchKeyword = "";
        break;
      case 6:
        this.mainLayout.setBackgroundColor(-2236961);
        this.bottomButton.setVisibility(8);
        if (this.searchSkinPage == null) {
          this.searchSkinPage = SearchHistoryView.createSkinSearch(this);
        }
        nextView = this.searchSkinPage.getRootView();
        // The history page is first searched with an empty query; hintSearch then runs its own
        // text after the switch.
        this.searchSkinPage.search("");
        this.searchBar.setInput(this.searchKeyword);
        break;
      case 7:
        this.mainLayout.setBackgroundColor(-2236961);
        this.bottomButton.setVisibility(8);
        if (this.searchThemePage == null) {
          this.searchThemePage = SearchHistoryView.createThemeSearch(this);
        }
        nextView = this.searchThemePage.getRootView();
        this.searchThemePage.search("");
        this.searchBar.setInput(this.searchKeyword);
        break;
      case 9:
        this.mainLayout.setBackgroundColor(-2236961);
        this.bottomButton.setVisibility(8);
        if (this.themeSearchView == null) {
          this.themeSearchView = ThemeStoreView.newSearch(this);
        }
        nextView = this.themeSearchView;
        this.searchBar.setInput(this.searchKeyword);
        break;
      case 10:
        this.mainLayout.setBackgroundColor(-2236961);
        this.bottomButton.setVisibility(8);
        if (this.skinSearchView == null) {
          this.skinSearchView = StoreSkinPage.createOnline(this);
        }
        nextView = this.skinSearchView;
        this.searchBar.setInput(this.searchKeyword);
        break;
      case 5:
        this.mainLayout.setBackgroundColor(-2236961);
        // This case needs setLastSkinView to have been called first. The detail page takes that
        // page's current skin, and the skin's name replaces the header while the search field is
        // hidden.
        ThemeFileUtil skin = this.lastSkinView.getSkin();
        this.searchBar.setTab(skin.name);
        this.searchBar.hideSearch();
        this.bottomButton.setVisibility(8);
        if (this.skinDetailView == null) {
          this.skinDetailView = new StoreDetailPage(this);
        }
        this.skinDetailView.setInfo(skin);
        nextView = this.skinDetailView;
        break;
      case 8:
      default:
        // Unknown tabs, including 0 after a back step from 1 or 2, clear resourcesLoaded, so the
        // release after finishing also frees the shared theme data.
        this.resourcesLoaded = false;
        finish();
        return;
      }
      // The outgoing page is cleaned before currentView moves on. The new page is updated only
      // after it is attached.
      clean();
      this.currentView = nextView;
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
      this.contentLayout.addView(this.currentView, localLayoutParams);
      this.searchBar.postInvalidate();
      this.mainLayout.requestLayout();
      update();
    }
  }

  private void update() {
    if ((this.currentView != null) && ((this.currentView instanceof ThemeDetailView)))
      ((ThemeDetailView)this.currentView).update();
  }

  private void releaseResources()
  {
    // Nothing happens unless the activity is finishing, so an ordinary onStop keeps the cached
    // pages. Repeated calls find the fields already null.
    if (isFinishing()) {
      if (this.currentView != null) {
        clean();
        this.currentView = null;
      }
      dismissProgress();
      clearViewReferences();
      AppState.fastMode = true;
      AppState.enableHints = true;
    }
  }

  final void clearViewReferences()
  {
    if (this.mainLayout != null) {
      this.mainLayout.removeAllViews();
    }
    this.skinView = null;
    this.themeStoreView = null;
    this.currentContent = null;
    this.skinStoreView = null;
    this.skinDetailView = null;
    this.searchBar = null;
    this.bottomButton = null;
    this.mainLayout = null;
    this.contentLayout = null;
    // resourcesLoaded is false only after a failed key check or an unknown tab, so a normal close
    // skips these two release calls.
    if (!this.resourcesLoaded) {
      ThemeManager.release();
      ThemeBaseAdapter.release();
    }
    System.gc();
  }

  private SearchHistoryView getSearchPage() {
    // Tabs 6 and 9 map to the skin history page, 7 and 10 to the theme history page, and any other
    // tab to null.
    if ((this.tabIndex == 6) || (this.tabIndex == 9))
      return this.searchSkinPage;
    if ((this.tabIndex == 7) || (this.tabIndex == 10)) {
      return this.searchThemePage;
    }
    return null;
  }

  private ThemeDetailView getActiveSearchView() {
    // Tabs 6 and 9 map to themeSearchView and 7 and 10 to skinSearchView. Either may still be null
    // before its tab has been shown.
    if ((this.tabIndex == 9) || (this.tabIndex == 6))
      return this.themeSearchView;
    if ((this.tabIndex == 10) || (this.tabIndex == 7)) {
      return this.skinSearchView;
    }
    return null;
  }

  private void switchToSearchTab() {
    // The jump goes to history page 6 from 4 or 9, and to 7 from any other tab. handleTabClick
    // ignores it if that page is already shown.
    int i = this.tabIndex == 4 || this.tabIndex == 9 ? 6 : 7;
    handleTabClick(i);
  }

  private void switchToStoreSearchTab() {
    // The jump goes to results page 9 from 6 or 9, and to 10 from any other tab.
    int i = this.tabIndex == 6 || this.tabIndex == 9 ? 9 : 10;
    handleTabClick(i);
  }

  public final void changeView(boolean paramBoolean) {
    // Without an SD card only a toast appears and the tab stays. Only forward steps record
    // previousTab.
    DeviceInfo.initStorageDirs(this);
    if (!AppState.hasSDcard)
      Toast.makeText(this, getString(R.string.sdcard_removed), 0).show();
    else {
      if (paramBoolean)
        this.previousTab = this.tabIndex;
      this.tabIndex = resolveTab(paramBoolean);
      setupView();
    }
  }

  public void dismissProgress() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  public void finish()
  {
    releaseResources();
    super.finish();
  }
  public Handler getHandler() {
    return this.handler;
  }
  public void goBack() {
    if ((this.tabIndex == 7) || (this.tabIndex == 6) || (this.tabIndex == 10) || (this.tabIndex == 9))
      changeView(false);
    else
      finish();
  }

  public final void handleTabClick(int i) {
    // Jumps to 1, 2, 6, 7, 9 or 10 record previousTab, and a jump to the tab already shown does
    // nothing. Any other number acts as a back step.
    DeviceInfo.initStorageDirs(this);
    if (!AppState.hasSDcard)
      Toast.makeText(this, getString(R.string.sdcard_removed), 0).show();
    else
      switch (i) {
      case 1:
      case 2:
      case 6:
      case 7:
      case 9:
      case 10:
        if (this.tabIndex == i) break;
        this.previousTab = this.tabIndex;
        this.tabIndex = i;
        setupView();
        break;
      case 3:
      case 4:
      case 5:
      case 8:
      default:
        changeView(false);
      }
  }

  public void hintSearch(String paramString)
  {
    // The keyword is stored before any switch, so setupView copies it into the search field of the
    // page it shows.
    this.searchKeyword = paramString;
    SearchHistoryView localPage = getSearchPage();
    // If no search page exists yet, or one exists but is not shown, the activity switches tabs
    // first; the search is skipped if no page is available after that.
    if ((localPage == null) || (localPage.getRootView() != this.currentView)) {
      switchToSearchTab();
      localPage = getSearchPage();
    }
    if (localPage != null)
      localPage.search(paramString);
  }

  public void initSearch() {
    switchToSearchTab();
  }

  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The default skin is selected when the child returns RESULT_OK (-1) or an intent whose action
    // is the text "false", but only if the ThemeSelectPanel page exists.
    if (((resultCode == -1) || ((data != null) && ("false".equals(data.getAction())))) && (this.skinView != null)) {
      this.skinView.selectDefaultSkin();
    }
  }

  public void onClick(View v) {
    // Without a network only a toast appears. On tabs other than 1 and 2, or while auto update is
    // not disabled, the button steps forward into the store. Otherwise it launches an action with
    // "3" for tab 1 or "4" for tab 2, and stores a ThemeChangeCallback in
    // ImeUserExperienceActivity.
    DeviceInfo.isOnline(this);
    if (AppState.netStat <= 0)
      Toast.makeText(this, AppStrings.messages[40], 0).show();
    else if (((this.tabIndex != 2) && (this.tabIndex != 1)) || (!AppState.isAutoUpDisabled()))
      changeView(true);
    else {
      int i = this.tabIndex == 2 ? 4 : 3;
      ImeIntentFactory.launchAction(this, (byte) 37, "" + i);
      ImeUserExperienceActivity.keyHandHost = new ThemeChangeCallback(this);
    }
  }

  public final void onConfigurationChanged(Configuration paramConfiguration) {
    super.onConfigurationChanged(paramConfiguration);
    DeviceInfo.getSysParam(getResources());
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    density = localDisplayMetrics.density;
    screenWidth = localDisplayMetrics.widthPixels;
    screenHeight = localDisplayMetrics.heightPixels;
    AppState.isPortrait = (paramConfiguration.orientation == 1);
    update();
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    int key = intent.getIntExtra("key", 0);

    // Any other or missing "key" value finishes at once, leaving resourcesLoaded false and no
    // receiver registered; the catch in onDestroy allows for that.
    if (key != 48424) {
      finish();
    } else {
      this.resourcesLoaded = true;

      AppState.prefs.addCount((short) 200);
      AppStrings.load(this, true);

      DeviceInfo.initStorageDirs(this);
      if (!AppState.hasSDcard) {
        Toast.makeText(this, getString(R.string.sdcard_removed), 0).show();
        finish();
      } else {
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);

        this.tabIndex = intent.getIntExtra("index", 0);
        if (this.tabIndex == 0) {
          this.tabIndex = AppState.prefs.getData(22);
        }
        // Only tabs 1 through 4 are accepted at launch; a saved or passed value of 0, above 4, or
        // negative falls back to the skin list.
        if ((this.tabIndex <= 0) || (this.tabIndex > 4)) {
          this.tabIndex = 1;
        }
        SharedPreferences prefs = AppState.getPrefs(this);
        this.currentSkinPath = prefs.getString("SKT1", getString(R.string.label_def));
        this.currentSkinName = prefs.getString("SKT1_name", getString(R.string.label_def));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        RelativeLayout rootLayout = new RelativeLayout(this, null);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(-1, -1);

        this.mainLayout = new LinearLayout(this, null);
        this.mainLayout.setOrientation(1);
        this.mainLayout.setBackgroundColor(-2236961);

        this.searchBar = new ThemeTitleBar(this, null);
        searchBar.setTabs(null, null, 0);
        this.mainLayout.addView(searchBar);

        this.contentLayout = new LinearLayout(this, null);
        // A wrap_content height with weight 1 lets the content area fill the height left between
        // the title bar and the bottom button.
        LinearLayout.LayoutParams contentParams = 
          new LinearLayout.LayoutParams(-1, -2, 1F);
        mainLayout.addView(this.contentLayout, contentParams);

        this.bottomButton = new TextView(this);
        this.bottomButton.setTextColor(-1);
        this.bottomButton.setTextSize(16.0F);
        this.bottomButton.setGravity(17);
        this.bottomButton.setBackgroundResource(R.drawable.mm_bottom_btn_selector);
        this.bottomButton.setVisibility(0);
        this.bottomButton.setOnClickListener(this);
        
        // The button is 42 dp tall, converted to pixels by density; at density 2.0 this gives 84
        // px.
        LinearLayout.LayoutParams imageParams = 
          new LinearLayout.LayoutParams(-1, (int)(42.0F * density), 0F);
        mainLayout.addView(this.bottomButton, imageParams);
        rootLayout.addView(this.mainLayout, rootParams);

        if (PrefConfig.feature32Enabled) {
          View demoView = new View(this, null);
          demoView.setBackgroundColor(2130706432);
          rootLayout.addView(demoView, rootParams);
        }
        setContentView(rootLayout);

        // This instance sends the close broadcast with its hashCode before it registers its own
        // receiver for that action.
        Intent closeIntent = new Intent("action_close_theme_activity");
        closeIntent.putExtra("key_hashcode", hashCode());
        sendBroadcast(closeIntent);

        IntentFilter filter1 = new IntentFilter("com.baidu.input.entry.launcer");
        IntentFilter filter2 = new IntentFilter("action_close_theme_activity");
        // One receiver serves both filters, so the single unregisterReceiver call in onDestroy
        // removes both.
        registerReceiver(this.receiver, filter1);
        registerReceiver(this.receiver, filter2);
      }
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    if (this.receiver != null) {
      try {
        unregisterReceiver(this.receiver);
      } catch (IllegalArgumentException e) {
        // not registered when onCreate finished early
      }
      this.receiver = null;
    }
    releaseResources();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back (key code 4) is consumed on press, so the platform does not finish the activity.
    // onKeyUp then takes a back step, which from 1 or 2 reaches tab 0 and closes the activity.
    if (keyCode == 4) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int i, KeyEvent event) {
    boolean flag;
    if (i == 4) {
      changeView(false);
      flag = true;
    } else {
      flag = super.onKeyUp(i, event);
    }
    return flag;
  }

  public final boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if ((this.tabIndex == 3) && (this.currentView == this.skinStoreView)) {
      AppState.timestamps[0] = 0L;
      this.skinStoreView.loadSkins();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  public boolean onPrepareOptionsMenu(Menu paramMenu) {
    paramMenu.clear();
    // Returning false hides the menu, so the refresh item exists only while the local skin store
    // page is shown.
    if ((this.tabIndex != 3) || (this.currentView != this.skinStoreView)) {
      return false;
    }
    paramMenu.add(0, 0, 0, R.string.bt_refresh);
    return super.onPrepareOptionsMenu(paramMenu);
  }

  protected void onStart()
  {
    super.onStart();
    // onStart runs on each return to the foreground, so the dialog and the worker thread start
    // again each time.
    showProgressDialog((byte) 49, false, null);
    new Thread(this).start();
  }

  protected final void onStop() {
    super.onStop();
    releaseResources();
  }
  public boolean requestInputFocus() {
    return this.searchBar.requestInputFocus();
  }
  public void run() {
    try {
      Thread.sleep(20L);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    if (themeParseData == null) {
      themeParseData = SysFileManager.read(this, "themeparse");
    }
    DeviceInfo.initStorageDirs(this);
    File localFile1 = new File(AppStrings.paths[39]);

    if (!localFile1.exists()) {
      localFile1.mkdir();
    }
    SysFileManager.copyInitialAssets(this);
    ThemeManager.init(this);
    // When flag 1880 is set, the cache is cleaned once and the flag is cleared, so later starts
    // skip the clean.
    if (AppState.prefs.getFlag(1880)) {
      ThemeManager.cleanCache();
      AppState.prefs.setFlag(1880, false);
    }
    this.handler.post(new ThemeLoadRunnable(this));
  }
  public void setLastSkinView(StoreSkinPage paramSkinView) {
    this.lastSkinView = paramSkinView;
  }

  public final void showProgressDialog(byte parseKey, boolean z, DialogInterface.OnDismissListener dismissListener) {
    // A new dialog is built only when none exists or the old one is not showing. A call made while
    // one is showing keeps that dialog's message and listener.
    if (this.progressDialog == null || !this.progressDialog.isShowing()) {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setTitle(AppStrings.messages[42]);
      this.progressDialog.setMessage(AppStrings.getMessage(parseKey));
      this.progressDialog.setCancelable(z);
      this.progressDialog.setOnDismissListener(dismissListener);
      this.progressDialog.show();
    }
  }
  public void showSearch(String paramString) {
    // Empty or null text is ignored. The query is added to the current tab's history before any
    // switch; the matching results page then gets the keyword and bumps counter 402 for
    // ThemeStoreView or 400 for StoreSkinPage.
    if (!TextUtils.isEmpty(paramString)) {
      this.searchKeyword = paramString;
      SearchHistoryView localPage = getSearchPage();
      if (localPage != null) {
        localPage.addHistory(paramString);
      }
      ThemeDetailView localPageView = getActiveSearchView();
      if (this.currentView != localPageView) {
        switchToStoreSearchTab();
        localPageView = getActiveSearchView();
      }
      if ((localPageView instanceof ThemeStoreView)) {
        ((ThemeStoreView)localPageView).setmKeyword(paramString);
        if (AppState.prefs != null)
          AppState.prefs.addCount((short) 402);
      }
      else if ((localPageView instanceof StoreSkinPage)) {
        ((StoreSkinPage)localPageView).setmKeyword(paramString);
        if (AppState.prefs != null)
          AppState.prefs.addCount((short) 400);
      }
      this.searchBar.showSearch(paramString);
    }
  }
}
