/*
 * Drives the detail view's web page. It hides the loading indicator when a page finishes, shows
 * the no-network view on a load error, and takes over every link the page opens. For type 0x30
 * records a link becomes a key intent built with the record's key. Otherwise the decoded address
 * is classified and may become an update, download or auto-update intent, and any other address is
 * passed as is to a generic launch action.
 */
package com.baidu;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeNotiCenterActivity;

import java.net.URLDecoder;

class NotiWebViewClient extends WebViewClient {
    final NotiDetailView owner;

    NotiWebViewClient(NotiDetailView notiDetailView) {
        owner = notiDetailView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.loadingView.clearAnimation();
        owner.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        owner.noNetView.setVisibility(View.VISIBLE);
        owner.contentView.setVisibility(View.INVISIBLE);
        owner.loadingView.clearAnimation();
        owner.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (null != owner.notiInfo && owner.notiInfo.type == 0x30) {
            Intent intent = owner.buildKeyIntent(url, owner.notiInfo.key);
            owner.getContext().startActivity(intent);
            return true;
        }

        Intent intent = null;
        String originalUrl = null;
        // Falls back to the raw address when decoding fails, for example on a malformed percent
        // escape.
        try {
            originalUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            originalUrl = url;
        }

        String fileName = null;
        // Classification runs only when the decoded address contains a slash; for example, a/b/c.d
        // yields c.d, while an address with no slash always goes to the generic launch.
        int index = originalUrl.lastIndexOf("/");
        if (index >= 0) {
            fileName = (String) originalUrl.subSequence(index + 1, originalUrl.length());
        }

        if (fileName != null) {
            switch (AppStrings.classifyUrl(originalUrl)) {
                case 0x01:
                    intent = owner.buildUpdateIntent(originalUrl, null, 0x12);
                    break;
                case 0x08:
                    // The download intent is started below.
                    intent = owner.buildDownloadIntent(originalUrl);
                    break;
                case 0x0B:
                    intent = owner.buildUpdateIntent(originalUrl, null, 0x13);
                    break;
                case 0x0C:
                    intent = owner.buildAutoUpdateIntent();
                    break;
            }
        }

        // The activity-wide flag is set before either launch, and returning true stops the web
        // view from loading the link itself.
        ImeNotiCenterActivity.urlHandled = true;
        // Without a dedicated intent the original url is handed on as is
        if (intent == null) {
            ImeIntentFactory.launchAction(owner.getContext(),
                (byte) 30, url);
        } else {
            owner.getContext().startActivity(intent);
        }
        return true;
    }
}
