/*
 * Receives the number of selected records whenever the selection changes.
 */
package com.baidu;

public interface SelectionListener {
    public void onSelectionCountChanged(int selectionCount);
}
