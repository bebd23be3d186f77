package com.baidu;

/**
 * Candidate bar for position type 0, the bar on top of the board. It keeps the column grid in
 * every input mode, where the other position types switch to a plain row for modes 1 and 2.
 */
public final class CandidateGridPanel extends ButtonGridPanel {
}
