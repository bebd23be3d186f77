/*
 * Adapts the cell list with a check box on each row and drives the download, install and uninstall
 * flow. Clicking a row, or the check box of a cell that is not installed, stores the cell as
 * selectedCell and opens an alert whose buttons come back through onClick(DialogInterface, int).
 * The positive button sends a server request, whose results return through toUI and run as
 * InputStat on the list view's thread. The negative button uninstalls the cell and the neutral one
 * cancels requests in flight.
 */
package com.baidu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

public class SceneState extends BaseCellAdapter
  implements DialogInterface.OnClickListener, INetListener
{
  private ServerRequestHandler netReq;
  private CellInfo selectedCell;
  DownloadResReq downloadReq;
  CellInfo pendingCell;
  CellInfo installingCell;
  /**
   * Also read by InputStat; taken once when the adapter is created.
   */
  String[] assetMessages = ImeCellManActivity.getAssetMessage();
  
  public SceneState(ImeCellManActivity activity, AbsListView listView)
  {
    super(activity, listView);
  }
  
  private void showCellAlert(CellInfo cell)
  {
    this.selectedCell = cell;
    ImeCellManActivity.alertCell(cell, this);
  }
  
  private void startDownload()
  {
    ImeCellManActivity.showProgress(this.assetMessages[3], this.assetMessages[11] + this.assetMessages[19] + this.selectedCell.name, this);
    
    // pendingCell keeps the choice for the server reply even if selectedCell changes before that
    // reply arrives.
    this.pendingCell = this.selectedCell;
    
    this.netReq = new ServerRequestHandler(this, (byte)7, this.selectedCell.inner_ver, this.selectedCell.server_guid);
    this.netReq.connect();
  }
  
  
  protected void bindCell(View holder, CellInfo cell)
  {
    // The tag lets onClick(View) find the cell, and the cast requires createButtonView to return a
    // CheckBox.
    holder.setTag(cell);
    ((CheckBox)holder).setChecked(cell.getEnabled());
  }
  
  
  protected View createButtonView()
  {
    CheckBox cb = new CheckBox(getActivity());
    
    cb.setOnClickListener(this);
    cb.setButtonDrawable(R.drawable.cell_checkbox_style);
    cb.setLayoutParams(new LinearLayout.LayoutParams((int)(64.0F * AppState.sysScale), (int)(24.0F * AppState.sysScale + 2.0F)));
    
    return cb;
  }
  
  public final void onClick(DialogInterface dialog, int btn)
  {
    switch (btn)
    {
    // -1, -2 and -3 are DialogInterface's positive, negative and neutral buttons.
    case -1: 
      startDownload();
      break;
    case -2: 
      CellManager.uninstallCell(this.selectedCell);
      
      getCells().remove(this.selectedCell);
      notifyDataSetChanged();
      
      if (this.selectedCell != null) {
        // Passes the removed cell's client and server ids to CandidateHost.markInstalled.
        CandidateHost.getInstance().markInstalled(this.selectedCell.client_guid, this.selectedCell.server_guid);
      }
      break;
    case -3: 
      if (this.netReq != null) {
        this.netReq.cancelRunnable(true);
      }
      if (this.downloadReq != null) {
        this.downloadReq.cancelRunnable(true);
      }
      break;
    }
  }
  
  public void onClick(View v)
  {
    // Rows and check boxes both carry their CellInfo as tag; a view without one is ignored.
    CellInfo cell = (CellInfo)v.getTag();
    if (cell == null) {
      return;
    }
    if ((v instanceof CheckBox))
    {
      // Cells not yet installed are offered for download instead of toggled
      if (cell.client_guid == -1)
      {
        showCellAlert(cell);
        ((CheckBox)v).setChecked(false);
      }
      else
      {
        // The box is reset from the refreshed cell, so it shows the core's state rather than the
        // tap.
        CellManager.enableCell(cell);
        ((CheckBox)v).setChecked(cell.getEnabled());
      }
    }
    else {
      showCellAlert(cell);
    }
  }
  
  public final void toUI(int type, String[] result)
  {
    // Posting to the list view moves the network callback onto the UI thread, where InputStat
    // updates views.
    getListView().post(new InputStat(this, type, result));
  }
}
