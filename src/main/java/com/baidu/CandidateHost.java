/*
 * Keeps one process-wide record of notified cells, made of a map from integer ids to long times,
 * at most one pending CellInfo, and a list of ids marked done. All of it is stored in one binary
 * file under AppState.sysFilePath. getInstance creates the object and loads the file once.
 * setPending stores a cell and rewrites the file. markInstalled, clearPendingIfMatches and clear
 * change the state that isDone and getPending read. The file holds three sections in fixed order:
 * a counted list of id/time pairs, a flag byte with the pending cell's fields, then a counted list
 * of done ids.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CandidateHost
{
  private String filePath;
  Map cellTimes;
  private CellInfo pendingCell;
  private int pendingType;
  private List doneIds;
  private static CandidateHost instance;
  
  /**
   * Reads a string in the form writeString produces: one unsigned length byte, then that many
   * bytes decoded as UTF-8. A zero length gives null, so a null string and an empty string both
   * come back as null.
   */
  private String readString(DataInputStream is)
    throws IOException
  {
    int len = is.readUnsignedByte();
    if (len != 0)
    {
      byte[] data = new byte[len];
      is.read(data, 0, len);
      return new String(data, "UTF-8");
    }
    return null;
  }
  
  /**
   * Writes a one-byte length and then the string's bytes, or a single 0 for null. This layout must
   * match readString because load reads every field back by position.
   */
  private void writeString(DataOutputStream os, String str)
    throws IOException
  {
    if (str != null)
    {
      os.writeByte(str.getBytes().length);
      os.write(str.getBytes());
    }
    else
    {
      os.writeByte(0);
    }
  }
  
  /**
   * The null check on cellTimes means load runs only on the first init, so a later call cannot
   * overwrite state already in memory.
   */
  private void init()
  {
    this.filePath = (AppState.sysFilePath + "noti_cell");
    if (this.cellTimes == null)
    {
      this.cellTimes = new HashMap();
      load();
    }
  }
  
  /**
   * Synchronized so that two threads calling at the same time still create and load only one
   * instance.
   */
  public static synchronized CandidateHost getInstance()
  {
    if (instance == null)
    {
      instance = new CandidateHost();
      instance.init();
    }
    return instance;
  }
  
  private void load()
  {
    try
    {
      DataInputStream is = new DataInputStream(new FileInputStream(this.filePath));
      
      // Counts are stored as single signed bytes. Zero marks an empty section, and the loop is
      // also skipped for a negative value.
      int size = is.readByte();
      if (size != 0)
      {
        for (int i = 0; i < size; i++)
        {
          int id = is.readInt();
          long time = is.readLong();
          this.cellTimes.put(Integer.valueOf(id), Long.valueOf(time));
        }
      }
      // A nonzero flag byte means a pending cell follows. Its five ints and three strings are read
      // in the same order that save writes them.
      if (is.readByte() != 0)
      {
        this.pendingCell = new CellInfo();
        
        this.pendingCell.server_guid = is.readInt();
        this.pendingCell.ci_count = is.readInt();
        this.pendingCell.ver1 = is.readInt();
        this.pendingCell.ver2 = is.readInt();
        this.pendingCell.ver3 = is.readInt();
        this.pendingCell.name = readString(is);
        this.pendingCell.author = readString(is);
        this.pendingCell.keywords = readString(is);
      }
      int doneCount = is.readByte();
      if (doneCount != 0)
      {
        this.doneIds = new ArrayList();
        for (int i = 0; i < doneCount; i++) {
          this.doneIds.add(Integer.valueOf(is.readInt()));
        }
      }
    }
    catch (Exception e)
    {
      // If the file does not exist yet, or was deleted by clear, opening it throws here. cellTimes
      // stays empty and doneIds may stay null.
      e.printStackTrace();
    }
  }
  
  public synchronized void setPending(CellInfo cell, int notificationType)
  {
    // client_guid is always set to -1 before the cell is stored. The notification type is kept
    // only in memory, because save writes no field for it.
    cell.client_guid = -1;
    this.pendingCell = cell;
    this.pendingType = notificationType;
    save();
  }
  
  public synchronized void markInstalled(int cellGuid, int guid)
  {
    // Example: with id 5 in cellTimes, markInstalled(5, 42) adds 42 to doneIds, so isDone(42)
    // becomes true, and drops entry 5. The pending cell is cleared whenever its server_guid equals
    // 42, even if 5 was never tracked. These changes stay in memory until the next save.
    if ((this.cellTimes != null) && (this.cellTimes.containsKey(Integer.valueOf(cellGuid))))
    {
      if (this.doneIds == null) {
        this.doneIds = new ArrayList();
      }
      this.doneIds.add(Integer.valueOf(guid));
      this.cellTimes.remove(Integer.valueOf(cellGuid));
      if (AppState.prefs != null) {
        AppState.prefs.addCount((short)362);
      }
    }
    if ((this.pendingCell != null) && (this.pendingCell.server_guid == guid)) {
      this.pendingCell = null;
    }
  }
  
  public synchronized boolean isDone(int id)
  {
    // Linear scan of the done list. It returns false when the list was never created.
    if ((this.doneIds != null) && (this.doneIds.size() > 0)) {
      for (int i = 0; i < this.doneIds.size(); i++) {
        if (((Integer)this.doneIds.get(i)).intValue() == id) {
          return true;
        }
      }
    }
    return false;
  }
  
  public synchronized void clearPendingIfMatches(int guid) {
    if ((this.pendingCell != null) && (this.pendingCell.server_guid == guid)) {
      this.pendingCell = null;
    }
  }
  
  public synchronized void clear()
  {
    // The file and the in-memory collections are emptied together. Because save returns early when
    // everything is empty, no empty file is written back.
    File file = new File(this.filePath);
    if ((file != null) && (file.exists())) {
      file.delete();
    }
    this.pendingCell = null;
    if (this.doneIds != null) {
      this.doneIds.clear();
    }
    if (this.cellTimes != null) {
      this.cellTimes.clear();
    }
  }
  

  public synchronized CellInfo getPending()
  {
    return this.pendingCell;
  }
  
  public void save()
  {
    try
    {
      // With no times, no pending cell and no done ids, nothing is written, so any existing file
      // keeps its earlier contents.
      if ((((this.cellTimes == null) || (this.cellTimes.size() == 0)) && (this.pendingCell == null) && ((this.doneIds == null) || (this.doneIds.size() == 0)))) {
        return;
      }
      DataOutputStream os = new DataOutputStream(new FileOutputStream(this.filePath));
      if ((this.cellTimes == null) || (this.cellTimes.size() == 0))
      {
        os.writeByte(0);
      }
      else
      {
        os.writeByte(this.cellTimes.size());
        // Map order is not fixed, but each entry is written as an id/time pair, so load rebuilds
        // the same mapping.
        for (Iterator iter = this.cellTimes.entrySet().iterator(); iter.hasNext();)
        {
          Map.Entry entry = (Map.Entry)iter.next();
          os.writeInt(((Integer)entry.getKey()).intValue());
          os.writeLong(((Long)entry.getValue()).longValue());
        }
      }
      if (this.pendingCell != null)
      {
        os.writeByte(1);
        
        os.writeInt(this.pendingCell.server_guid);
        os.writeInt(this.pendingCell.ci_count);
        os.writeInt(this.pendingCell.ver1);
        os.writeInt(this.pendingCell.ver2);
        os.writeInt(this.pendingCell.ver3);
        
        writeString(os, this.pendingCell.name);
        writeString(os, this.pendingCell.author);
        writeString(os, this.pendingCell.keywords);
      }
      else
      {
        os.writeByte(0);
      }
      if ((this.doneIds == null) || (this.doneIds.size() == 0))
      {
        os.writeByte(0);
      }
      else
      {
        os.writeByte(this.doneIds.size());
        for (int i = 0; i < this.doneIds.size(); i++) {
          os.writeInt(((Integer)this.doneIds.get(i)).intValue());
        }
      }
      os.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
