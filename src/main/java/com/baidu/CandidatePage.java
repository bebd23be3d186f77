/*
 * Holds one page of candidates: cell rects, items, how many are laid out, its page number and
 * whether it is the last.
 */
package com.baidu;

import android.graphics.Rect;

import com.baidu.input.pub.CoreString;

public final class CandidatePage
{
    protected Rect[] rects;
    protected CoreString[] items;
    protected int count, pageIndex;
    protected boolean ended;

    protected CandidatePage(){}

    /**
     * Resets to an empty, unnumbered page; both arrays must be allocated first.
     */
    public void clear()
    {
        pageIndex = -1;
        for (int i = 0; i < rects.length; i++)
        {
            rects[i] = null;
        }
        count = 0;
        for (int i = 0; i < items.length; i++)
        {
            items[i] = null;
        }
        ended = false;
    }
}
