package com.baidu;

/**
 * Keeps the text committed to the editor since the cursor last moved on its own, so what was just
 * typed can be told apart from what was in the field before. A selection or a move backwards
 * (InputController.checkSelectionChange) ends the tracking; the next commit starts it again.
 */
final class CommitTracker {
    private static boolean tracking;
    private static final StringBuilder committed = new StringBuilder();

    private CommitTracker() {
    }

    static void onCommit(String text) {
        if (text == null) {
            return;
        }
        if (!tracking) {
            // The first commit after tracking stopped drops what was kept earlier.
            committed.setLength(0);
            tracking = true;
        }
        committed.append(text);
    }

    static void setTracking(boolean on) {
        tracking = on;
        if (!on) {
            // Turning tracking off empties the buffer; turning it on keeps it, so the next commit
            // appends.
            committed.setLength(0);
        }
    }
}
