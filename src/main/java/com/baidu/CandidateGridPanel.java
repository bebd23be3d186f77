package com.baidu;

/**
 * Grid candidate bar for position type 0, where the bar lies inside the keyboard board: only the
 * candidates are drawn and touched, the skin slots, toolbar and mode keys are left out.
 */
public final class CandidateGridPanel extends ButtonGridPanel {

    public CandidateGridPanel() {
        this.drawEnabled = false;
    }
}
