/*
 * Runs a search bar with two states: state 1 shows only the button, state 2 also shows the focused
 * text field. SearchEventHandler takes button clicks, editor actions and text edits, moves the
 * state through setState and reports action codes 1 to 4 through notifyAction. The button reads
 * cancel while the field is empty and search once it holds text.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class SearchBar {
    private ViewGroup container;
    TextView searchButton;
    EditText searchInput;
    /**
     * Starts at 0 so the constructor's setState(1) is not skipped as unchanged.
     */
    int searchState;
    private SearchEventHandler eventHandler;
    InputMethodManager inputMethodManager;
    private SearchActionListener actionListener;

    public SearchBar(ViewGroup container) {
        this.eventHandler = new SearchEventHandler(this);
        try {
            this.container = container;
            searchButton = (TextView)this.container.findViewById(R.id.search_button);
            searchInput = (EditText)this.container.findViewById(R.id.search_input);
            searchInput.setSelectAllOnFocus(true);
            searchButton.setOnClickListener(eventHandler);
            searchInput.setOnEditorActionListener(eventHandler);
            searchInput.addTextChangedListener(eventHandler);
            inputMethodManager = (InputMethodManager)container.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            setState(1);
        } catch (NullPointerException e) {
            throw new RuntimeException("Input layout is not properly formatted: "
                    + container, e);
        }
    }

    /**
     * The watcher is detached around setText so programmatic text reports no text-change action;
     * the caret goes to the end, or 0 for null.
     */
    private void setInputText(String text) {
        searchButton.setText(
                (text == null || text.length() == 0) ? R.string.bt_cancel : R.string.bt_search);
        searchInput.removeTextChangedListener(eventHandler);
        searchInput.setText(text);
        searchInput.setSelection(text == null ? 0 : text.length());
        searchInput.addTextChangedListener(eventHandler);
    }

    /**
     * Codes outside 1 to 4 are dropped, as is everything when no listener is set.
     */
    final void notifyAction(int searchEvent) {
        if (1 <= searchEvent && searchEvent <= 4 && actionListener != null) {
            actionListener.onAction(SearchBar.this, searchEvent);
        }
    }

    final void setState(int newState) {
        if (1 <= newState && newState <= 2 && searchState != newState) {
            searchState = newState;
            switch (newState) {
                case 1:
                    searchInput.setVisibility(View.GONE);
                    setInputText(null);
                    searchInput.clearFocus();
                    searchButton.setVisibility(View.VISIBLE);
                    // setInputText just set the cancel label for the cleared text, so the search
                    // label must come after it.
                    searchButton.setText(R.string.bt_search);
                    break;
                case 2:
                    searchInput.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    searchButton.setVisibility(View.VISIBLE);
                    // getQuery is null for empty text, so an empty field shows cancel.
                    searchButton.setText(
                            getQuery() == null ? R.string.bt_cancel : R.string.bt_search);
                    break;
            }
        }
    }
    
    public void setActionListener(SearchActionListener listener) {
        actionListener = listener;
    }

    /**
     * The state changes first so the text set afterward is kept; already in state 2, only the text
     * changes.
     */
    public void startSearch(String query) {
        setState(2);
        setInputText(query);
    }
    
    public String getQuery() {
        Editable t = searchInput.getText();
        return (t != null && t.length() != 0) ? t.toString() : null;
    }
    
    public ViewGroup getContainer() {
        return container;
    }

    public void showKeyboard() {
        // Flag 2 is SHOW_FORCED.
        inputMethodManager.showSoftInput(searchInput, 2);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * State 1 clears and hides the field; the keyboard is then hidden.
     */
    public void quitSearch() {
        setState(1);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

}
