package com.baidu.input.theme;

import android.widget.TextView;

/**
 * Cell view holder.
 */
class CellViewHolder {
    /**
     * Cell text box.
     */
    TextView textView;
}
