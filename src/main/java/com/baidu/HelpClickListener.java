/*
 * Click listener that asks ImeIntentFactory to launch action byte 47 with the host view's context
 * and no extra argument.
 */
package com.baidu;

import android.view.View;

import com.baidu.input.pub.ImeIntentFactory;

class HelpClickListener implements View.OnClickListener {
    final CandidateManageView host;

    HelpClickListener(CandidateManageView candidateManageView) {
        this.host = candidateManageView;
    }

    @Override
    public void onClick(View view) {
        ImeIntentFactory.launchAction(this.host.getContext(), (byte) 47, null);
    }
}
