package com.baidu.input.theme;

/**
 * Search suggestion data source.
 */
interface SuggestionSource {
    /**
     * For the icon type.
     */
    int getType();

    /**
     * Get suggestions.
     */
    String[] getSuggestions();
}
