package com.baidu;

import android.graphics.Canvas;

import com.baidu.input.pub.AppState;

/**
 * Candidate bar that lays the candidates out in one row, each as wide as its text plus the cell
 * gap. A press on a skin slot, on the right "more" area or on a candidate is followed to its
 * release, and the result is left in action (and confirmed) for the owning view to dispatch:
 * 15 starts the long-press timer of a pressed candidate, 18 cancels it, 16 runs the tapped slot,
 * 1 opens the more-candidates list, and a horizontal drag over the candidates turns the page.
 */
public class ButtonListPanel extends CandidateView {
    /**
     * Where the current press started; move and release follow that part until the finger lifts.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SLOT = 1;
    private static final int TOUCH_MORE = 2;
    private static final int TOUCH_CANDIDATE = 3;
    private static final int TOUCH_SWIPE = 4;

    /**
     * Where the press began, so the move threshold and the first drag are measured from it.
     */
    private int downX;
    private int downY;

    public ButtonListPanel(boolean showIndexes) {
        this.showIndexes = showIndexes;
    }

    /**
     * Width unit of the grid layout; 0 lays the cells out by their own widths.
     */
    protected int cellUnit() {
        return 0;
    }

    @Override
    public byte onKey(int keyCode) {
        return handleDpad(keyCode);
    }

    @Override
    protected void fillCandidates() {
        // This class answers 0, so cells take their own widths; grid subclasses round them to
        // columns.
        int unit = cellUnit();
        int x = 0;
        int cell = 0;
        // layoutCells holds 16 cells; candidates[16] stays free as the next-page probe.
        for (int i = 0; i < 16 && candidates[i] != null && candidates[i].isOccupted(); i++) {
            int right = layoutCandidate(cell, x, candidates[i], 0, unit);
            // -1: the string does not fit, -2: the earlier cells were squeezed for this last one,
            // and a right edge at the content width is a first cell cut to two lines.
            if (right < 0 || right >= contentArea.width()) {
                break;
            }
            x = right;
            // Cell indexes advance by 5 per candidate: the third candidate is laid out at index
            // 10.
            cell += 5;
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if (hasRightArea) {
            drawMoreArrow(canvas);
        }
    }

    @Override
    public boolean onPointerDown(int x, int y) {
        downX = x;
        downY = y;
        timestamps[1] = System.currentTimeMillis();
        // A new press: the drag of the last one is over (touchMoved, dragDelta).
        reset(true, true);
        touchState = TOUCH_NONE;
        // Candidates on show are drawn over the slots and the toolbar, so they take the touch.
        boolean onCandidates = AppState.composing && candidateCount > 0 && contentArea.contains(x, y);
        // With drawEnabled off, a press never reaches the slots and falls through to the more area
        // or the candidates.
        if (drawEnabled && !onCandidates && hitSlot(x, y)) {
            if (touchedSlot == toolbarSlot) {
                hitToolbar(x);
            }
            pressSlot();
            touchState = TOUCH_SLOT;
            if (layout.layout.getRow(touchedSlot).flags == 983071) {
                // The logo slot opens the menu on the press, its arrow on the slot (the release
                // is swallowed, EngineState action 16).
                focusPressedSlot();
                keyboardState.dispatchAction(31);
            }
        } else if (hasRightArea && hoverArea.contains(x, y)) {
            rightAreaPressed = true;
            touchState = TOUCH_MORE;
        } else if (contentArea.contains(x, y)) {
            selectAt(x);
            pickSelected();
            touchState = TOUCH_CANDIDATE;
            pressActive = true;
        } else {
            return false;
        }
        // Every handled press redraws; an unhandled one returns false with nothing marked dirty.
        contentDirty = true;
        return true;
    }

    @Override
    public boolean onTouch(int x, int y, int prevX) {
        // touchMoved latches: once past moveAdjustSize on either axis it stays set until the next
        // press resets it.
        if (!touchMoved && (Math.abs(x - downX) > AppState.moveAdjustSize
                || Math.abs(y - downY) > AppState.moveAdjustSize)) {
            touchMoved = true;
        }
        switch (touchState) {
            case TOUCH_SLOT:
                if (touchedSlot == toolbarSlot && touchMoved) {
                    scrollOffset = dragToolbar(x - prevX);
                    toolbarDirty = true;
                    if (isDragging()) {
                        clearToolFocus();
                    }
                }
                return true;
            case TOUCH_MORE:
                // Sliding off the more area unhighlights it and sliding back lights it again; only
                // the release decides.
                rightAreaPressed = hoverArea.contains(x, y);
                return true;
            case TOUCH_CANDIDATE:
                // Until the drag starts the whole travel is measured; swipeBy starts it past
                // moveAdjustSize and clears the selection.
                action = swipeBy(x - downX);
                if (animState == 5 || animState == 6) {
                    // A drag is no long press: the candidate menu queued on the press is dropped.
                    BaseKeyboardView.pendingRefresh = false;
                    pressActive = false;
                    touchState = TOUCH_SWIPE;
                } else if (!touchMoved) {
                    selectAt(x);
                }
                contentDirty = true;
                return true;
            case TOUCH_SWIPE:
                // Once swiping, each move is measured from the last position, not from the press.
                action = swipeBy(x - prevX);
                contentDirty = true;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onPointerUp(int x, int y) {
        boolean handled = true;
        switch (touchState) {
            case TOUCH_SLOT:
                if (touchedSlot == toolbarSlot && isDragging()) {
                    action = settleToolbar();
                } else {
                    // The slot under the release is looked up again; only a release on the slot
                    // that was pressed, with no action from releaseSlot, runs it.
                    short pressed = touchedSlot;
                    hitSlot(x, y);
                    if (touchedSlot == toolbarSlot) {
                        hitToolbar(x);
                    }
                    releaseSlot();
                    if (action == 0 && touchedSlot > 0 && touchedSlot == pressed) {
                        action = 16;
                    }
                }
                break;
            case TOUCH_MORE:
                rightAreaPressed = false;
                // A release off the area still sends 18, so the long-press timer is stopped either
                // way.
                action = hoverArea.contains(x, y) ? (byte) 1 : (byte) 18;
                break;
            case TOUCH_CANDIDATE:
                selectAt(x);
                // A tap confirms the candidate under the finger; a press that moved first only
                // selects it.
                confirmed = !touchMoved && selectedIndex >= 0;
                action = 18;
                break;
            case TOUCH_SWIPE:
                // The slide runs on; its end sets the page action. The press timers are stopped.
                endSwipe(x);
                action = 18;
                break;
            default:
                handled = false;
                break;
        }
        // Cleared after every release, so a move or up without a press returns false.
        touchState = TOUCH_NONE;
        pressActive = false;
        contentDirty = true;
        return handled;
    }
}
