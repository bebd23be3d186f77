/*
 * Drives a fixed row of three category tabs found in a container by id, underlining only the
 * chosen one. CategoryClickHandler passes each clicked view's index tag to setSelection, which
 * redraws the underlines and notifies the listener only when the index actually changes. Labels
 * stay blank until setNames supplies string resource ids.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class CategorySelector {
    private ViewGroup container;
    private View[] categoryViews;
    private TextView[] nameViews;
    private View[] underlineViews;
    private CategorySelectionListener selectionListener;
    /**
     * Index of the selected tab, or -1 when none is selected, which is also the starting state.
     */
    private int mSelection = -1;
    /**
     * Nothing here sets this false, so an out-of-range index always clears the selection.
     */
    private boolean allowDeselect = true;
    private View.OnClickListener clickListener = new CategoryClickHandler(this);

    public CategorySelector(ViewGroup container) {
        // A missing view id surfaces as a NullPointerException from the lookups below and is
        // rethrown naming the container.
        try {
            this.container = container;

            categoryViews = new View[3];
            nameViews = new TextView[3];
            underlineViews = new View[3];

            categoryViews[0] = this.container.findViewById(R.id.cate1);
            categoryViews[1] = this.container.findViewById(R.id.cate2);
            categoryViews[2] = this.container.findViewById(R.id.cate3);
            for (int i = 0; i < 3; i++) {
                categoryViews[i].setOnClickListener(clickListener);
                categoryViews[i].setTag(Integer.valueOf(i));

                nameViews[i] = (TextView)categoryViews[i].findViewById(R.id.name);
                nameViews[i].setText(null);

                underlineViews[i] = categoryViews[i].findViewById(R.id.underline);
                // mSelection is still -1 here, so every underline starts hidden.
                underlineViews[i].setVisibility(i == mSelection ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            throw new RuntimeException("Input layout is not properly formatted: " + container, e);
        }
    }

    /**
     * With a non-null root, inflate attaches the layout and returns that root, so the container
     * itself is wrapped and must be a LinearLayout.
     */
    public static CategorySelector create(Context context, ViewGroup container) {
        LinearLayout root =
                (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.cate_selector, container);
        return new CategorySelector(root);
    }

    public void setSelectionListener(CategorySelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Entries are string resource ids; arrays shorter than three are ignored and entries past the
     * third are unused.
     */
    public void setNames(int[] names) {
        if (names == null || names.length < 3) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            nameViews[i].setText(names[i]);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * With tab 1 selected, setSelection(1) does nothing, setSelection(2) moves the underline and
     * reports 2, and setSelection(-5) clears it and reports -1.
     */
    public void setSelection(int index) {
        int previousSelection = mSelection;
        if (0 <= index && index < 3) {
            mSelection = index;
        } else {
            if (allowDeselect) {
                mSelection = -1;
            } else {
                return;
            }
        }
        if (previousSelection == mSelection) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            underlineViews[i].setVisibility(i == mSelection ? View.VISIBLE : View.INVISIBLE);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, mSelection);
        }
    }
}
