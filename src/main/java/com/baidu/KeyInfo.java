package com.baidu;

/**
 * What the active keyboard gives its function keys: the text the search key starts a search with
 * and the symbols the symbol key opens its list with. Either is null or empty when the keyboard has
 * no such key.
 */
public final class KeyInfo {
    public String searchKey;
    public String symbolKey;
}
