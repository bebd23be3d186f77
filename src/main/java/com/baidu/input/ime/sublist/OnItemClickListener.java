/*
 * Callback for a tapped item, with its index and the bitmap list.
 */
package com.baidu.input.ime.sublist;

import java.util.ArrayList;

public interface OnItemClickListener {
    void onItemClick(int index, ArrayList itemBitmaps);
}
