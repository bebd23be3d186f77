/*
 * Carries out pop menu actions in the search activity: new windows load in the browserView, phone
 * and mail links start dial and send intents, pictures go to an ImageDownloader, and links are
 * copied to the clipboard. onGeo and onOpenUrl do nothing.
 */
package com.baidu.input_epd;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.ImageDownloader;
import com.baidu.browser.explorer.frame.popmenu.PopMenuListener;

class PopMenuActionHandler implements PopMenuListener {
    final ImeSearchActivity searchActivity;

    PopMenuActionHandler(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onOpenNewWindow(String data) {
        this.searchActivity.browserView.loadUrl(data);
    }

    @Override
    public void onPhone(String data) {
        // Only data starting with tel: opens the dial screen; null, empty or other data is
        // ignored.
        if (!TextUtils.isEmpty(data) && data.startsWith("tel:")) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(data));
            this.searchActivity.startActivity(intent);
        }
    }

    @Override
    public void onEmail(String data) {
        // Only mailto: data is parsed; the To address goes in a one-element array because
        // EXTRA_EMAIL takes a String array, while subject, cc and body go in as single strings.
        if (!TextUtils.isEmpty(data) && data.startsWith("mailto:")) {
            MailTo mail = MailTo.parse(data);
            Intent mt = new Intent("android.intent.action.SEND");
            mt.setType("text/plain");
            mt.putExtra("android.intent.extra.EMAIL", new String[]{mail.getTo()});
            mt.putExtra("android.intent.extra.SUBJECT", mail.getSubject());
            mt.putExtra("android.intent.extra.CC", mail.getCc());
            mt.putExtra("android.intent.extra.TEXT", mail.getBody());
            this.searchActivity.startActivity(mt);
        }
    }

    @Override
    public void onGeo(String data) {
    }

    @Override
    public void onSavePic(String data) {
        ImageDownloader download = new ImageDownloader(this.searchActivity, data, 243);
        download.start();
    }

    @Override
    public void onCopyLink(boolean handled, String data) {
        // The handled flag is ignored; data is copied in every case.
        this.searchActivity.copyToClipboard(data);
    }

    @Override
    public void onOpenUrl(String data) {
    }
}
