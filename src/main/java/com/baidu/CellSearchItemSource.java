/*
 * Builds and binds grid items that show a CellListItem's name as a clickable title. createItemView
 * inflates the layout and stores a holder in the root's tag. bindItem reads that holder back, so
 * it only works on views made here. Type 1, the default, adds a clock icon at the title's start;
 * any other type shows none.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class CellSearchItemSource
  extends GridItemSource
{
  public int type = 1;
  
  public CellSearchItemSource(Context c)
  {
    super(c);
  }
  
  public void bindItem(View convertView, ResourceItem item)
  {
    CellListItem dt = (CellListItem)item;
    CellSearchItemHolder holder = (CellSearchItemHolder)convertView.getTag();
    
    holder.title.setText(dt.name);
    holder.title.setOnClickListener(dt);
    
    holder.title.setCompoundDrawablesWithIntrinsicBounds(this.type == 1 ? R.drawable.history_clock : 0, 0, 0, 0);
  }
  
  public void setItemWidth(int w) {}
  
  public void setItemHeight(int h) {}
  
  public int getItemWidth()
  {
    return 0;
  }
  
  public int getItemHeight()
  {
    return 0;
  }
  
  public View createItemView()
  {
    View root = mInflater.inflate(R.layout.cell_search_item, null);
    CellSearchItemHolder holder = new CellSearchItemHolder();
    holder.title = ((TextView)root.findViewById(R.id.name));
    
    root.setTag(holder);
    return root;
  }
  
  public void setType(int style)
  {
    this.type = style;
  }
}
