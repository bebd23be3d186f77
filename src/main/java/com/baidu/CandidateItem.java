package com.baidu;

import android.graphics.Rect;

/**
 * One visible cell of a CandidateList page: the label shown in it, the index of that label in the
 * list (-1 while the cell is empty) and the cell's rect on screen.
 */
public final class CandidateItem {
    public String label;
    public int index = -1;
    /**
     * Each item owns its rect, so it can be set in place without allocating.
     */
    public Rect rect = new Rect();
}
