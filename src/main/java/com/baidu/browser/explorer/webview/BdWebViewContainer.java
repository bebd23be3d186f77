package com.baidu.browser.explorer.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A frame that stacks a full-size BdWebView with a thin progress bar on top, and forwards
 * navigation, lifecycle and listener calls to the view. The constructor builds both views, so the
 * context must be an Activity. The app must also have a layout named explorer_progress_bar whose
 * root is a ProgressBar. setProgress shows the bar during a load and hides it at 100.
 */
public class BdWebViewContainer extends FrameLayout
{
    private ProgressBar progressBar;
    private BdWebView webView;

    public BdWebViewContainer(final Context context) {
        super(context);
        this.webView = new BdWebView(context);
        // Null options make WebSettingsHelper load images and turn plugins on.
        this.webView.iniWebSetting(null);
        this.addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
        // The layout is found by name at run time. A missing layout gives id 0, which inflate
        // rejects.
        this.progressBar = (ProgressBar) ((Activity)context).getLayoutInflater().inflate(context.getResources().getIdentifier("explorer_progress_bar", "layout", context.getPackageName()), null);
        // The bar fills the width and is two density-independent pixels tall. It is added after
        // the web view, so it is drawn over the view's top edge.
        this.addView(this.progressBar, new FrameLayout.LayoutParams(-1, (int)(this.getResources().getDisplayMetrics().density * 2.0f)));
    }
    
    public boolean canGoBack() {
        boolean b = false;
        if (this.webView != null) {
            b = this.webView.canGoBack();
        }
        return b;
    }
    
    public boolean canGoForward() {
        boolean b = false;
        if (this.webView != null) {
            b = this.webView.canGoForward();
        }
        return b;
    }
    
    public void clearCache(final boolean b) {
        if (this.webView != null) {
            this.webView.clearCache(b);
        }
    }
    
    public void destroy() {
        if (this.webView != null) {
            this.webView.destroy();
        }
    }
    
    public ProgressBar getProgressBar() {
        return this.progressBar;
    }
    
    public String getTitle() {
        // The "" fallback applies only without a view; otherwise the view's title is returned as
        // it comes, null included.
        String title = "";
        if (this.webView != null) {
            title = this.webView.getTitle();
        }
        return title;
    }
    
    public String getUrl() {
        String url = "";
        if (this.webView != null) {
            url = this.webView.getUrl();
        }
        return url;
    }
    
    public void goBack() {
        if (this.webView != null) {
            this.webView.goBack();
        }
    }
    
    public void goForward() {
        if (this.webView != null) {
            this.webView.goForward();
        }
    }
    
    /**
     * Empty or null URLs are ignored.
     */
    public void loadUrl(final String s) {
        if (!TextUtils.isEmpty(s) && this.webView != null) {
            this.webView.loadUrl(s);
        }
    }
    
    /**
     * Goes through doPause so that older API levels use the reflective call.
     */
    public void onPause() {
        if (this.webView != null) {
            this.webView.doPause();
        }
    }
    
    public void onResume() {
        if (this.webView != null) {
            this.webView.doResume();
        }
    }
    
    public void reload() {
        if (this.webView != null) {
            this.webView.reload();
        }
    }
    
    public void setDownloadListener(final DownloadListener downloadListener) {
        if (this.webView != null) {
            this.webView.setDownloadListener(downloadListener);
        }
    }
    
    /**
     * Overrides the frame's own setter, so the listener goes to the web view and the container
     * itself gets none.
     */
    @Override
    public void setOnLongClickListener(final View.OnLongClickListener onLongClickListener) {
        if (this.webView != null) {
            this.webView.setOnLongClick(onLongClickListener);
        }
    }
    
    /**
     * Trace: 0 while visible hides the bar, and 35 while invisible shows it at 35. At 100 the bar
     * is hidden and zeroed, then the final call sets it to 100.
     */
    public void setProgress(final int progress) {
        if (this.progressBar != null) {
            final int visibility = this.progressBar.getVisibility();
            if (progress == 100) {
                this.progressBar.setVisibility(View.INVISIBLE);
                this.progressBar.setProgress(0);
            }
            else if (progress != 0 && visibility == View.INVISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            else if (progress == 0 && visibility == View.VISIBLE) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
            this.progressBar.setProgress(progress);
        }
    }
    
    public void setWebEvenListener(final WebEventListener webEvenListener) {
        if (this.webView != null) {
            this.webView.setWebEvenListener(webEvenListener);
        }
    }
    
    public void stopLoading() {
        if (this.webView != null) {
            this.webView.stopLoading();
        }
    }
}
