/*
 * Handles, on the UI thread, the outcome of a network request made by SceneState, chosen by
 * message type. Type 7 handles the server's answer to a cell request: on "T" it records the
 * pending cell as installing and starts a download tagged 8. Type 8 checks the downloaded file's
 * header, then either installs it through CellManager, clears related notifications and pending
 * state and refreshes the list, or shows the error text found in the file. Both cases read and
 * write SceneState's package fields, so installingCell must be set by type 7 before type 8 runs.
 */
package com.baidu;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeCellManActivity;

import java.io.UnsupportedEncodingException;

class InputStat
  implements Runnable
{
  final int msgType;
  final String[] results;
  final SceneState owner;
  
  InputStat(SceneState owner, int msgType, String[] results)
  {
    this.owner = owner;
    this.msgType = msgType;
    this.results = results;
  }
  
  public void run()
  {
    // Without strings no dialog can be built, so the message is dropped.
    if (this.owner.assetMessages == null) {
      return;
    }
    switch (this.msgType)
    {
    case 8: 
      ImeCellManActivity.dismissProgress();
      if ((this.results == null) || (this.results.length < 2))
      {
        ImeCellManActivity.alertError(this.owner.assetMessages[3], this.owner.assetMessages[14]);
      }
      else
      {
        String cellTmp = this.results[1];
        byte[] checkBuff = SysFileManager.open(cellTmp, false);
        if ((cellTmp == null) || (checkBuff.length < 5))
        {
          ImeCellManActivity.alertError(this.owner.assetMessages[3], this.owner.assetMessages[14]);
        }
        else
        {
          // A valid cell file starts with one of two magic headers
          int tmpVerify = checkBuff[0] & 0xFF | (checkBuff[1] & 0xFF) << 8 | (checkBuff[2] & 0xFF) << 16 | (checkBuff[3] & 0xFF) << 24;
          // The first four bytes are read as a little-endian int, with byte 0 lowest and byte 3
          // shifted left by 24. Each byte is masked with 0xFF so that a negative byte does not
          // spread its sign into the higher bits.
          if ((tmpVerify == 1953524066) || (tmpVerify == 2004051042))
          {
            ImeCellManActivity.showProgress(this.owner.assetMessages[4], this.owner.assetMessages[15] + this.owner.assetMessages[19] + this.owner.installingCell.name, this.owner);
            
            int tmpId = CellManager.getCellIdByName(cellTmp);
            // A negative id from installCell means the file was not installed.
            if (tmpId < 0)
            {
              ImeCellManActivity.alertError(this.owner.assetMessages[4], this.owner.assetMessages[17]);
            }
            else
            {
              CellInfo cellInfo = CellManager.fetchCell(tmpId);
              if (AppState.sharedQueue == null)
              {
                AppState.sharedQueue = new NotificationCenter(this.owner.getActivity().getApplicationContext());
                AppState.sharedQueue.loadFromDisk();
              }
              // Queued notifications of types 9 and 17 that match this cell's server id are
              // removed.
              AppState.sharedQueue.removeMatching(9, 0, String.valueOf(cellInfo.server_guid));
              AppState.sharedQueue.removeMatching(17, 0, String.valueOf(cellInfo.server_guid));
              // A client_guid of -1 marks a cell that was not installed before, so only a first
              // install adds to the count.
              if ((this.owner.installingCell.client_guid == -1) && (AppState.prefs != null)) {
                AppState.prefs.addCount((short)360);
              }
              // Copying the new local id makes the list treat installingCell as installed, and
              // refreshCell then loads its enabled state.
              this.owner.installingCell.client_guid = cellInfo.client_guid;
              CellManager.refreshCell(this.owner.installingCell);
              CandidateHost.getInstance().clearPendingIfMatches(this.owner.installingCell.server_guid);
              this.owner.notifyDataSetChanged();
              ImeCellManActivity.alertError(this.owner.assetMessages[3], this.owner.assetMessages[12]);
            }
            ImeCellManActivity.dismissProgress();
          }
          else
          {
            // Otherwise the text after the second byte following '|' is the server's message
            String tips = this.owner.assetMessages[14];
            int blen = checkBuff.length;
            // The loop stops one byte short of the end, so a '|' in the last byte is ignored. For
            // the bytes "ab|#msg", '|' is at 2, i becomes 3 and the text starts at 4, giving
            // "msg". If no '|' is found, the default tip stays.
            for (int i = 0; i < blen - 1; i++) {
              if (checkBuff[i] == 124)
              {
                i++;
                try
                {
                  tips = new String(checkBuff, i + 1, checkBuff.length - i - 1, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {}
                break;
              }
            }
            ImeCellManActivity.alertError(this.owner.assetMessages[3], tips);
          }
        }
      }
      break;
    case 7: 
      ImeCellManActivity.dismissProgress();
      if ((this.results == null) || (this.results.length < 2))
      {
        ImeCellManActivity.alertError(this.owner.assetMessages[3], this.owner.assetMessages[16]);
      }
      else if (this.results[0].equals("T"))
      {
        ImeCellManActivity.showProgress(this.owner.assetMessages[10], this.owner.assetMessages[11] + this.owner.assetMessages[19] + this.owner.pendingCell.name, this.owner);
        
        // The file always goes to the same name under the cache path.
        StringBuilder tmpFname = new StringBuilder(AppState.sysCachePath);tmpFname.append(AppStrings.cacheFileNames[20]);
        StringBuilder val = new StringBuilder(AppStrings.urlPrefixes[2]);
        // The query carries the cell's inner version and server id, for example ver=3&wid=1001
        // appended to the prefix.
        val.append("ver=").append(String.valueOf(this.owner.pendingCell.inner_ver));
        val.append('&').append("wid=").append(String.valueOf(this.owner.pendingCell.server_guid));
        // installingCell is set before connecting so that the type 8 handler knows which cell the
        // file belongs to.
        this.owner.installingCell = this.owner.pendingCell;
        this.owner.downloadReq = new DownloadResReq(this.owner, (byte)8, val.toString(), tmpFname.toString(), true, true);
        this.owner.downloadReq.connect();
      }
      else
      {
        // Any first result other than "T" shows the second result as the error text.
        ImeCellManActivity.alertError(this.owner.assetMessages[3], this.results[1]);
      }
      break;
    }
  }
}
