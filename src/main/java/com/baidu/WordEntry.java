package com.baidu;

/**
 * Storage unit in cache.<br>
 * That is used for quick access to records that have been processed but not
 * saved.
 * */
public class WordEntry {

    /**
     * Parent cache owns this entry.
     * */
    final WordFrequencyCache owner;

    /**
     * Block offset.
     * */
    protected int offset;

    /**
     * Index in cache.
     * */
    protected short index;

    /**
     * Construction method. Initializes a new instance of the WordEntry class
     * passing value of owner, offset and index.
     * 
     * @param parent
     * Owner cache.
     * @param offset
     * Position of new writing point.
     * @param index
     * The relative index value in cache.
     * */
    public WordEntry(WordFrequencyCache parent, int offset, short index) {
        // The offset points at the entry's 12 counter bytes in the owner's header buffer. The
        // index is the entry's position in that header.
        owner = parent;
        this.offset = -1;
        this.index = -1;
        this.offset = offset;
        this.index = index;
    }
}
