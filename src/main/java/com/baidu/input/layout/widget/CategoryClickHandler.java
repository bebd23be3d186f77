/*
 * Forwards a click on a category view to its CategorySelector, reading the view's Integer tag as
 * the index to select.
 */
package com.baidu.input.layout.widget;

import android.view.View;

class CategoryClickHandler implements View.OnClickListener {
    final CategorySelector selector;

    CategoryClickHandler(CategorySelector categorySelector) {
        this.selector = categorySelector;
    }

    @Override
    public void onClick(View view) {
        int tag = (Integer)view.getTag();
        this.selector.setSelection(tag);
    }
}
