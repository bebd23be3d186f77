/*
 * Callback for a long-pressed item, with its index and the bitmaps.
 */
package com.baidu.input.ime.sublist;

import java.util.ArrayList;

public interface OnItemLongClickListener {
    void onItemLongClick(int index, ArrayList itemBitMaps);
}
