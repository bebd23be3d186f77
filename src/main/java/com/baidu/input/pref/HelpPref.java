/*
 * Shows the help pages. On the first click it unpacks a zip archive loaded through SysFileManager
 * into the app's files directory. It then opens a file URL with launchAction() and falls back to a
 * WebView dialog when that call throws.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The help text information is displayed in a popup window.
 */
public final class HelpPref extends Preference {

  /**
   * Set after the first attempt even if unpacking failed, so the archive is read at most once per
   * instance.
   */
  private boolean extracted = false;
  private WebView helpView;
  private AlertDialog helpDialog;

  /**
   * Help information preference class.
   * @param context Context information
   * @param attrs   Attributes
   */
  public HelpPref(
      final Context context,
      final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onClick() {
    // Keeps a second help dialog from opening while one is visible.
    if (helpDialog != null && helpDialog.isShowing()) {
      return;
    }

    final Context context = getContext();
    if (extracted == false) {
      final byte[] raw = SysFileManager.load(
          getContext(), AppStrings.files[15]);
      final ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(raw));
      try {
        final byte[] buf = new byte[0x1000];
        for (; true; ) {
          final ZipEntry ze = zis.getNextEntry();
          if (ze == null) {
            break;
          }
          final String fileName = ze.getName();
          final ByteArrayOutputStream os = new ByteArrayOutputStream();
          // read() returns -1 at the end of the current entry, which ends this copy loop.
          for (int readCount; (readCount = zis.read(buf)) > 0; ) {
            os.write(buf, 0, readCount);
          }
          final byte[] fileBytes = os.toByteArray();
          zis.closeEntry();

          // The old copy is deleted first, so the file is created anew with world-readable mode
          // for other processes.
          context.deleteFile(fileName);
          final FileOutputStream fos =
              context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
          fos.write(fileBytes);
          fos.close();
        }
      } catch (final Exception e) {
      }
      extracted = true;
    }
    final String url = "file://"
        + AppState.sysFilePath
        + AppStrings.files[14];

    try {
      ImeIntentFactory.launchAction(context, (byte) 7, url);
    } catch (final Exception e) {
      // The WebView and dialog are built once and reused on later failures.
      if (helpView == null) {
        helpView = new WebView(context);
        helpView.loadUrl(url);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppState.appTitle);
        builder.setView(helpView);
        helpDialog = builder.create();
      }

      helpDialog.show();
    }
  }
}
