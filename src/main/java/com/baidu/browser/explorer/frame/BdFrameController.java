/*
 * Builds one browser screen: a frame window holding a web view container, toolbar, download
 * banner, frame menu and long-press pop menu, with this controller as the listener for all of
 * them. Static init2 loads the shared network config (netConfig) once, and destroy clears it for
 * every instance. Web callbacks post toolbar and progress updates to each view's message queue and
 * decide when the app download banner shows. shouldOverrideUrlLoading sends custom schemes to
 * intents, to the Handler from setHandler or to a download prompt. Build with the constructor,
 * then call setActivity and setHandler before using prompts, fullscreen video, sharing or
 * handler-posted loads; destroy ends use.
 */
package com.baidu.browser.explorer.frame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.AppUtils;
import com.baidu.DataStore;
import com.baidu.StatCollector;
import com.baidu.UrlLauncher;
import com.baidu.android.appswitchsdk.BdAppSwitchManager;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.browser.explorer.download.ActionCallback;
import com.baidu.browser.explorer.download.BdNotificationClickReciever;
import com.baidu.browser.explorer.download.DownloadController;
import com.baidu.browser.explorer.download.DownloadScene;
import com.baidu.browser.explorer.download.DownloadSource;
import com.baidu.browser.explorer.download.DownloadToastView;
import com.baidu.browser.explorer.frame.menu.BdFrameMenuLayout;
import com.baidu.browser.explorer.frame.menu.FrameMenuListener;
import com.baidu.browser.explorer.frame.popmenu.BdPopMenuLayout;
import com.baidu.browser.explorer.frame.popmenu.PopMenuListener;
import com.baidu.browser.explorer.frame.toolbar.BdToolBar;
import com.baidu.browser.explorer.frame.toolbar.BdToolbarButton;
import com.baidu.browser.explorer.frame.toolbar.ButtonPosition;
import com.baidu.browser.explorer.net.ExplorerConfig;
import com.baidu.browser.explorer.net.MultiDataRequest;
import com.baidu.browser.explorer.net.NetManager;
import com.baidu.browser.explorer.webview.ActivityResultHandler;
import com.baidu.browser.explorer.webview.BdWebView;
import com.baidu.browser.explorer.webview.BdWebViewContainer;
import com.baidu.browser.explorer.webview.FullscreenContainer;
import com.baidu.browser.explorer.webview.WebEventListener;
import com.baidu.input.pub.AppStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * The same instance is passed as the click, long-click, touch, menu and web-event listener to each
 * child view it creates, so these callbacks tell their sources apart by view type or by identity.
 */
public class BdFrameController
        implements OnClickListener, OnLongClickListener, OnTouchListener, ActionCallback,
        FrameMenuListener, WebEventListener {
    /** 域名黑名单列表. */
    private String[] sugBrowserList;

    /**
     * True from onPageStarted until onPageFinished; while it is set, the refresh button stops the
     * load and going back stops it first.
     */
    private boolean pageLoading = false;

    /**
     * Set by refresh() and cleared at the end of onPageFinished; on that one finish it keeps the
     * search banner from being shown again.
     */
    private boolean pageRefreshing = false;

    /** 下载是否可用. */
    private boolean downloadEnabled = true;

    /** 菜单是否可用. */
    private boolean menuEnabled = true;

    /** 强制显示Wise下载条. */
    private boolean wiseSuppressed = false;

    /** 全屏布局参数. */
    private static final FrameLayout.LayoutParams fullscreenLayoutParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    /** 网络配置. */
    static ExplorerConfig netConfig = null;

    /**
     * Null until setActivity; download prompts, fullscreen video, sharing and the receiver all
     * skip their work while it is null.
     */
    Activity activity;

    /**
     * Filled in by createWebView during construction, not by the constructor's local of the same
     * name.
     */
    BdWebViewContainer webView;

    BdToolBar toolBar;

    private BdPopMenuLayout popMenu;

    private BdFrameMenuLayout frameMenu;

    private BdFrameWindow frameWindow;

    private ProgressBar progressBar;

    DownloadToastView downloadBanner;

    /**
     * Non-null only while a custom view is full screen; hideCustomView and onPause use it as the
     * fullscreen flag.
     */
    private FrameLayout fullscreenContainer;

    private CustomViewCallback customViewCallback;

    /**
     * Non-null while a custom view is shown; a second onShowCustomView call is refused while it is
     * set.
     */
    private View customView;

    /**
     * Orientation requested before fullscreen, restored by hideCustomView.
     */
    private int originalOrientation;

    private View videoLoadingView;

    /**
     * Made anew by each openFileChooser call; destroy answers it with RESULT_CANCELED if no result
     * was delivered yet.
     */
    private ActivityResultHandler activityResultHandler;

    DownloadController downloadManager;

    Context mContext;

    private Handler mHandler;

    private FrameMenuListener menuListener;

    private BdNotificationClickReciever notificationReceiver;

    /**
     * Page URLs for which the search banner was shown; onPageFinished shows the banner again when
     * the finished page's URL is in this list.
     */
    private List wiseUrls;

    /**
     * constructor.
     * 
     * @param context
     *            Context
     */
    public BdFrameController(Context context) {
        // Must be set before createWebView, which builds the container from mContext rather than
        // from its own parameter.
        this.mContext = context;
        frameWindow = new BdFrameWindow(context);

        // Each create method also stores its view in the matching field; these locals only carry
        // the view into the frame window.
        BdWebViewContainer webView = createWebView(context, this, this);
        frameWindow.setExploreView(webView);

        View toolBar = createToolBar(context, this);
        frameWindow.setToolBar(toolBar);

        DownloadToastView downloadBanner = createDownloadBanner(context, this);
        frameWindow.setToastView(downloadBanner);

        View frameMenu = createFrameMenu(context, this, this);
        frameWindow.setFrameMenu(frameMenu);

        View popMenu = createPopMenu(context, this);
        frameWindow.setPopMenu(popMenu);

        // The download controller reports back through ActionCallback, so a confirmed prompt ends
        // in onPromptConfirmed.
        downloadManager = new DownloadController(mContext);
        downloadManager.setFrameCallback(this);

        wiseUrls = new ArrayList();
    }

    /**
     * 发送url打开请求.
     * 
     * @param url
     *            url
     * @return boolean
     */
    private boolean postUrlToHandler(String url) {
        // Returns false on no handler or empty URL so the caller can fall through; on success the
        // UrlLoadTask runs later on the handler's queue, after this method has returned.
        if (mHandler != null && !TextUtils.isEmpty(url)) {
            mHandler.post(new UrlLoadTask(this, url));
            return true;
        }
        return false;
    }

    /**
     * 执行页面载入完毕JS脚本.
     * 
     * @param url
     *            页面url
     */
    private void runUrlScript(String url) {
        // 根据url执行动态JS
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // netConfig is null before init2 and after destroy, so no script runs then.
        if (netConfig == null) {
            return;
        }

        try {
            // Search pages that match the configured pattern get the click-video script; other
            // pages get the find-video script, except one fixed video host, which shows the video
            // banner instead. A script runs only if it starts with "javascript:", so loadUrl
            // evaluates it in the page instead of navigating.
            if (url.matches(netConfig.getSearchPattern())) {
                // 普通js，如果不为空，则执行。
                if (webView != null && !TextUtils.isEmpty(netConfig.getClickVideoJs())
                        && netConfig.getClickVideoJs().startsWith("javascript:")) {
                    webView.loadUrl(netConfig.getClickVideoJs());
                }

            } else {
                // 默认js，如果不为空，则执行。
                if (!TextUtils.isEmpty(netConfig.getFindVideoJs())
                        && netConfig.getFindVideoJs().startsWith("javascript:")) {
                    // 拦截pptv
                    if (url.matches("^http://m.pptv.com/.*$")) {
                        showVideoBanner();
                    } else if (webView != null) {
                        webView.loadUrl(netConfig.getFindVideoJs());
                    }
                }
            }
        } catch (Exception e) {
            BdLog.printStackTrace(e);
        }
    }

    /**
     * 拨打电话.
     * 
     * @param number
     *            电话号码
     */
    private void dialTel(String number) {
        String strUri = "tel:" + number;
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strUri));
        // NEW_TASK is needed because mContext may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (mContext != null) {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            BdLog.printStackTrace(e);
        }
    }

    /**
     * 启动网络请求拉取二方数据.
     * 
     * @param activity
     *            activity
     * @param handler
     *            handler
     */
    private static void fetchMultiData(Activity activity, DataStore handler) {

        MultiDataRequest request = new MultiDataRequest();
        SettingsSyncCallback callback = new SettingsSyncCallback(activity, handler);
        request.setCallback(callback);
        // Needs netConfig to be non-null for the fingerprint; init2 calls this only after creating
        // netConfig. The reply is handled by SettingsSyncCallback.
        request.post(AppStrings.serverBase + "udata/getmultidata", netConfig.getFingerprint());

    }

    /**
     * 覆盖默认search url. 从本地加载数据
     * 
     * @param activity
     *            activity
     * @param handler
     *            handler
     * @param config
     *            config
     */
    static void applySearchUrl(Activity activity, DataStore handler,
            ExplorerConfig config) {
        // Reads the stored value under the config's key; if the key or the stored value is empty,
        // the config keeps its current search URL.
        if (handler != null && config != null
                && !TextUtils.isEmpty(config.getSearchUrlKey())) {
            String searchUrl = handler.getValue(activity, config.getSearchUrlKey());
            if (!TextUtils.isEmpty(searchUrl)) {
                config.setSearchUrl(searchUrl);
            }
        }
    }

    /**
     * 修改全屏标志.
     * 
     * @param activity
     *            activity
     * @param enable
     *            enable
     */
    private void setFullscreenFlag(Activity activity, boolean enable) {
        // The mask limits the change to FLAG_FULLSCREEN: enable=true sets that bit, false clears
        // it, and other window flags are untouched.
        int bits = !enable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(bits,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 改变view的显隐.
     * 
     * @param view
     *            view
     * @param visibility
     *            visibility
     */
    private void setViewVisibility(View view, int visibility) {
        // Skips the call when the view already has this visibility.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置工具栏按钮的可用状态.
     * 
     * @param button
     *            button
     * @param enabled
     *            enabled
     */
    private void setButtonEnabled(BdToolbarButton button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            // postInvalidate asks for a redraw through the view's queue, so it works from any
            // thread.
            button.postInvalidate();
        }
    }

    /** For the button update tasks, which run on the button's thread. */
    static void setButtonEnabled(BdFrameController controller, BdToolbarButton button, boolean enabled) {
        // Static bridge so the button update tasks can reach the private instance method.
        controller.setButtonEnabled(button, enabled);
    }

    /** For AppDownloadTask, which runs on the banner's thread. */
    static void setViewVisibility(BdFrameController controller, View view, int visibility) {
        // Static bridge so AppDownloadTask can reach the private instance method.
        controller.setViewVisibility(view, visibility);
    }

    /**
     * 显示长按菜单.
     * 
     * @param webView
     *            webview
     * @return boolean
     */
    private boolean showContextMenu(WebView webView) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }

        int type = result.getType();
        // Unknown hits and text fields return false so the default long-press handling, such as
        // text selection, still runs.
        if (type == WebView.HitTestResult.UNKNOWN_TYPE
                || type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return false;
        }
        if (popMenu != null && menuEnabled) {
            popMenu.showMemu(result);
        }

        // Any other hit consumes the long press, even when the pop menu is disabled or absent.
        return true;

    }

    /**
     * 开始下载.
     * 
     * @param scene
     *            scene
     * @param url
     *            url
     * @return 是否启动下载
     */
    private boolean startDownload(DownloadScene scene,
            String url) {
        // Needs an activity and no paused task; the prompt's confirmation comes back through
        // onPromptConfirmed. Returning true tells the URL interceptor to consume the navigation.
        if (downloadManager != null && !downloadManager.isPausedTask() && activity != null) {
            downloadManager.showDownloadPrompt(activity,
                    "com.baidu.browser.apps", scene, url, this);
            return true;
        }
        return false;
    }

    /**
     * 处理菜单事件.
     * 
     * @return 是否处理完成
     */
    private boolean handleMenuKey() {
        boolean handled = false;
        // 长按菜单可见，则关闭长按菜单
        if (popMenu != null && popMenu.closeMenu()) {
            return true;
        }
        // 显示菜单栏
        if (frameMenu != null && menuEnabled) {
            // Empty title and URL are passed when the web view is gone.
            String title = "";
            String url = "";
            if (webView != null) {
                title = webView.getTitle();
                url = webView.getUrl();
            }
            handled = frameMenu.onMenu(title, url);
        }
        return handled;
    }

    /**
     * 获取sug请求地址.
     * 
     * @return String
     */
    public static String getSugUrl() {
        String url = AppStrings.serverBase + "sug/rich?wiseonly=1&wd=";
        // A non-empty configured suggest URL replaces the default whole, not just its host.
        if (netConfig != null && !TextUtils.isEmpty(netConfig.getSuggestUrl())) {
            url = netConfig.getSuggestUrl();
        }
        return url;
    }

    /**
     * 获取默认的小说gid的正则表达式.
     * 
     * @return String
     */
    private static String getNovelPattern() {
        String url = "^.*baidu.com.*appui=alaxs.*$";
        // A non-empty configured pattern replaces the default novel regex.
        if (netConfig != null && !TextUtils.isEmpty(netConfig.getNoPattern())) {
            url = netConfig.getNoPattern();
        }
        return url;
    }

    /**
     * 创建下载提示条.
     * 
     * @param context
     *            context
     * @param clickListener
     *            clickListener
     * @return DownloadToastView
     */
    private DownloadToastView createDownloadBanner(Context context,
            OnClickListener clickListener) {
        downloadBanner = new DownloadToastView(context);
        // OK, close and the banner body all go to onClick, which tells them apart by identity.
        downloadBanner.getOkButton().setOnClickListener(this);
        downloadBanner.getCloseButton().setOnClickListener(this);
        downloadBanner.setOnClickListener(this);
        // Hidden until setBannerStatus shows it.
        downloadBanner.setVisibility(View.GONE);
        return downloadBanner;
    }

    /**
     * 初始化.
     * 
     * @param activity
     *            context
     */
    public static synchronized void init2(final Activity activity) {
        try {
            // Synchronized and guarded by netConfig == null, so the body runs once until destroy
            // nulls netConfig. If a later step throws, netConfig stays set, the error is only
            // logged and later calls skip the block. Local settings are loaded before the network
            // fetch is started.
            if (netConfig == null && activity != null) {
                netConfig = new ExplorerConfig();
                // 对于需要重新更新的网络配置数据，先从本地获取，更新后再请求
                SettingsStore.loadSettings(activity, netConfig);
                applySearchUrl(activity, new DataStore(), netConfig);
                NetManager.getInstance().init(activity);
                StatCollector.init(netConfig.getStatUrl());

                // 初始化app switch 插件
                BdAppSwitchManager.getInstance().init(activity, false,
                        "web");

                BdAppSwitchManager
                        .getInstance()
                        .setAlwaysPackageName(activity,
                                "com.baidu.browser.apps");

                initDownloadManager(activity);

                // 启动二方数据的网络请求
                fetchMultiData(activity, new DataStore());
            }
        } catch (Exception e) {
            BdLog.printStackTrace(e);
        }
    }

    /**
     * 检查字符串是否在列表中.
     * 
     * @param string
     *            string
     * @param list
     *            list
     * @return boolean
     */
    private boolean containsString(String string, List list) {
        // Exact, case-sensitive match; an empty string or an empty or null list gives false.
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(string)) {
            for (Object obj : list) {
                if (string.equals((String) obj)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 初始化下载管理器.
     * 
     * @param context
     *            context
     */
    public static void initDownloadManager(Context context) {
        // Only cancels the download notification.
        DownloadController.cancelNotification(context);
    }

    /**
     * 获取首页地址.
     * 
     * @param context
     *            context
     * @return String
     */
    public static String getHomeUrl(Context context) {
        String url = AppStrings.serverBase + "s?tn=bmbadr&pu=%2Csz%401320_480%2Cosname%40baidubrowser%2Ccua%40768_1184_android_4.5.0.0_320%2Ccut%40Nexus-4_4.2.2_17_LGE%2Cctv%402%2Ccfrom%401002264t%2Ccen%40cuid_cua_cut%2Ccsrc%40app_box_txt&from=1002264t&word=";
        // A non-empty configured home URL takes the place of the built-in default.
        if (netConfig != null && !TextUtils.isEmpty(netConfig.getHomeUrl())) {
            url = netConfig.getHomeUrl();
        }
        return url;
    }

    /**
     * 检查下载地址,并决定是否通知下载条.
     * 
     * @param url
     *            域名
     * @param source
     *            完整地址
     */
    private void checkWiseSug(String url, String source) {
        // When suppression is on and every download prerequisite holds (banner, storage, manager,
        // no running download), the banner is shown with no domain check. Otherwise the domain is
        // checked against the list.
        if (!wiseSuppressed || downloadBanner == null || AppUtils.getExternalStorage(mContext) == null
                || downloadManager == null || downloadManager.isDownloading2()) {
            // The domain list is loaded once, by resource name, from the host app's string array.
            if (sugBrowserList == null) {
                sugBrowserList = mContext.getResources().getStringArray(
                        mContext.getResources().getIdentifier("sug_browser_list", "array",
                                mContext.getPackageName()));
            }

            for (String brUrl : sugBrowserList) {
                // The lowercased domain must equal or contain an entry, so entries must be
                // lowercase to match. loadUrl passes an empty domain, which matches nothing, so
                // that path hides the banner unless suppression forces it.
                if (!TextUtils.isEmpty(url)
                        && (url.toLowerCase().equals(brUrl) || url.toLowerCase().contains(brUrl))
                        && downloadBanner != null &&
                        !AppUtils.isAppInstalled(
                                activity, "com.baidu.browser.apps")
                        && AppUtils.getExternalStorage(mContext) != null
                        && downloadManager != null && !downloadManager.isPausedTask()) {
                    setBannerStatus(DownloadSource.WISE, true);
                    // Each source URL is recorded once; indexOf keeps duplicates out.
                    if (!TextUtils.isEmpty(source) && wiseUrls != null && wiseUrls.indexOf(source) == -1) {
                        wiseUrls.add(source);
                    }
                    return;
                }
            }
            setBannerStatus(DownloadSource.WISE, false);
        } else {
            setBannerStatus(DownloadSource.WISE, true);
        }
    }

    /**
     * 根据prefix删除后再返回url.
     * 
     * @param url
     *            url
     * @param prefix
     *            prefix
     * @return String
     */
    private String stripPrefix(String url, String prefix) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(prefix)
                && url.startsWith(prefix)) {
            int length = prefix.length();
            if (url.length() > length) {
                url = "http://" + url.substring(length);
            }
        }
        return url;
    }

    /**
     * 发送短信.
     * 
     * @param number
     *            number
     * @param body
     *            body
     */
    private void sendSms(String number, String body) {
        Uri uri = Uri.parse("sms:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A null body is put as a null extra.
        intent.putExtra("sms_body", body);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            BdLog.printStackTrace(e);
        }
    }

    /**
     * 释放资源.
     */
    private void release() {
        // Fields are nulled as each part is released, so later public calls turn into no-ops
        // through their null checks.
        videoLoadingView = null;

        if (frameWindow != null) {
            frameWindow.removeAllViews();
            frameWindow = null;
        }
        if (webView != null) {
            if (webView != null) {
                webView.onPause();
                // false clears only the in-memory cache and keeps disk files.
                webView.clearCache(false);
                webView.destroy();
                webView = null;
            }
        }
        if (frameMenu != null) {
            frameMenu.release();
            frameMenu = null;
        }
        if (popMenu != null) {
            popMenu.release();
            popMenu = null;
        }
        if (toolBar != null) {
            toolBar.release();
            toolBar = null;
        }
        if (downloadManager != null) {
            downloadManager.hideNotification();
            downloadManager = null;
        }
    }

    // /////////////////////ActionCallback/////////////////////
    @Override
    public void onPromptConfirmed(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (url.startsWith("bdread://")) {
                String docUrl = stripPrefix(url, "bdread://");
                webView.loadUrl(docUrl);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    // /////////////////////FrameMenuListener/////////////////////
    @Override
    public void onMenuTabClick(String rid) {
        if (menuListener != null) {
            menuListener.onMenuTabClick(rid);
        }
    }

    @Override
    public void onMenuShare(String rid) {
        // The listener gets the event first; reporting and the share call follow whether or not a
        // listener is set.
        if (menuListener != null) {
            menuListener.onMenuShare(rid);
        }
        // 上报分享点击事件
        StatCollector collection = new StatCollector();
        collection.reportShare(mContext.getPackageName(),
                "4.5.0.0",
                rid, "1002264t");
        // 调用分享协议
        if (activity != null) {
            AppUtils.shareTo(activity, rid,
                    "com.baidu.browser.apps");
        }
    }

    /**
     * 在外部浏览器中打开url.
     * 
     * @param url
     *            url
     */
    public void openExternal(String url) {
        if (!TextUtils.isEmpty(url) && mContext != null) {
            // Empty URLs are ignored.
            UrlLauncher.open(mContext, url);
        }
    }

    // //////////////创建父容器中需要的各个子View//////////////////////
    protected View createToolBar(Context context,
            OnClickListener clickListener) {
        // Button ids 0 back, 1 forward, 3 refresh and 4 menu are the same ids that onClick
        // switches on and the page callbacks look up; no button uses id 2. Icons are found by name
        // in the host app's package.
        toolBar = new BdToolBar(context);

        // 添加后退按钮
        toolBar.addButton(ButtonPosition.First,
                0,
                context.getResources().getIdentifier("explorer_icon_toolbar_back",
                        "drawable", context.getPackageName()),
                clickListener);

        // 添加前进按钮
        toolBar.addButton(
                ButtonPosition.Second,
                1,
                context.getResources().getIdentifier("explorer_icon_toolbar_forward",
                        "drawable", context.getPackageName()),
                clickListener);

        // 添加刷新按钮
        toolBar.addButton(
                ButtonPosition.Third,
                3,
                context.getResources().getIdentifier("explorer_icon_toolbar_refresh",
                        "drawable", context.getPackageName()),
                clickListener);

        // 添加菜单按钮
        toolBar.addButton(
                ButtonPosition.Last,
                4,
                context.getResources().getIdentifier("explorer_icon_toolbar_more",
                        "drawable", context.getPackageName()),
                clickListener);

        return toolBar;
    }

    protected View createPopMenu(Context context, OnTouchListener touchListener) {
        popMenu = new BdPopMenuLayout(context);
        popMenu.setVisibility(View.GONE);
        // Touches on the pop menu reach onTouch, which closes it.
        popMenu.setOnTouchListener(touchListener);
        return popMenu;
    }

    protected View createFrameMenu(Context context,
            OnTouchListener touchListener,
            FrameMenuListener menuItemListener) {
        frameMenu = new BdFrameMenuLayout(context);
        frameMenu.setVisibility(View.GONE);
        // Touches on the frame menu reach onTouch, which closes it; item clicks go to the menu
        // listener.
        frameMenu.setOnTouchListener(touchListener);
        frameMenu.setMenuItemClickLisener(menuItemListener);
        return frameMenu;
    }

    protected BdWebViewContainer createWebView(Context context,
            WebEventListener webEvenListener, OnLongClickListener longClickListener) {
        // Built from mContext, which the constructor set just before.
        webView = new BdWebViewContainer(mContext);
        webView.setOnLongClickListener(longClickListener);
        webView.setWebEvenListener(webEvenListener);
        // Cached so onProgressChanged can post to it directly.
        progressBar = webView.getProgressBar();
        return webView;
    }

    /**
     * 注册长按事件.
     * 
     * @param activity
     *            activity
     */
    public void registerContextMenu(Activity activity) {
        if (activity != null && frameWindow != null) {
            // Registers the frame window, so a context menu can come from anywhere in the frame.
            activity.registerForContextMenu(frameWindow);
        }
    }

    // //////////////对外开放接口//////////////////////
    /**
     * 设置下载回调.
     * 
     * @param listener
     *            listener
     */
    public void setWebDownloadListener(DownloadListener listener) {
        if (webView != null && listener != null) {
            webView.setDownloadListener(listener);
        }
    }

    /**
     * 设置框架点击回调: clicks that reach the frame window itself (outside the web view and the
     * bars) go to listener.
     *
     * @param listener
     *            listener
     */
    public void setFrameInteractionListener(OnClickListener listener) {
        if (frameWindow != null) {
            frameWindow.setOnClickListener(listener);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title, String currentUrl) {
    }

    /**
     * 设置下载提示条状态.
     * 
     * @param show
     *            show
     */
    public void setBannerStatus(DownloadSource type, boolean show) {
        if (downloadBanner != null) {
            // The change is posted to the banner's message queue, so it runs later in order behind
            // earlier posted changes.
            downloadBanner.post(new AppDownloadTask(this, show, type));
        }
    }

    /**
     * 设置菜单面板按钮监听器，针对类似分享的通用功能.
     * 
     * @param listener
     *            listener
     */
    public void setMenuListener(FrameMenuListener listener) {
        menuListener = listener;
    }

    /**
     * 设置长按菜单按钮监听器，针对类似下载图片的特有功能.
     * 
     * @param listener
     *            listener
     */
    public void setPopMenuListener(PopMenuListener listener) {
        if (popMenu != null && listener != null) {
            popMenu.setMenuItemClickLisener(listener);
        }
    }

    /**
     * 获取下载状态.
     * 
     * @return boolean
     */
    public boolean isDownloading() {
        if (downloadManager != null) {
            // Reports false when there is no download controller.
            return downloadManager.isDownloading2();
        }
        return false;
    }

    /**
     * 获取整体布局框架.
     * 
     * @return BdFrameWindow
     */
    public BdFrameWindow getFrameWindow() {
        return frameWindow;
    }

    /**
     * 在内部浏览器中后退.
     * 
     * @return 是否处理完成
     */
    public boolean goBackInWebView() {
        // 后退
        if (webView != null) {
            // A running load is stopped before going back; false when there is no history, so
            // onKeyUp can let the back key through.
            if (pageLoading) {
                webView.stopLoading();
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * destroy.
     */
    public void destroy() {
        NetManager.getInstance().onDestroy();
        // netConfig is static, so clearing it affects every controller; the next init2 loads it
        // again.
        netConfig = null;
        if (downloadManager != null) {
            BdDownloadHelper.getInstance(mContext).removeListener(downloadManager);
        }

        BdAppSwitchManager.getInstance().quit(mContext);

        release();

        if (activityResultHandler != null && !activityResultHandler.isResultDelivered()) {
            // Answers a pending file chooser as cancelled so the page's callback is not left
            // waiting.
            activityResultHandler.onActivityResult(
                    Activity.RESULT_CANCELED, null);
            activityResultHandler = null;
        }

        if (activity != null && notificationReceiver != null) {
            // Unregistered from the application context, the same context setActivity registered
            // it on.
            activity.getApplicationContext().unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    @Override
    public void onMenuDismissed() {
        if (menuListener != null) {
            menuListener.onMenuDismissed();
        }
    }

    /**
     * 获取当前页面url.
     * 
     * @return String
     */
    public String getCurrentUrl() {
        // Returns "" without a web view; with one it returns whatever getUrl gives.
        if (webView != null) {
            return webView.getUrl();
        }
        return "";
    }


    /**
     * 停止查看iframe页面(隐藏视频全屏).
     * 
     * @return boolean
     */
    @Override
    public boolean hideCustomView() {
        // Returns false when not full screen, so onKeyUp and onPause can move on.
        if (activity == null || fullscreenContainer == null) {
            return false;
        }
        // Clears the fullscreen flag, removes the container from the decor view, drops the stored
        // views, tells the page its view is hidden, then restores the orientation.
        setFullscreenFlag(activity, false/* fullscreen */);
        FrameLayout decor = (FrameLayout) activity
                .getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        // Restore the original orientation.
        activity.setRequestedOrientation(originalOrientation);
        return true;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.browser.explorer.webview.WebEventListener#showVideoBanner()
     */
    @Override
    public boolean showVideoBanner() {
        // 视频Banner启用
        if (downloadBanner != null && AppUtils.getExternalStorage(mContext) != null
                && downloadManager != null && !downloadManager.isDownloading2()) {
            setBannerStatus(DownloadSource.VIDEO, true);
            return true;
        }
        return false;
    }

    /**
     * 在指定的view上关闭菜单.
     * 
     * @param view
     *            view
     * @return 是否处理完成
     */
    protected boolean closeMenuFor(View view) {
        boolean handled = true;
        // Matched by identity against the two menus; a true result consumes the touch.
        if (view.equals(popMenu)) {
            popMenu.closeMenu();
        } else if (view.equals(frameMenu)) {
            frameMenu.closeMenu();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * 强制显示wise下载条.
     * 
     * @param suppressed
     *            suppressed
     */
    public void setWiseSuppressed(boolean suppressed) {
        wiseSuppressed = suppressed;
    }


    /**
     * 关闭菜单.
     * 
     * @return 是否处理完成
     */
    protected boolean closeMenu() {
        // 关闭任意打开的菜单，仅关闭一个。
        if (popMenu != null && popMenu.isMenuOpen()) {
            if (popMenu.closeMenu()) {
                return true;
            }
        } else if (frameMenu != null && frameMenu.isMenuOpen()) {
            frameMenu.closeMenu();
            return true;
        }
        return false;
    }

    /**
     * 获取Activity.
     * 
     * @return the activity
     */
    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> callback, Intent contentIntent) {
        // Each call replaces any earlier handler; onActivityResult sends results to the latest
        // one.
        activityResultHandler = new ActivityResultHandler(this);
        activityResultHandler.openFileChooser(callback, contentIntent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.browser.explorer.webview.WebEventListener#getVideoLoadingProgressView()
     */
    @Override
    public View getVideoLoadingProgressView() {
        // 初次访问需要生成view.
        if (videoLoadingView == null && mContext != null) {
            // Assumes mContext is an Activity; the view is inflated once and reused until release
            // nulls it.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            videoLoadingView = (LinearLayout) inflater.inflate(mContext.getResources().getIdentifier(
                    "explorer_vedio_progressbar", "layout",
                    mContext.getPackageName()), null);
        }
        return videoLoadingView;
    }

    /**
     * 前进.
     */
    public void goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }


    /**
     * 在内部浏览器中打开新url.
     * 
     * @param url
     *            新url
     */
    public void loadUrl(final String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Records a page-start stat, then checks the banner with an empty domain and the URL
            // as its source.
            webView.loadUrl(url);

            // 上报start event
            StatCollector collection = new StatCollector();
            collection.reportPageStart(mContext.getPackageName(),
                    "4.5.0.0", url);
            checkWiseSug("", url);

        }

    }

    /**
     * 在内部浏览器中打开新url.
     * 
     * @param url
     *            新url
     * @param originalUrl
     *            原始url
     */
    public void loadUrlWithSource(final String url, final String originalUrl) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // 上报start event
            StatCollector collection = new StatCollector();
            collection.reportPageStart(mContext.getPackageName(),
                    "4.5.0.0", url);

            // The banner is checked only when an original URL is given; its domain is matched
            // against the list.
            if (!TextUtils.isEmpty(originalUrl)) {
                checkWiseSug(originalUrl, url);
            }
        }

    }

    /**
     * 处理onActivityResult.
     * 
     * @param requestCode
     *            requestCode
     * @param resultCode
     *            resultCode
     * @param data
     *            data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(resultCode, data);
        }
    }

    // //////////////////////OnClickListener////////////////////////////////
    @Override
    public void onClick(View view) {
        if (view instanceof BdToolbarButton) {
            if (frameWindow != null) {
                // 获取按钮ID
                int buttonId = ((BdToolbarButton) view).getId();
                // Ids match those given in createToolBar.
                switch (buttonId) {
                    case 0: // 后退
                        // 关闭menu，关闭失败再返回
                        if (!closeMenu()) {
                            goBackInWebView();
                        }
                        break;

                    case 1: // 前进
                        goForward();
                        break;


                    case 4: // 菜单
                        handleMenuKey();
                        break;

                    case 3: // 刷新
                        // While a page loads, the refresh button stops it instead of reloading.
                        if (pageLoading) {
                            if (webView != null) {
                                webView.stopLoading();
                            }
                        } else {
                            refresh();
                        }
                        break;

                    default:
                        break;
                }
            }

        } else if ((downloadBanner != null && downloadManager != null && view.equals(downloadBanner.getOkButton()))
                || view.equals(downloadBanner)) { // 下载按钮,点击banner
            // Downloads with the current page URL; the stat event is chosen by the download type
            // read after the call, then the banner is hidden.
            downloadManager.downloadFile(activity,
                    "com.baidu.browser.apps", getCurrentUrl());
            if (downloadManager.getDownloadType() == DownloadSource.VIDEO) { // 视频banner的下载
                StatCollector collection = new StatCollector();
                collection.reportEvent("banner_video_dl");
            } else if (downloadManager.getDownloadType() == DownloadSource.WISE) { // 搜索banner的下载
                StatCollector collection = new StatCollector();
                collection.reportEvent("banner_serach_dl");
            }
            setBannerStatus(DownloadSource.UNKNOW, false);
        } else if (downloadBanner != null && view.equals(downloadBanner.getCloseButton())) { // 关闭按钮
            // Closing only hides the banner.
            setBannerStatus(DownloadSource.UNKNOW, false);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back tries leaving fullscreen, then closing a menu, then going back; false lets the
            // activity handle the key itself.
            if (hideCustomView() || closeMenu() || goBackInWebView()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key's result is whether the menu handling did anything.
            return handleMenuKey();
        }

        return handled;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof WebView) {
            // Only WebView instances get the context menu; other views return false.
            return showContextMenu((WebView) view);
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cleared first so a refresh-button click during the posted updates reloads instead of
        // stopping.
        pageLoading = false;
        // 设置后退可用状态
        BdToolbarButton backButton = null;
        if (toolBar != null) {
            // Ids 0, 1 and 3 are back, forward and refresh as set in createToolBar.
            backButton = toolBar.getButtonById(0);
        }
        // 设置前进可用状态
        BdToolbarButton fowardButton = null;
        if (toolBar != null) {
            fowardButton = toolBar.getButtonById(1);
        }
        // 设置刷新图标
        BdToolbarButton refreshButton = null;
        if (toolBar != null) {
            refreshButton = toolBar.getButtonById(3);
        }
        if (refreshButton != null) {
            // Each update is posted to its button's own queue and runs later.
            refreshButton.post(new RefreshIconUpdateTask(this, refreshButton));
        }
        if (backButton != null) {
            backButton.post(new BackStateTask(this, backButton));
        }

        if (fowardButton != null) {
            fowardButton.post(new ForwardStateTask(this, fowardButton));
        }

        if (webView != null) {
            // A recorded page shows the banner again unless a download is running or this finish
            // follows refresh(); other pages hide it unless suppression is on.
            if (containsString(webView.getUrl(), wiseUrls)) {
                if (downloadManager == null || (downloadManager != null && // 下载完成或下载还未开始
                        (!downloadManager.isDownloading2() && !pageRefreshing))) {
                    setBannerStatus(DownloadSource.WISE, true);
                }
            } else {
                if (!wiseSuppressed) {
                    setBannerStatus(DownloadSource.WISE, false);
                }
            }
        }
        // Injected scripts run after the banner decision.
        runUrlScript(url);

        // Reset last so the banner check above still saw the refresh.
        pageRefreshing = false;
    }



    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        // Set before the button updates are posted, so refresh clicks act as stop from here on.
        pageLoading = true;

        // 控制后退键可用状态
        BdToolbarButton backButton = null;
        if (toolBar != null) {
            backButton = toolBar.getButtonById(0);
        }

        // 控制前进键可用状态
        BdToolbarButton fowardButton = null;
        if (toolBar != null) {
            fowardButton = toolBar.getButtonById(1);
        }

        // 设置刷新图标
        BdToolbarButton refreshButton = null;
        if (toolBar != null) {
            refreshButton = toolBar.getButtonById(3);
        }

        if (backButton != null) {
            // Each task is posted to its own button's queue, like those in onPageFinished.
            backButton.post(new BackButtonUpdateTask(this, backButton));
        }

        if (fowardButton != null) {
            fowardButton.post(new ForwardButtonUpdateTask(this, fowardButton));
        }

        if (refreshButton != null) {
            refreshButton.post(new StopIconUpdateTask(this, refreshButton));
        }

    }


    /**
     * 停止webview.
     */
    public void onPause() {
        if (webView != null) {
            // 处于全屏时先取消全屏
            if (fullscreenContainer != null) {
                // Leaves fullscreen before pausing, so the orientation and window flag are
                // restored.
                hideCustomView();
            }

            webView.onPause();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // 更新进度条
        if (progressBar != null) {
            // Each progress value is posted to the bar's queue, so updates are applied in arrival
            // order.
            progressBar.post(new ProgressUpdateTask(this, newProgress));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }



    /**
     * 恢复webview.
     */
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.browser.explorer.webview.WebEventListener#onShowCustomView(android.view.View,
     * android.webkit.WebChromeClient.CustomViewCallback)
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // No activity or no callback means nothing can be shown.
        if (activity == null || callback == null) {
            return;
        }

        // 直接关闭已存在的自定义视频
        if (customView != null) {
            // While a custom view is already shown, the new one is declined at once through its
            // callback.
            callback.onCustomViewHidden();
            return;
        }

        // Store the view and its callback for later (to kill it properly)
        // 导入全屏设置，
        originalOrientation = activity.getRequestedOrientation();
        // Saves the orientation, reuses any existing container, adds the view and then the
        // container full size to the decor view, sets the fullscreen flag and keeps the callback
        // for hideCustomView.
        FrameLayout decor = (FrameLayout) activity
                .getWindow().getDecorView();
        if (fullscreenContainer == null) {
            fullscreenContainer = new FullscreenContainer(activity);
        }
        fullscreenContainer.addView(view, fullscreenLayoutParams);
        decor.addView(fullscreenContainer, fullscreenLayoutParams);
        customView = view;
        setFullscreenFlag(activity, true);
        customViewCallback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch on either menu closes it and is consumed; any other view returns false.
        return closeMenuFor(view);
    }

    /**
     * 刷新页面.
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
            // Flag set after reload; onPageFinished reads it and clears it.
            pageRefreshing = true;
        }
    }

    @Override
    public void reportMenuEvent(String rid, String uiid) {
        // 上报二级菜单按钮点击的消息
        if (menuListener != null) {
            menuListener.reportMenuEvent(rid, uiid);
        }
        // The stat is reported whether or not a listener is set.
        StatCollector collection = new StatCollector();
        collection.reportMenuClick(mContext.getPackageName(),
                "4.5.0.0", uiid);
    }

    /**
     * 设置Activity.
     * 
     * @param activity
     *            activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // 注册下载通知点击的广播接收器
        if (activity != null && notificationReceiver == null) {
            notificationReceiver = new BdNotificationClickReciever();
            IntentFilter notificationFilter = new IntentFilter("com.baidu.browser.explorer.download");
            activity.getApplicationContext().registerReceiver(notificationReceiver, notificationFilter);
        }
    }

    /**
     * 设置Handler事件.
     * 
     * @param handler
     *            handler
     */
    public void setHandler(Handler handler) {
        // Needed for postUrlToHandler; without it those links fall back to the web view.
        mHandler = handler;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Every key event is left to the web view.
        return false;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // URL预处理
        boolean processed = false;
        // true consumes the navigation; false lets the web view load it. Prefixes are tested in
        // order and the first match wins.
        if (!TextUtils.isEmpty(url)) {
            try {
                if (url.startsWith("bds://")) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    // Only the openurl host is handled; the target URL is taken out of the link
                    // and posted to the handler.
                    if ("openurl".equals(host)) {
                        String pageUrl = AppUtils.getOpenUrl(mContext, url);
                        if (postUrlToHandler(pageUrl)) {
                            processed = true;
                        }
                    }
                } else if (url.startsWith("bdread://")) {
                    String docUrl = stripPrefix(url, "bdread://");
                    // A novel download prompt is offered only when the configured pattern equals
                    // the default regex; otherwise, or if the prompt cannot start, the
                    // http-rewritten URL goes to the handler.
                    if (netConfig != null && "^.*baidu.com.*appui=alaxs.*$".equals(netConfig.getNoPattern())
                            && startDownload(DownloadScene.NOVEL, docUrl)) {
                        processed = true;
                    } else if (postUrlToHandler(docUrl)) {
                        processed = true;
                    }
                } else if (url.startsWith("baidumap://")) {
                    // This scheme is reported as handled with no other action, so the web view
                    // does not load it.
                    processed = true;
                } else if (url.startsWith("wtai://")) {
                    // phone URI
                    String wtaiPrefix = "wtai://wp/wc;";
                    int subscriberNoIndex = wtaiPrefix.length();
                    if (url.length() > subscriberNoIndex) {
                        String subscriberNo = url.substring(subscriberNoIndex);
                        dialTel(subscriberNo);
                        processed = true;
                    }
                } else if (url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    mContext.startActivity(i);
                    processed = true;
                } else if (url.startsWith("sms:")) {
                    String destination = null;
                    // substring(4) skips "sms:": "sms:123?body=hi" gives destination "123" and
                    // body "hi"; without "?" the whole rest is the number and the body is null.
                    int index = url.indexOf("?");
                    String body = null;
                    if (index == -1) {
                        destination = url.substring(4);
                    } else {
                        destination = url.substring(4, index);
                        String query = Uri.parse(url).getQuery();
                        if (query != null) {
                            if (query.startsWith("body=")) {
                                body = query.substring(5);
                            }
                        }
                    }
                    sendSms(destination, body);
                    processed = true;
                } else if (url.startsWith("mailto:")) {
                    // The mailto fields are moved into a plain-text ACTION_SEND intent.
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        mailTo.getTo()
                    });
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    mContext.startActivity(i);
                    processed = true;
                } else if (url.startsWith("rtsp:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(i);
                    processed = true;
                } else if (url.matches(getNovelPattern())) {
                    // A matching novel page is consumed only if the download prompt starts;
                    // otherwise the web view loads it.
                    if (startDownload(DownloadScene.NOVEL, url)) {
                        processed = true;
                    }
                } else if (webView instanceof BdWebView) {
                    BdWebView bWebView = (BdWebView) webView;
                    // A non-empty prompt URL is cleared before the download is offered, so it
                    // applies to one navigation only.
                    if (!TextUtils.isEmpty(bWebView.getPromptUrl())) {
                        bWebView.setPromptUrl("");
                        if (startDownload(DownloadScene.VIDEO, url)) {
                            processed = true;
                        }

                    }
                }
            } catch (Exception e) {
                // processed is set only after startActivity returns, so a failed launch stays
                // unconsumed and the web view tries the URL itself.
                BdLog.printStackTrace(e);
            }
        }

        return processed;
    }
}
