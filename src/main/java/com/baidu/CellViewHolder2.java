package com.baidu;

import android.widget.TextView;

/**
 * Stored as a row's tag by ListView2 so that binding reuses the title view.
 */
class CellViewHolder2
{
  TextView title;
}
