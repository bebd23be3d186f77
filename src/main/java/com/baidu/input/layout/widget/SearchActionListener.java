/*
 * Receives the SearchBar and an action code; SearchBar only sends codes one to four.
 */
package com.baidu.input.layout.widget;

public interface SearchActionListener {
    void onAction(SearchBar searchBar, int actionType);
}
