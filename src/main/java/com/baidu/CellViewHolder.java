/*
 * Caches the subviews of one store row so binding skips repeated findViewById; CellListRenderer
 * stores it as the row's tag.
 */
package com.baidu;

import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;

class CellViewHolder {
    TextView nameView;

    TextView countView;

    TextView descView;

    DownloadButton downloadButton;

    ImageView arrowView;

    CellViewHolder() {
    }
}
