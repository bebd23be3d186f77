/*
 * Forwards a menu action when its view changes: the action type, text and extra given at
 * construction go to the owning session's dispatchMenuAction, ignoring the byte argument. The idle
 * callback does nothing.
 */
package com.baidu;

import com.baidu.input_epd.ViewChangeListener;

class ActionCallback implements ViewChangeListener {
    final CandidateManager owner;
    final byte actionType;
    final String text;
    final String extra;

    ActionCallback(CandidateManager session, byte actionType, String text, String extra) {
        owner = session;
        this.actionType = actionType;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public final void onViewChanged(byte value) {
        owner.dispatchMenuAction(actionType, text, extra);
    }

    @Override
    public final void onViewIdle(byte value) {
    }
}
