/*
 * Item source: loadItems builds the list; refresh posts work on its order.
 */
package com.baidu;

public interface SortDataSource {
    public void loadItems();

    public void refresh();
}
