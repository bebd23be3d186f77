package com.baidu.browser.explorer.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.baidu.android.appswitchsdk.utils.BdLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A WebView that installs its own BdWebViewClient and BdChromeClient when constructed and relays
 * one WebEventListener to both. It stores the URL of the last video-button prompt that
 * BdChromeClient reports. Pause and resume use the public calls on API 11 and later; older levels
 * use methods looked up once in a static block. iniWebSetting applies WebSettingsHelper and then
 * hides the zoom buttons.
 */
public class BdWebView extends WebView
{
    /**
     * Null when the lookup failed; the call helpers then do nothing.
     */
    private static final Method pauseMethod;
    private static final Method resumeMethod;
    private BdChromeClient chromeClient;
    private String promptUrl;
    private BdWebViewClient webViewClient;
    
    static {
        pauseMethod = findPauseMethod();
        resumeMethod = findResumeMethod();
    }
    
    public BdWebView(final Context context) {
        super(context);
        // getPromptUrl returns "" until a prompt sets the URL.
        this.promptUrl = "";
        this.initClients();
    }
    
    public BdWebView(final Context context, final AttributeSet set) {
        super(context, set);
        this.promptUrl = "";
        this.initClients();
    }
    
    public BdWebView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.promptUrl = "";
        this.initClients();
    }
    
    /**
     * Both clients are kept, and setWebEvenListener updates these stored ones. A client set later
     * through setWebViewClient or setWebChromeClient would not receive the listener.
     */
    private void initClients() {
        this.webViewClient = new BdWebViewClient();
        this.setWebViewClient(this.webViewClient);
        this.chromeClient = new BdChromeClient();
        this.setWebChromeClient(this.chromeClient);
    }
    
    private void applyZoomSettings() {
        // Built-in zoom stays on while the on-screen buttons are hidden. API 11 and later has a
        // setting for this; older levels go through setZoomControlGone.
        if (Build.VERSION.SDK_INT >= 11) {
            this.getSettings().setDisplayZoomControls(false);
        }
        else {
            this.setZoomControlGone(this);
        }
    }
    
    /**
     * Invokes the method found at class load. Failures are logged and ignored.
     */
    private void callSuperPause() {
        if (BdWebView.pauseMethod != null) {
            try {
                BdWebView.pauseMethod.invoke(this);
            }
            catch (Exception ex) {
                BdLog.printStackTrace(ex);
            }
        }
    }
    
    private void callSuperResume() {
        if (BdWebView.resumeMethod != null) {
            try {
                BdWebView.resumeMethod.invoke(this);
            }
            catch (Exception ex) {
                BdLog.printStackTrace(ex);
            }
        }
    }
    
    /**
     * getMethod finds only public methods. When the lookup fails, the exception is logged and null
     * is returned.
     */
    private static Method findPauseMethod() {
        Method method = null;
        try {
            method = WebView.class.getMethod("onPause");
        }
        catch (Exception ex) {
            BdLog.printStackTrace(ex);
        }
        return method;
    }
    
    private static Method findResumeMethod() {
        Method method = null;
        try {
            method = WebView.class.getMethod("onResume");
        }
        catch (Exception ex) {
            BdLog.printStackTrace(ex);
        }
        return method;
    }
    
    // Older WebViews have no API to hide zoom buttons, so a hidden controller is injected.
    private void setZoomControlGone(final View view) {
        try {
            // When this internal field is absent, the exception is logged and nothing changes.
            final Field declaredField = WebView.class.getDeclaredField("mZoomButtonsController");
            declaredField.setAccessible(true);
            final ZoomButtonsController zoomButtonsController = new ZoomButtonsController(view);
            zoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                declaredField.set(view, zoomButtonsController);
            }
            catch (Exception ex) {
                BdLog.printStackTrace(ex);
            }
        }
        catch (Exception ex2) {
            BdLog.printStackTrace(ex2);
        }
    }
    
    public void doPause() {
        if (Build.VERSION.SDK_INT >= 11) {
            this.onPause();
        }
        else {
            this.callSuperPause();
        }
    }
    
    public void doResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            this.onResume();
        }
        else {
            this.callSuperResume();
        }
    }
    
    public String getPromptUrl() {
        return this.promptUrl;
    }
    
    /**
     * mWebViewOptions may be null; WebSettingsHelper then uses its defaults.
     */
    public void iniWebSetting(final WebViewOptions mWebViewOptions) {
        WebSettingsHelper.applySettings(this.getSettings(), mWebViewOptions, this.getContext());
        this.applyZoomSettings();
    }
    
    public void setOnLongClick(final View.OnLongClickListener onLongClickListener) {
        this.setOnLongClickListener(onLongClickListener);
    }
    
    public void setPromptUrl(final String promptUrl) {
        this.promptUrl = promptUrl;
    }
    
    /**
     * A null listener switches forwarding off in both clients.
     */
    public void setWebEvenListener(final WebEventListener webEvenListener) {
        if (this.chromeClient != null) {
            this.chromeClient.setWebEvenListener(webEvenListener);
        }
        if (this.webViewClient != null) {
            this.webViewClient.setWebEvenListener(webEvenListener);
        }
    }
}
