/*
 * Turns the server's search-suggestion reply into a string array, read from a "suglist" array in
 * the top-level JSON object. parse must run before getSuggestions returns anything.
 */
package com.baidu.input.theme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse the JSON server returns a list of search suggestions.
 */
class JsonSuggestions implements SuggestionSource {
    private String[] suggestions;

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Returns true even when "suglist" is missing or empty, which leaves suggestions null; only
     * input that fails to parse returns false.
     */
    public boolean parse(String data) {
        try {
            JSONArray jsonArray = (new JSONObject(data)).optJSONArray("suglist");
            if (jsonArray != null && jsonArray.length() > 0) {
                final int num = jsonArray.length();
                suggestions = new String[num];
                for (int i = 0; i < num; i++) {
                    suggestions[i] = jsonArray.optString(i);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String[] getSuggestions() {
        return suggestions;
    }
}
