/*
 * Links handwriting view events to the input controller. A view change opens the prediction panel.
 * An idle view clears the panel flag and the top-key height flag, then refreshes the candidate bar
 * and keyboard.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ViewChangeListener;

class HandwriteCallback implements ViewChangeListener {
    final InputController owner;

    HandwriteCallback(InputController owner) {
        this.owner = owner;
    }

    @Override
    public void onViewChanged(byte value) {
        owner.openPredictPanel();
    }

    @Override
    public void onViewIdle(byte value) {
        owner.imeState.panelOpen = false;
        VoicePanel.useTopKeyHeight = false;
        // Each link of the service, keyboard view and candidate bar chain is checked, and the
        // session must be visible; otherwise only the two flags above are reset.
        if (owner.service != null && owner.service.keyboardView != null
                && owner.service.sessionState.visible && owner.service.keyboardView.candidateBar != null) {
            owner.service.keyboardView.candidateBar.clearToolFocus();
            // Marking the candidate content dirty and setting the redraw flag before update()
            // makes the keyboard view repaint the cleared tool focus.
            CandidateView.contentDirty = true;
            AppState.redrawFlag = 1;
            owner.service.keyboardView.update();
        }
    }
}
