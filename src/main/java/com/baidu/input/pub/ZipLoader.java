/*
 * Reads a zip archive from an InputStream one entry at a time, leaving each entry's bytes in
 * filedata, and can unzip a whole archive file into a directory. filestream must support reset.
 * ready() or getByName rewinds it and wraps it in a new ZipInputStream, after which getNextEntry
 * loads entries in order.
 */
package com.baidu.input.pub;

import com.baidu.util.FileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipLoader {
  public byte[] filedata;
  public InputStream filestream;

  private ZipInputStream zipStream;

  /**
   * Reads the current entry to its end in 4 KB chunks; a read error sets filedata to null.
   */
  private final void loadFile() {
    byte[] b = new byte[4096];
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    try {
      do {
        int len = zipStream.read(b);
        if (len == -1)
          break;
        bo.write(b, 0, len);
      } while (true);

      filedata = bo.toByteArray();
      bo.close();
    } catch (Exception e) {
      filedata = null;
    }
  }

  /**
   * Returns true only when the loop reaches the archive's end. It returns false when the file
   * can't be read, a save fails or an exception occurs.
   */
  public static final boolean unzipPackage(String filename, String outpath) {
    if (filename == null)
      return false;

    byte[] dat = FileManager.open(filename, false);
    if (dat == null)
      return false;

    boolean ret = false;
    if (!outpath.endsWith("/")) {
      outpath += "/";
    }
    String outpath0 = outpath;
    String outpath1 = outpath;
    File dir = new File(outpath);
    if (!dir.exists()) {
      dir.mkdirs();
    }

    ZipLoader ld = new ZipLoader();
    try {
      ld.filestream = new ByteArrayInputStream(dat);
      if (ld.ready()) {
        String basePath = new File(outpath).getCanonicalPath();
        String path;
        for (; ; ) {
          path = ld.getNextEntry();
          if (path == null) {
            ret = true;
            break;
          }
          // The canonical-path check below skips entry names such as ../x that would land outside
          // the output directory.
          path = outpath + path;
          if (!isInsideDir(basePath, path)) {
            continue;
          }
          // Makes the entry's parent directory when it differs from the last one made; mkdir makes
          // a single level only. A directory entry such as dir/ is its own parent, so it is
          // created here and skipped below.
          int slash = path.lastIndexOf("/");
          outpath1 = path.substring(0, slash + 1);
          if (!outpath0.equals(outpath1)) {
            dir = new File(outpath1);
            if (!dir.exists()) {
              dir.mkdir();
            }
            outpath0 = outpath1;
          }
          File file = new File(path);
          if (file.isDirectory()) {
            continue;
          }
          if (FileManager.save(path, ld.filedata)) {
            continue;
          }
          break;
        }

      }
    } catch (Exception e) {
      ret = false;
    }
    ld.clean();
    return ret;
  }

  private static boolean isInsideDir(String basePath, String path) throws IOException {
    String target = new File(path).getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return target.equals(basePath) || target.startsWith(prefix);
  }

  public final void clean() {
    zipStream = null;
    filedata = null;
  }

  /**
   * Entry names are lowercased before comparison, so fileName must be lowercase to match. When no
   * entry matches, filedata keeps its previous value.
   */
  public final void getByName(String fileName) {
    if (filestream == null) {
      filedata = null;
    } else {
      try {
        filestream.reset();
        zipStream = new ZipInputStream(filestream);
        do {
          ZipEntry entry = zipStream.getNextEntry();
          if (entry == null
              || entry.getName().toLowerCase().equals(fileName)) {
            if (entry != null) {
              loadFile();
              zipStream.closeEntry();
            }
            return;
          }
        } while (true);
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Returns the next entry's name after loading its bytes, or clears filedata and returns null at
   * the end. ready() or getByName must run first.
   */
  public final String getNextEntry() throws IOException {
    ZipEntry entry = zipStream.getNextEntry();
    if (entry == null) {
      filedata = null;
      return null;
    }
    loadFile();
    zipStream.closeEntry();
    return entry.getName();
  }

  /**
   * Advances past the next entry without loading it, leaving filedata unchanged.
   */
  public final String getNextEntryName() throws IOException {
    ZipEntry entry = zipStream.getNextEntry();
    return entry != null ? entry.getName() : null;
  }

  /**
   * Returns false when there is no stream or the reset fails.
   */
  public final boolean ready() {
    if (filestream != null) {
      try {
        filestream.reset();
        zipStream = new ZipInputStream(filestream);
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    return false;
  }
}
