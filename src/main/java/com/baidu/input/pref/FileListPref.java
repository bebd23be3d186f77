/*
 * Lists the files of one type in a directory on external storage as the choices of a list
 * preference, then imports the chosen file. onClick() fills entryLabels and fileNames with
 * matching indexes, and index 0 is the default label; it also sets dirPath and fileType, which
 * run() reads later, so onClick() must come first. doSelf() either resets to the default or shows
 * a progress dialog and posts run() after a delay. run() parses the chosen file as a key map and
 * saves it only when entries were found; otherwise it shows an error alert.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.baidu.BoardSkin;
import com.baidu.KeyMapTable;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage the file selection dialog.
 */
public final class FileListPref extends CustListPref implements Runnable {
  /**
   * Full file names that line up index by index with entryLabels; index 0 holds the default label,
   * not a file.
   */
  private CharSequence[] fileNames;
  /**
   * Digit taken from the last character of the preference key; only 4 leads to a file list.
   */
  private byte mode;
  private byte fileType;
  private String dirPath;
  private String dirName;
  private String targetFileName;
  private ProgressDialog progressDialog;
  private CharSequence[] entryLabels;

  public FileListPref(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    // The default label is the first choice, and selecting it makes doSelf() reset instead of
    // import.
    persistKey = getContext().getString(R.string.label_def);
    // Without an SD card the directory cannot be listed, so the preference is disabled.
    if (!AppState.hasSDcard) {
      setEnabled(false);
    }
    callbackEnabled = true;
    fileType = 0;
    targetFileName = null;
  }

  @Override
  protected void onClick() {
    String prefKey = getKey();
    // A key ending in '4' gives mode 4; any other last character gives a value that hits the
    // default case and opens nothing.
    mode = (prefKey == null) ? 0 : (byte) (prefKey.charAt(prefKey.length() - 1) - '0');

    switch (mode) {
      case 4:
        dirName = AppStrings.files[11];
        fileType = 3;
        targetFileName = AppStrings.files[12];
        break;
      default:
        return;
    }

    dirPath = AppStrings.files[8] + dirName;

    final List<CharSequence> entries = new ArrayList<CharSequence>();
    final List<String> values = new ArrayList<String>();
    entries.add(persistKey);
    values.add(persistKey);

    // File.list() returns null when the path is not a readable directory, and then no dialog
    // opens.
    String[] files = new File(dirPath).list();

    if (files == null) {
      return;
    } else {
      int requiredFileNum = files.length;
      int typeLength = (fileType > 0) ? AppStrings.extensions[fileType].length() : 0;
      // the target file name is followed by one separator character
      int hintLength = (targetFileName != null)
                     ? targetFileName.length() + 1 : 0;

      for (int i = 0; i < requiredFileNum; i++) {
        if (fileType <= 0 || AppStrings.getFileType(files[i]) == fileType) {
          // Strips the name prefix and the extension from the label. For example, with hintLength
          // 6, a 20-character name and a 4-character extension, endIndex is 16 and the label is
          // characters 6 to 15. Names too short for that keep their full text.
          int endIndex = files[i].length() - typeLength;
          entries.add(endIndex < hintLength ? files[i] : files[i].substring(hintLength, endIndex));
          values.add(files[i]);
        }
      }
      requiredFileNum = entries.size();
      entryLabels = new CharSequence[requiredFileNum];
      for (int i = 0; i < requiredFileNum; i++) {
        entryLabels[i] = entries.get(i);
      }
      setEntries(entryLabels);
      // Values are the labels too, so getValue() returns a label that run() maps back to a file
      // name by index.
      setEntryValues(entryLabels);

      requiredFileNum = values.size();
      fileNames = new String[requiredFileNum];
      for (int i = 0; i < requiredFileNum; i++) {
        fileNames[i] = values.get(i);
      }
      super.onClick();
    }

  }

  @Override
  public void run() {
    int flag = 0;
    String resultMessage = null;
    String resultTitle = AppStrings.texts[42];
    String[] buildInArray = new String[5];

    String item = getValue();
    String fileName = null;

    // Starts at 1 to skip the default entry; if two files share a label, the first one wins.
    for (int i = 1; i < entryLabels.length; i++) {
      fileName = entryLabels[i].toString();
      if (item.equals(fileName)) {
        fileName = fileNames[i].toString();
        break;
      }
    }

    fileName = dirPath + fileName;
    byte[] picByte = SysFileManager.open(fileName, false);

    switch (fileType) {
      case 3:
        KeyMapTable.setContext(getContext());
        KeyMapTable keyMapTable = new KeyMapTable();
        keyMapTable.parse(picByte, true);
        // flag is 1 when parsing produced no key map entries, which blocks the save and later
        // selects the error message.
        flag = !keyMapTable.hasEntries() ? 1 : 0;
        keyMapTable.clean();
        if (flag == 0) {
          SysFileManager.save(AppState.sysFilePath + AppStrings.files[12], picByte);
          AppState.ciKuMode |= 1;
        }
        break;
      default:
        break;
    }

    // The progress dialog is dismissed only while its window and window manager still exist; the
    // field is cleared either way.
    if (progressDialog != null) {
      if (progressDialog.getWindow() != null
        && progressDialog.getWindow().getWindowManager() != null) {
        progressDialog.dismiss();
      }
      progressDialog = null;
    }

    if (flag != 0) {
      resultMessage = fileName + AppStrings.texts[50];
    } else if (buildInArray != null && buildInArray[2] != null) {
      resultMessage = buildInArray[2];
    }

    if (resultMessage != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(resultTitle);
      builder.setMessage(resultMessage);
      builder.setNegativeButton(R.string.bt_confirm, null);
      AppState.alertDialog = builder.create();
      AppState.alertDialog.show();
    }
  }

  @Override
  protected void doSelf() {
    // The entry text is compared with the default label to tell a reset from an import.
    if (getContext().getString(R.string.label_def).equals(getEntry())) {
      SysFileManager.createSysDir(false, AppStrings.files[9]);
      SysFileManager.createSysDir(false, AppStrings.files[10]);
      BoardSkin.release();
      AppState.ciKuMode |= 2;
    } else {
      String s = AppStrings.getText((mode == 4) ? (byte) 17 : (byte) 49);
      progressDialog = new ProgressDialog(getContext());
      progressDialog.setTitle(AppStrings.texts[42]);
      progressDialog.setMessage(s);
      progressDialog.setCancelable(false);
      AppState.alertDialog = progressDialog;
      progressDialog.show();

      final Handler handler = new Handler();
      // new Handler() uses the current thread's looper, so run() executes on this same thread 511
      // ms later, after the progress dialog has been shown.
      handler.postDelayed(this, 511);
    }
  }
}
