package com.baidu;

/**
 * Candidate bar of the hardware keyboard in direct-key mode (DirectKeyHandler): one row with each
 * candidate's number shown, so that the digit keys pick it (EngineState.handleNumberKey).
 */
public final class DirectKeyCandidateList extends ButtonListPanel {

    public DirectKeyCandidateList() {
        super(true);
    }
}
