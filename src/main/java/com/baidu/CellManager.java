/*
 * Wraps calls on the shared AppState.core engine that list, install, toggle, refresh and uninstall
 * cells, filling CellInfo objects in place. Several calls lock on the core object so that
 * multi-step updates do not interleave with other locked calls. getMergedCells joins the installed
 * list with CandidateHost's pending cell for display.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;

public final class CellManager
{
  public static final void enableCell(CellInfo cell)
  {
    if (cell == null) {
      return;
    }
    synchronized (AppState.core)
    {
      // Flips the enabled flag, then rereads the cell so that getEnabled reflects the core's new
      // state.
      AppState.core.PlCellEnable(cell.getID(), !cell.getEnabled());
      AppState.core.PlCellGetinfoById(cell, cell.getID());
    }
  }
  
  private static final boolean containsServerGuid(CellInfo[] cells, int guid)
  {
    if ((cells == null) || (cells.length == 0)) {
      return false;
    }
    for (int i = 0; i < cells.length; i++) {
      if (cells[i].server_guid == guid) {
        return true;
      }
    }
    return false;
  }
  
  public static final void refreshCell(CellInfo cell)
  {
    if (cell == null) {
      return;
    }
    AppState.core.PlCellGetinfoById(cell, cell.getID());
  }
  
  public static final int getCellIdByName(String name)
  {
    return AppState.core.installCell(name);
  }
  
  public static final void uninstallCell(CellInfo cell)
  {
    if (cell == null) {
      return;
    }
    synchronized (AppState.core)
    {
      AppState.core.PlCellUninstall(cell.getID());
      // The core is closed and reloaded after an uninstall, inside the same lock.
      AppState.closeCore();
      AppState.reloadCore(AppState.appContext);
    }
  }
  
  public static final CellInfo fetchCell(int id)
  {
    CellInfo cell = new CellInfo();
    AppState.core.PlCellGetinfoById(cell, id);
    return cell;
  }
  
  public static final CellInfo[] getMergedCells()
  {
    CellInfo pcell = CandidateHost.getInstance().getPending();
    
    CellInfo[] ary = fetchAllCells();
    
    CellInfo[] list = ary;
    // The pending cell goes first unless it is already installed
    if ((pcell != null) && (ary != null) && (ary.length > 0) && 
      (!containsServerGuid(ary, pcell.server_guid)))
    {
      list = new CellInfo[ary.length + 1];
      list[0] = pcell.copy();
      for (int i = 1; i < list.length; i++) {
        list[i] = ary[(i - 1)];
      }
    }
    return list;
  }
  
  public static final CellInfo[] fetchAllCells()
  {
    int count = AppState.core.PlCellCount();
    CellInfo[] al;
    
    // A negative count yields null and zero yields an empty array. Blank objects are created first
    // for the core to write into.
    if (count < 0)
    {
      al = null;
    }
    else
    {
      al = new CellInfo[count];
      for (int i = 0; i < count; i++) {
        al[i] = new CellInfo();
      }
      synchronized (AppState.core)
      {
        AppState.core.PlCellGetinfo(al);
      }
    }
    return al;
  }
}
