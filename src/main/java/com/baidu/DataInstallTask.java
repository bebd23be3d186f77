/*
 * Installs a data file, given by path, into the app's private files as a background task, then
 * brings the engine back. execute() picks the steps by installMode. Mode 3 copies the file and
 * then imports it with PlSymImport. Mode 4 copies with a header check. Modes 7 to 9 copy under the
 * source's bare file name. Any other mode runs validateFormat and copies into one of two pref
 * files. Modes other than 3, 8 and 9 close the core before copying and reload it afterwards. Mode
 * 8 refreshes the grammar and mode 9 the handwriting instead. The callback receives 1 or 0.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class DataInstallTask extends BackgroundTask {
  
  /**
   * Chooses the install steps in execute; a value of 4 also turns on the header check in copyFile.
   */
  private int installMode;
  /**
   * Source path; modes 7 to 9 also use its part after the last '/' as the target name.
   */
  private String filePath;
  private Context mContext;
  
  public DataInstallTask(TaskQueue engineService, int what, int installMode, String filePath, Context context) {
    super(engineService, what);
    this.installMode = installMode;
    this.filePath = filePath;
    mContext = context;
  }
  
  /**
   * Copies a file into the app's private files through openFileOutput and returns 1 on success or
   * 0 otherwise. Sources whose available() is 16,777,216 bytes or more are refused. After both
   * streams close, the copy is compared with the source by length, read from AppState.sysFilePath
   * + to.
   */
  private final int copyFile(String from, String to) {
    // In mode 4 only the first read chunk is checked: it must be longer than 4 bytes, byte 0 must
    // be 0 to 63 and bytes 1 to 3 must be zero. The flag is then cleared so later chunks pass
    // through.
    boolean flag = (installMode == 4);
    FileOutputStream fos = null;
    FileInputStream fis = null;
    byte[] buffer = new byte[2048];
    int rtValue = 0;
    try {
      fis = new FileInputStream(new File(from));
      // Any size with a bit at or above bit 24 fails, e.g. 0x1000000 >> 24 is 1, so nothing is
      // written.
      if (fis.available() >> 24 > 0) {
        rtValue = 0;
      } else {
        fos = mContext.openFileOutput(to, 0);
        int length = 0;
        while (true) {
          length = fis.read(buffer);
          if (length == -1) {
            rtValue = 1;
            break;
          }
          if (flag) {
            if(length > 4 && buffer[0] >= 0 && buffer[0] <= 63 && buffer[1] == 0
                && buffer[2] == 0 && buffer[3] == 0) {
              flag = false;
            } else { //格式验证
              // Nothing has been written yet, so the target stays empty and the length check below
              // deletes it.
              rtValue = 0;
              break;
            }
          }
          fos.write(buffer, 0, length);
        } 
      }
    } catch (Exception e) {
      rtValue = 0;
    } finally {
      if (fis != null)
        try {
          fis.close();
        } catch (Exception x) {}
      if (fos != null)
        try {
          fos.close();
        } catch (Exception x) {}
    }
    // Runs after failures too; an empty source, an empty target or a short copy deletes the target
    // and forces 0.
    File file1 = new File(from);
    File file2 = new File(AppState.sysFilePath + to);
    if (file1.length() == 0 || file2.length() == 0
        || file1.length() != file2.length()) {
      file2.delete();
      rtValue = 0;
    }
    return rtValue;
  }
  
  /**
   * Returns 0 for files under 3 bytes or any byte it does not accept. Otherwise it returns 1 if
   * the last digit or lowercase letter outside a span was a digit, 2 if it was a letter, and 0 if
   * none was seen. '[', '#' and '//' open a span that a newline ends.
   */
  private final int validateFormat(String path) {
    byte[] buffer1 = SysFileManager.open(path, false);
    int length = buffer1.length;
    if (length < 3) {
      return 0;
    }
    byte tag = 0;
    int rtValue = 0;
    byte tag1 = 0;
    
    for (int i = 0; i < length; i++) {
      byte byte2 = buffer1[i];
      // Inside a span only ']' and '\n' reach the switch; e.g. in "#ab\n" the bytes a and b are
      // skipped.
      if (tag1 != 0 && byte2 != ']') {
        if (byte2 != '\n') {
          continue;
        }
      }
      switch (byte2) {
        case '\n':
          tag = 0;
          tag1 = 0;
          break;
        // A ']' after '#' or '//' rejects the file, because tag is then not '['.
        case ']':
          if (tag == '[') {
            tag = 0;
            tag1 = 0;
            break;
          }
          return 0;
        case '[':
        case '#':
          tag = byte2;
          tag1 = 1;
          break;
        // Carriage return, space, '=' and single quote are ignored and leave rtValue unchanged.
        case 13:
        case 32:
        case '=':
        case 39:
          continue;
          
        case '/':
          if (buffer1[i + 1] == '/') {
            tag = byte2;
            tag1 = 1;
            break;
          } else {
            return 0;
          }
          
        // A byte of -63 must begin 6 GBK bytes equal to the lingshengmu string resource; i is
        // advanced by 6 before the loop's own increment.
        case -63:
          try {
            String string = new String(buffer1, i, 6, "GBK");
            if (string.equals(mContext.getResources().getString(R.string.lingshengmu))) {
              i += 6;
            } else {
              return 0;
            }
          } catch (UnsupportedEncodingException e) {
            return 0;
          }
          break;
          
        default:
          // Each digit sets 1 and each lowercase letter sets 2, so the last one wins: "a1" gives 1
          // and "1a" gives 2.
          if (byte2 >= '0' && byte2 <= '9') {
            rtValue = 1;
            break;
          }
          if (byte2 >= 'a' && byte2 <= 'z') {
            rtValue = 2;
            break;
          }
          return 0;
      }
    }
    return rtValue;
  }
  
  @Override
  protected final void execute() {
    int rtValue = 0;
    AppState.installing = true;
    // The core is closed under its lock before any copy and reopened by reloadCore below.
    if (installMode != 3 && installMode != 8 && installMode != 9) {
      synchronized (AppState.core) {
        AppState.core.close();
      }
    }
    switch (installMode) {
      case 3: // '\003'
        rtValue = copyFile(filePath, AppStrings.sysFiles[49]);
        // Succeeds only when both the copy and PlSymImport on the copied file return a positive
        // value.
        if (rtValue > 0)
          if (AppState.core.PlSymImport(AppState.sysFilePath + AppStrings.sysFiles[49], true) > 0) {
            rtValue = 1;
          } else {
            rtValue = 0;
          }
        break;
        
      case 4: // '\004'
        rtValue = copyFile(filePath, AppStrings.userFiles[10]);
        break;
      case 7: // '\007'
      case 8: // '\b'
      case 9: {// '\t'
        rtValue = copyFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1));
        break;
      }
      default:
        // A result of 1 copies to prefFiles[3] under SPPrefIndex and sets prefIndexChanged; a
        // result of 2 copies to prefFiles[2] under SP10PrefIndex. The key is set to -2 whatever
        // the copy returned.
        int indexForCopy = validateFormat(filePath);
        if (indexForCopy > 0) {
          int  rootIndex = 2;
          String rootKey = "SP10PrefIndex";
          if (indexForCopy == 1) {
            rootIndex = 3;
            rootKey = "SPPrefIndex";
          }
          rtValue = copyFile(filePath, AppStrings.prefFiles[rootIndex]);
          
          if (rootIndex == 3) {
            AppState.prefIndexChanged = true;
          }
          AppState.getPrefs(mContext).edit().putInt(rootKey,-2).commit();
          
        } else {
          rtValue = 0;
        }
    }
    
    // The targets for modes 8 and 9 are named as in copyFile, by the part after the last '/' under
    // sysFilePath.
    if (installMode != 3 && installMode != 8 && installMode != 9) {
      synchronized (AppState.core) {
        AppState.reloadCore(mContext);
      }
      
    } else if (installMode == 8) {
      String rootPath = AppState.sysFilePath + filePath.substring(filePath.lastIndexOf('/') + 1);
      synchronized (AppState.core) {
        // A zero return means success and sets gramReady; any other value reports 0.
        if (AppState.core.PlGramRefresh(rootPath) == 0) {
          AppState.gramReady = true;
          rtValue = 1;
        } else {
          rtValue = 0;
        }
      }      
    } else if (installMode == 9) {
      String rootPath = AppState.sysFilePath + filePath.substring(filePath.lastIndexOf('/') + 1);
      // A zero return is success; on failure the installed copy is deleted.
      if (AppState.refreshHandWriting(mContext, rootPath) == 0) {
        rtValue = 1;
      } else {
        SysFileManager.delete(rootPath);
        rtValue = 0;
      } 
    } 
    // installing is cleared only after the callback has run.
    callback.onTaskResult(taskId, rtValue);
    AppState.installing = false;
  }
}
