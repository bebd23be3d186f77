/*
 * Caches a search item's title view, stored as the row's tag.
 */
package com.baidu;

import android.widget.TextView;

class CellSearchItemHolder
{
  TextView title;
}
