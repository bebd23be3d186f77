package com.baidu.input.theme;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The array list subclass can be used as the history of search suggestions data sources.
 */
class SearchHistoryList extends ArrayList implements SuggestionSource {
    /**
     * Cache the file.
     */
    private final File file;

    /**
     * A typed array for toArray, so getSuggestions returns a String[].
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Build a search history list.
     *
     * @param file Cache the file.
     */
    public SearchHistoryList(File file) {
        this.file = file;
        load();
    }

    /**
     * Moves the string to the front of the list.
     *
     * @param string A string.
     */
    public void moveToFront(String string) {
        // Null and empty strings are never stored.
        if (string == null || string.length() == 0) {
            return;
        }
        // Every existing copy is removed, so each keyword appears once, newest first.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            if (string.equals(iterator.next())) {
                iterator.remove();
            }
        }
        add(0, string);
    }

    /**
     * Read search history from the cache file.
     */
    public void load() {
        // Clears first. A missing or unreadable file leaves the list empty, and a read error keeps
        // the lines read so far.
        clear();
        if ((file != null) && file.canRead()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    add(line);
                }
                reader.close();
            } catch (IOException exception) {
                // Give up loading
            }
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String[] getSuggestions() {
        return (String[]) toArray(EMPTY_ARRAY);
    }

    /**
     * Search history will save the local cache file.
     */
    public void save() {
        // Rewrites the whole file with one entry per line, the format load reads back.
        if (file != null) {
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                for (String string : (Iterable<String>) this) {
                    writer.write(string);
                    writer.newLine();
                }
                writer.close();
            } catch (IOException exception) {
                // Give up saving
            }
        }
    }
}
