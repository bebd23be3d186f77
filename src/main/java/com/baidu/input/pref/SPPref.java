package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * SP26\SP10 preference base class is responsible for handling the setting of SP26\SP10 keyboard skin.
 */
public abstract class SPPref extends Preference {
  private Context mContext;      // Record the Context
  protected int key;             // Keyboard kind: 1 for SP26, otherwise SP10
  protected int typesRes;        // Array resource with the names of the schemes
  protected int fileNamesRes;    // Array resource with the file name prefixes of the schemes
  protected int title;           // Setting interface caption
  protected String indexKey;     // The store of indexes, the index is used to persist the current selected plan

  /**
   * Constructor
   */
  public SPPref(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    // initRes() runs inside the superclass constructor, before subclass field initializers. Any
    // initializer on those fields would overwrite what initRes() set.
    initRes();
  }

  /**
   * Constructor
   */
  public SPPref(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
    initRes();
  }

  /**
   * Constructor
   */
  public SPPref(Context context) {
    super(context);
    init(context);
    initRes();
  }

  /** SP26\SP10 each manages the caption of the configuration file, styles, etc. */
  protected abstract void initRes();

  /**
   * In the Preference event handler.
   */
  @Override
  protected void onClick() {
    showChoiceDialog(mContext);
  }

  /**
   * Applies the selected scheme and persists the selection.
   *
   * @param context
   * @param index index of the selected scheme
   */
  final void applySelection(Context context, int index) {
    final byte targetFileNumber;

    // Jump to the Dialog display successfully employ the new solution.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.app_name);
    String[] types = context.getResources().getStringArray(typesRes);
    // index must be valid in both the types array and the file name array.
    String msg = String.format(context.getResources().
        getString(R.string.str_sp_spsetsucess), types[index]);
    builder.setMessage(msg);
    // The success dialog is shown before the copy below, which runs synchronously afterwards.
    builder.setPositiveButton(R.string.bt_confirm, new SPPrefDismissListener(this));
    builder.create().show();
    //the selected programme file name, add 26.ini
    String[] fileNames = context.getResources().getStringArray(fileNamesRes);
    if (null != fileNames) {
      if (key == 1) {
        // SP26 copies "<prefix>26.ini" into spFiles slot 2.
        copyAssetFile(context, fileNames[index] + "26" + ".ini", (byte) 2);
        if (null != AppState.prefs) {
          AppState.prefs.addCount((short) 420);
        }
      } else {
        // For SP10, index 0 means the default scheme. The user file is deleted and nothing is
        // copied, and debugMode is cleared only when the file existed.
        if (index == 0) {
          //Eliminate user diy scheme configuration file
          String fileName = AppState.sysFilePath + AppStrings.spFiles[3];
          File f = new File(fileName);
          if (f.exists()) {
            f.delete();
            AppState.debugMode = false;
            AppState.isTablet = true;
          }
        } else {
          //only copy the selected programme
          targetFileNumber = 3;
          // Other SP10 choices copy "<prefix>9.ini" into spFiles slot 3.
          copyAssetFile(context, fileNames[index] + "9" + ".ini",
              targetFileNumber);
        }
        if (null != AppState.prefs) {
          AppState.prefs.addCount((short) 418);
        }
      }
      //persist the current selection of program, SharedPreferences determines which keyboard shown last time
      SharedPreferences prefs = AppState.getPrefs(mContext);
      // The index is saved only when the file name array was obtained.
      prefs.edit().putInt(indexKey, index).commit();
    }
  }

  /**
   * Shows the single choice dialog of the schemes.
   *
   * @param context
   */
  private void showChoiceDialog(Context context) {
    //read the stored selection index
    SharedPreferences prefs = AppState.getPrefs(mContext);
    int selIndex;
    if (key == 1) {
      // -1 leaves no item checked in the single-choice list.
      selIndex = prefs.getInt(indexKey, -1);
    } else {
      //The default index of SP10 is 0
      selIndex = prefs.getInt(indexKey, 0);
    }

    //create a Dialog, the contents of the radio menu, the user makes the selection
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setSingleChoiceItems(typesRes, selIndex,
        new SPPrefClickListener(this, context));
    builder.setNegativeButton(R.string.bt_cancel,
        new SPPrefCancelListener(this));
    builder.create().show();
  }

  /**
   * Copies a configuration file from the APK assets into the internal storage.
   *
   * @param context
   * @param assetName
   */
  private void copyAssetFile(
      final Context context,
      String assetName,
      byte targetFileNumber) {
    String pathPre = AppState.sysFilePath;
    String newFile = pathPre + AppStrings.spFiles[targetFileNumber];
    File nf = new File(newFile);
    int curSize = 0;
    if (nf.exists()) {
      curSize = (int) nf.length();
    }
    int size;
    try {
      AssetManager am = context.getAssets();
      InputStream is;
      is = am.open(AppStrings.files[52] + assetName);
      if (null != is) {
        // A null stream or any exception leaves size at 0.
        size = is.available();
        // read the skin file content into memory
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        // write the content to the internal storage
        FileOutputStream fos;
        fos = context.openFileOutput(AppStrings.spFiles[targetFileNumber],
            Context.MODE_PRIVATE);
        fos.write(buffer);
        fos.close();
      } else {
        size = 0;
      }
    } catch (Exception e) {
      size = 0;
    }
    // For slot 3, debugMode records whether a non-empty file was copied. isTablet is always set to
    // true.
    if (targetFileNumber == 3) {
      AppState.debugMode = size > 0;
      AppState.isTablet = true;
    }
  }

  /**
   * Call the default constructor, when creating a Preference and the initialization work is as follows:
   *
   * @param context
   */
  private void init(Context context) {
    mContext = context;
  }
}
