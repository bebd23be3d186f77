package com.baidu.input.theme;

/**
 * Carries a parsed reply from the network callback to the list's thread for display.
 */
class ShowSuggestionsRunnable implements Runnable {
    final SearchHistoryView searchView;
    final JsonSuggestions suggestions;

    ShowSuggestionsRunnable(SearchHistoryView searchView, JsonSuggestions suggestions) {
        this.searchView = searchView;
        this.suggestions = suggestions;
    }

    @Override
    public void run() {
        searchView.showResults(suggestions);
    }
}
