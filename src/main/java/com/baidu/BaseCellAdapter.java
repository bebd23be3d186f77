/*
 * Backs a list of cells with striped rows, where each row shows a cell's name, a count line and a
 * button view that subclasses build and bind. setCells fills the shared list and calls
 * notifyDataSetChanged, which also repaints the list view's background. getView then builds or
 * reuses rows from that list. Each row and its button carry the cell as their tag, and row clicks
 * go to the adapter itself as its View.OnClickListener. Subclasses supply createButtonView for new
 * rows and bindCell for every display.
 */
package com.baidu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

import java.util.ArrayList;

public abstract class BaseCellAdapter extends BaseAdapter implements
    View.OnClickListener
{
  private String[] assetMessages;
  private ArrayList cellList = new ArrayList();
  private ImeCellManActivity activity;
  private AbsListView listView;
  
  public BaseCellAdapter(ImeCellManActivity activity, AbsListView listView)
  {
    this.activity = activity;
    this.listView = listView;
    this.assetMessages = ImeCellManActivity.getAssetMessage();
  }
  
  /**
   * Replaces or extends the list and returns its new size. A null array adds nothing, so
   * setCells(null, false) empties the list; appending 2 cells to 3 returns 5.
   */
  public final int setCells(CellInfo[] cells, boolean isAppend)
  {
    if (!isAppend) {
      this.cellList.clear();
    }
    for (int i = 0; (cells != null) && (i < cells.length); i++) {
      this.cellList.add(cells[i]);
    }
    notifyDataSetChanged();
    return this.cellList.size();
  }
  
  protected abstract void bindCell(View view, CellInfo cell);
  
  public final CellInfo getCellAt(int position)
  {
    CellInfo cellInfo = null;
    try
    {
      cellInfo = (CellInfo)this.cellList.get(position);
    }
    catch (Exception e) {}
    return cellInfo;
  }
  
  public int getRowBackground(int position)
  {
    return position % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd;
  }
  
  public int getRowColor(int position)
  {
    return position % 2 == 0 ? R.color.list_even : R.color.list_odd;
  }
  
  public final int getCount()
  {
    return this.cellList.size();
  }
  
  public Object getItem(int position)
  {
    return getCellAt(position);
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;
    if (v == null)
    {
      v = this.activity.getLayoutInflater().inflate(R.layout.cell_list_item, null);
      // Rows fill the width and have a fixed height of 66 units scaled by AppState.sysScale.
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, 
        (int)(66.0F * AppState.sysScale));
      v.setLayoutParams(params);
    }
    CellInfo cell = (CellInfo)this.cellList.get(position);
    
    v.setBackgroundResource(getRowBackground(position));
    v.setOnClickListener(this);
    v.setTag(cell);
    
    ((TextView)v.findViewById(R.id.name)).setText(cell.name);
    
    TextView tv = (TextView)v.findViewById(R.id.desc);
    // A positive count is shown after the prefix string; zero or less shows a fixed string
    // instead.
    if (cell.ci_count > 0)
    {
      StringBuilder sb = new StringBuilder(this.assetMessages[8]);
      sb.append(String.valueOf(cell.ci_count));
      tv.setText(sb.toString());
    }
    else
    {
      tv.setText(this.assetMessages[4]);
    }
    RelativeLayout bt = (RelativeLayout)v.findViewById(R.id.bt_container);
    View bv;
    // A new row gets a fresh button view. A reused row takes its existing one out and adds it back
    // after binding, so the container ends up holding exactly one button.
    if (bt.getChildCount() == 0)
    {
      bv = createButtonView();
    }
    else
    {
      bv = bt.getChildAt(0);
      bt.removeAllViews();
    }
    bindCell(bv, cell);
    bt.addView(bv);
    
    return v;
  }
  
  public final ArrayList getCells()
  {
    return this.cellList;
  }
  
  public final ImeCellManActivity getActivity()
  {
    return this.activity;
  }
  
  protected abstract View createButtonView();
  
  public final void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    if (this.listView != null)
    {
      // The color follows the parity of the count, which is the index of the first empty slot
      // below the rows, so the blank area continues the stripes. With 3 rows (0 to 2), the odd
      // color fills the space below.
      int color = this.listView.getResources().getColor(
        getRowColor(getCount()));
      this.listView.setBackgroundColor(color);
      this.listView.setCacheColorHint(color);
    }
  }
  
  public final AbsListView getListView()
  {
    return this.listView;
  }
}
