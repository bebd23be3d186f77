/*
 * Shows a titled screen with a back button that, for type 0 only, hosts a JavaScript-enabled
 * WebView on the given URL, plus a loading label and a full-screen plugin-detail popup drawn over
 * it. The constructor inflates the layout, builds the WebView and loads the page at once through
 * run(). Back presses are handled in a fixed order: close the popup, then step back in WebView
 * history, then ask before quitting. The WebView clients, the JS bridge and the dialog listeners
 * all receive this instance.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.store.plugin.PluginDetailView;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class EventWebView
  extends LinearLayout
  implements View.OnClickListener, PluginOpener, Runnable
{
  Context context;
  private String url;
  WebView webView;
  TextView noNetView;
  private byte type;
  JsBridge jsBridge;
  PopupWindow popupWindow;
  private int id;
  private TextView loadingView;
  private RelativeLayout contentLayout;
  private View rootView;
  
  public EventWebView(Context paramContext, byte paramByte, int paramInt, String paramString1, String paramString2)
  {
    super(paramContext, null);
    // Trimmed before any use, so a null URL throws a NullPointerException in the constructor.
    this.url = paramString2.trim();
    this.context = paramContext;
    this.type = paramByte;
    this.id = paramInt;
    initView(paramString1);
  }
  
  private void initView(String paramString)
  {
    this.rootView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.event_webview, null);
    addView(this.rootView);
    this.contentLayout = ((RelativeLayout)this.rootView.findViewById(R.id.event_webview_content));
    ((Button)this.rootView.findViewById(R.id.event_webview_back)).setOnClickListener(this);
    TextView localTextView = (TextView)this.rootView.findViewById(R.id.event_webview_title);
    // Only type 0 sets the title and creates a WebView; for any other type webView and jsBridge
    // stay null.
    switch (this.type)
    {
    case 0: 
      localTextView.setText(paramString);
      initWebView();
      break;
    default: 
      break;
    }
  }
  
  /**
   * The label is built once, centered in the content area and placed after the WebView so it draws
   * on top; later calls only make it visible again.
   */
  final void showLoading()
  {
    if (this.loadingView == null)
    {
      this.loadingView = new TextView(this.context);
      this.loadingView.setText(R.string.loading);
      this.loadingView.setTextColor(-855310);
      this.loadingView.setTextSize(8.0F * AppState.sysScale);
      this.loadingView.setBackgroundColor(-1434879623);
      // The padding scales with AppState.sysScale, so a scale of 2.0 gives 14 pixels on each side.
      int i = (int)(7.0F * AppState.sysScale);
      this.loadingView.setPadding(i, i, i, i);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
      localLayoutParams.addRule(13);
      this.contentLayout.addView(this.loadingView, localLayoutParams);
    }
    this.loadingView.setVisibility(0);
  }
  
  private void initWebView()
  {
    this.noNetView = ((TextView)this.rootView.findViewById(R.id.nonet));
    this.jsBridge = new JsBridge(this.id, this);
    this.webView = new WebView(this.context);
    this.contentLayout.addView(this.webView, -1, -1);
    this.webView.setScrollBarStyle(0);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new EventWebViewClient(this));
    this.webView.setWebChromeClient(new EventWebChromeClient(this));
    // removeJavascriptInterface exists only from API level 11, so it is not called on older
    // platforms.
    if (Build.VERSION.SDK_INT >= 11) {
      this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }
    // Runs on the calling thread, so the first load starts inside the constructor.
    run();
  }
  
  final void hideLoading()
  {
    if (this.loadingView != null) {
      // Uses INVISIBLE rather than GONE, so the label keeps its place in the layout.
      this.loadingView.setVisibility(4);
    }
  }
  
  final void closeActivity()
  {
    if ((this.context != null) && ((this.context instanceof Activity))) {
      ((Activity)this.context).finish();
    }
  }
  
  @Override
  public void openPlugin(EmojiDiyLauncher paramEmojiDiyLauncher, String paramString)
  {
    // The popup is inflated once and then reused until handleBack clears it.
    if (this.popupWindow == null)
    {
      PluginDetailView localPluginDetailView = (PluginDetailView)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.plugin_detail, null);
      this.popupWindow = new PopupWindow(localPluginDetailView, AppState.screenW, AppState.screenH);
    }
    // If the popup is already showing, it is not set up again, so a second plugin id passed
    // meanwhile is ignored and only update() runs.
    if (!this.popupWindow.isShowing())
    {
      this.popupWindow.setAnimationStyle(0);
      this.popupWindow.setClippingEnabled(false);
      this.popupWindow.setOnDismissListener(new PluginDetailDismissListener(this));
      PluginDetailCallback localPluginDetailCallback = new PluginDetailCallback(this, this.context, paramEmojiDiyLauncher);
      PluginItem localPluginItem = new PluginItem(paramString);
      ((PluginDetailView)this.popupWindow.getContentView()).init(this.popupWindow, localPluginItem, true, localPluginDetailCallback, LaunchCallback.START_FROM_DEFAULT);
      this.popupWindow.showAtLocation(this, 0, 0, 0);
    }
    this.popupWindow.update();
  }
  
  public void handleBack()
  {
    if ((this.popupWindow != null) && (this.popupWindow.isShowing()))
    {
      this.popupWindow.dismiss();
      // Clearing the field makes the next openPlugin inflate a fresh detail view.
      this.popupWindow = null;
      return;
    }
    if ((this.webView != null) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return;
    }
    // The dialog is stored in AppState.alertDialog, so code that reads that shared field can reach
    // it.
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
    localBuilder.setMessage(R.string.ask_quit);
    localBuilder.setNegativeButton(R.string.bt_cancel, new DialogCancelListener(this));
    localBuilder.setPositiveButton(R.string.bt_confirm, new QuitConfirmListener(this));
    AppState.alertDialog = localBuilder.create();
    AppState.alertDialog.show();
  }
  
  @Override
  public void onClick(View paramView)
  {
    // A null view is ignored, and only the back button is acted on.
    if (paramView != null)
    {
      switch (paramView.getId())
      {
      case R.id.event_webview_back: 
        handleBack();
        break;
      default: 
        break;
      }
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      // The page URL gets "?network=" plus AppState.netAp, so "page" becomes "page?network="
      // followed by that value. When no WebView was built (type other than 0), the resulting
      // NullPointerException is caught and only printed.
      this.webView.loadUrl(this.url + "?network=" + AppState.netAp);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
