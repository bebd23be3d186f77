package com.baidu.input.layout.widget;

/**
 * Only fires on a real change, after the underlines are updated.
 */
public interface CategorySelectionListener {
    
    /**
     * Called when the selection is changed.
     *
     * @param categorySelector which category selector has changed
     * @param newSelection     new selection or -1 if the selection is empty
     */
    public void onSelectionChanged(CategorySelector categorySelector, int newSelection);
}
