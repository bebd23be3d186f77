/*
 * Presenter hooks for drag permission, item selection, loading items and first display.
 */
package com.baidu;

public interface SortPresenterContract {
    public boolean canDrag(int position);

    public void setItemSelected(int position, boolean selected);

    public void loadItems();

    public void onShown();
}
