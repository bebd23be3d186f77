/*
 * Clickable text span that, when tapped, sets the user-experience activity's keepAlive flag and
 * then launches action code 30 with entry 36 of the shared link texts.
 */
package com.baidu.input_epd;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;

class AgreementClickSpan extends ClickableSpan {
    final ImeUserExperienceActivity activity;
    final Context context;

    AgreementClickSpan(ImeUserExperienceActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        activity.keepAlive = true;
        ImeIntentFactory.launchAction(context, (byte) 30,
                AppStrings.linkTexts[36]);
    }
}
