/*
 * Applies a skin or theme described by a ThemeFileUtil as a background task. execute() calls
 * dispatchApply, which switches on theme.type: 0 resets the selection, 1 reuses an extracted
 * directory, 2 unzips a package, 3 selects the built-in default and 4 unpacks a zip/skn skin
 * package, picking entries for the screen width. Results are bit codes, and isSuccess accepts only
 * 0 and 8. The callback gets 1 or 0, while getResultCode keeps the full code. Selections are
 * stored in shared preferences, PrefStore slot 33 and token files under sysFilePath.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.PrefStore;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ZipLoader;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input.theme.ThemeList;
import com.baidu.input_epd.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 皮肤应用任务
 */
public final class ThemeApplyTask extends BackgroundTask {
   /**
    * Shared by all instances; while it is set, another execute reports 1 without touching the
    * theme.
    */
   private static boolean running = false;
   
   private Context mContext;
      
   private ThemeFileUtil theme;
   
   /**
    * Full code of the last execute, including bit 8, which the callback treats as success.
    */
   private int resultCode = 0;

   public ThemeApplyTask(TaskQueue callbackProxy, ThemeFileUtil info, Context inputter) {
      super(callbackProxy, 101);
      this.theme = info;      
      mContext =inputter;
   }
     
   /**
    * Stores the path under selectSavePath and the type byte in PrefStore slot 33, creating the
    * PrefStore if it is absent. It writes the token to theme.token, or deletes that file when the
    * token is null.
    */
   private final void saveThemeSelection(String filepath, byte type, String token) {
      SharedPreferences pref = AppState.getPrefs(mContext);
      if (pref != null) {
         SharedPreferences.Editor editor = pref.edit();
         if (editor != null) {
            editor.putString("selectSavePath", filepath);
            editor.commit();
         }
      }
      if (AppState.prefs == null) {
         AppState.prefs = new PrefStore(false);
      }
      AppState.prefs.setData(33, type);
      AppState.prefs.save(true);
      
      if (token == null) {
         SysFileManager.delete(AppState.sysFilePath + "theme.token");
      } else {
         SysFileManager.save(AppState.sysFilePath + "theme.token", token.getBytes());
      }
   }

   /**
    * 使用輸入法默认皮肤
    * @return 执行结果，永远返回0
    */
   private final byte applyDefaultSkin() {
      /* 使用輸入法默认的皮肤 */
      String skinName = mContext.getString(R.string.label_def);
      // The label serves as both path and name, and the null token removes skin.token.
      applySkinSelection(skinName, skinName, null);
      // Recreates the two directories parseThemePackage writes into, passing false where
      // parseThemePackage passes true.
      SysFileManager.createSysDir(false, AppStrings.dirPaths[9]);
      SysFileManager.createSysDir(false, AppStrings.dirPaths[10]);
      return (byte) 0;
   }
   
   /**
    * Stores path and name under SKT1 and SKT1_name. It then reloads the device parameters and
    * settings, clears the IME key maps if a service exists and calls setSkinEnabled with 0 and
    * true. The token goes to skin.token, or that file is deleted when the token is null. With no
    * SharedPreferences nothing at all is done.
    */
   private final void applySkinSelection(String realPath, String name, String token) {
      SharedPreferences pref;
      pref = AppState.getPrefs(mContext);

      if (pref == null) {
        return;
      }
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("SKT1", realPath);
      editor.putString("SKT1_name", name);
      editor.commit();
      
      DeviceInfo.getSysParam(mContext.getResources());
      PrefConfig.loadSettings(mContext, true);
      if (AppState.imeService != null) {
        AppState.imeService.cleanKeyMaps(true);
      }
      BoardSkin.setSkinEnabled((byte) 0, true);

      if (token == null) {
        SysFileManager.delete(AppState.sysFilePath + "skin.token");
      } else {
        SysFileManager.save(AppState.sysFilePath + "skin.token", token.getBytes());
      }
   }
   
   /**
    * Loads the normalised path and unpacks it with parseThemePackage. If the code passes
    * isSuccess, the package becomes the skin; otherwise the default skin is selected. The raw code
    * is returned in both cases, so a fallback still reports failure.
    */
   private int installFromArchive() throws IOException {
      /* 解压zip/skn皮肤包并使用 */
      String zipfile = ThemeList.normalizeFileName(this.theme.path);
      if (zipfile == null) {
        return 4;
      }
      theme.load(zipfile, true);
      int value = parseThemePackage(this.theme);
      boolean result = isSuccess(value);
      if (result)
        this.applySkinSelection(theme.path, this.theme.name, this.theme.token);
      else {
        this.applyDefaultSkin();
      }
      return value;
   } 
   
   /**
    * Reads the whole archive into memory and makes three passes with ZipLoader: gen.ini settings,
    * then entry names and numeric folders, then saving the picked entries. A failed ready() before
    * a pass returns 16. Portrait picks are saved under defaultPath and landscape picks under
    * defaultResPath, and res/ files go into their dirPaths[24] subfolder.
    */
   private static int parseThemePackage(ThemeFileUtil info) throws IOException {
     byte[] data = SysFileManager.open(info.path, false);
     if (data == null) {
       return 4;
     }
     int RET_CODE;
     String defaultPath = SysFileManager.createSysDir(true, AppStrings.dirPaths[9]);
     String defaultResPath = SysFileManager.createSysDir(true, AppStrings.dirPaths[10]);
     ZipLoader loader = new ZipLoader();
     loader.filestream = new ByteArrayInputStream(data);
     
     String genINI = null;
     String thisLine;

     RET_CODE = 0;
     if (!loader.ready()) {
        loader.clean();
        return 16;
     }

     genINI = AppStrings.resolvePath(AppStrings.dirPaths[23], (byte) 6);
     String[] settings = new String[5];
     loader.getByName(genINI);
     SysFileManager.readInfo(loader.filedata, settings);
     // Bit 8 is set unless settings[4] contains 'a' in any case and settings[3] parses to at most
     // 1; a value that cannot be parsed counts as 0.
     if (settings[4] == null || !settings[4].toLowerCase().contains("a")) {
        RET_CODE |= 8;
     } else {
        Integer integer = 0;
        try {
           integer = Integer.parseInt(settings[3]);
        } catch (NumberFormatException e) {
           integer = 0;
        }
        if (integer > 1) {
           RET_CODE |= 8;
        }
     }

     if (!loader.ready()) {
        loader.clean();
        return RET_CODE | 16;
     }
     ArrayList<String> namelist = new ArrayList<String>();
     ArrayList<Integer> dpiList = new ArrayList<Integer>();
     // Files are kept with a leading separator. Folders named only by digits count as dpi folders:
     // "320/" adds 320, while "port/" and "0/" add nothing.
     while ((thisLine = loader.getNextEntryName()) != null) {
        if (!thisLine.endsWith(File.separator)) {
           namelist.add(File.separator + thisLine);
        } else {
           int tmp = 0;
           char[] charArray = thisLine.toCharArray();
           int len = charArray.length - 1;
           for (int i = 0; i < len; i++) {
              if (charArray[i] < '0' || charArray[i] > '9') {
                 tmp = 0;
                 break;
              }
              tmp = tmp * 10 + charArray[i] - '0';
           }
           if (tmp > 0) {
              dpiList.add(tmp);
           }
        }
     }
     if (settings[4] == null || !settings[4].toLowerCase().contains("a")) {
        RET_CODE |= 8;
     } else {
        Integer integer = 0;
        try {
           integer = Integer.parseInt(settings[3]);
        } catch (NumberFormatException e) {
           integer = 0;
        }
        if (integer > 1) {
           RET_CODE |= 8;
        }
     }

     // Picks the dpi folder closest to screenW. Because the loop runs backwards with a strict <,
     // ties go to the later-listed folder: folders 480 and 720 with screenW 600 both differ by
     // 120, and 720 wins. With no folders, real becomes "/0/".
     int dpi = 0;
     int distance = 10000;
     for (int i = dpiList.size() - 1; i >= 0; i--) {
        int temp = Math.abs(AppState.screenW - dpiList.get(i));
        if (temp < distance) {
           distance = temp;
           dpi = dpiList.get(i);
        }
     }
     String real = File.separator + String.valueOf(dpi) + File.separator;

     //资源的路径
     String[] portPath = new String[4], landPath = new String[4];

     // Each array runs from the most specific folder at index 0 to the root at index 3, and the
     // loops below walk them in that order.
     portPath[3] = File.separator;
     portPath[2] = File.separator + "port/";
     portPath[1] = real;
     portPath[0] = real + "port/";

     landPath[3] = File.separator;
     landPath[2] = File.separator + "land/";
     landPath[1] = real;
     landPath[0] = real + "land/";

     //resource的路径
     String[] portResPath = new String[4], landResPath = new String[4];

     portResPath[3] = File.separator + "res/";
     portResPath[2] = portPath[2] + "res/";
     portResPath[1] = real + "res/";
     portResPath[0] = portPath[0] + "res/";

     landResPath[3] = File.separator + "res/";
     landResPath[2] = landPath[2] + "res/";
     landResPath[1] = real + "res/";
     landResPath[0] = landPath[0] + "res/";

     ArrayList<String> thisPortPath = new ArrayList<String>();
     ArrayList<String> portPathTemp = new ArrayList<String>();
     ArrayList<String> thisLandPath = new ArrayList<String>();
     ArrayList<String> landPathTemp = new ArrayList<String>();
     ArrayList<String> thisPortResPath = new ArrayList<String>();
     ArrayList<String> thisPortResPathTemp = new ArrayList<String>();
     ArrayList<String> thisLandResPath = new ArrayList<String>();
     ArrayList<String> landResPathTemp = new ArrayList<String>();

     String temp;

     /**
      * 查找当前需要资源
      */
     for (String a : portPath) {
        for (String b : namelist) {
           // An entry matches only if it sits directly in the folder, e.g. /320/port/a.png matches
           // /320/port/ but not /320/. The first, most specific folder keeps each file name, and
           // later copies of that name are ignored.
           if (b.startsWith(a) && b.lastIndexOf(File.separator) == a.length() - 1) {
              if (!portPathTemp.contains(temp = b.substring(b.lastIndexOf(File.separator) + 1))) {
                 portPathTemp.add(temp);
                 thisPortPath.add(b);
              }
           }
        }
     }

     for (String a : landPath) {
        for (String b : namelist) {
           if (b.startsWith(a) && b.lastIndexOf(File.separator) == a.length() - 1) {
              if (!landPathTemp.contains(temp = b.substring(b.lastIndexOf(File.separator) + 1))) {
                 landPathTemp.add(temp);
                 thisLandPath.add(b);
              }
           }
        }
     }

     for (String a : portResPath) {
        for (String b : namelist) {
           if (b.startsWith(a) && b.lastIndexOf(File.separator) == a.length() - 1) {
              if (!thisPortResPathTemp.contains(temp = b.substring(b.lastIndexOf(File.separator) + 1))) {
                 thisPortResPathTemp.add(temp);
                 thisPortResPath.add(b);
              }
           }
        }
     }

     for (String a : landResPath) {
        for (String b : namelist) {
           if (b.startsWith(a) && b.lastIndexOf(File.separator) == a.length() - 1) {
              if (!landResPathTemp.contains(temp = b.substring(b.lastIndexOf(File.separator) + 1))) {
                 landResPathTemp.add(temp);
                 thisLandResPath.add(b);
              }
           }
        }
     }

     // Returns 32 when no portrait, landscape or portrait-res pick is called default.css.
     if (!(landPathTemp.contains("default.css") ||
           portPathTemp.contains("default.css") ||
           thisPortResPathTemp.contains("default.css"))) {
           loader.clean();
           return RET_CODE | 0x20;
     }

     if (!loader.ready()) {
        loader.clean();
        return RET_CODE | 16;
     }

     boolean hasGenIni = false;
     // Each entry is saved under every pick list still holding its path, and it is removed from
     // that list, so a repeated path is saved once.
     while ((genINI = loader.getNextEntry()) != null) {
        data = loader.filedata;
        temp = File.separator + genINI;
        // genINI now holds the entry's bare file name; a gen.ini anywhere in the archive counts.
        genINI = temp.substring(temp.lastIndexOf(File.separator) + 1);
        if ("gen.ini".equals(genINI)) {
           hasGenIni = true;
        }
        
        if (thisPortPath.contains(temp)) {
           thisPortPath.remove(temp);
           SysFileManager.save(defaultPath + genINI, data);
        }
        if (thisLandPath.contains(temp)) {
           thisLandPath.remove(temp);
           SysFileManager.save(defaultResPath + genINI, data);
        }
        if (thisPortResPath.contains(temp)) {
           thisPortResPath.remove(temp);
           SysFileManager.save(defaultPath + AppStrings.dirPaths[24] + genINI, data);
        }
        if (thisLandResPath.contains(temp)) {
           thisLandResPath.remove(temp);
           SysFileManager.save(defaultResPath + AppStrings.dirPaths[24] + genINI, data);
        }
     }
     loader.clean();
     // A missing gen.ini adds only bit 8, which isSuccess still accepts.
     if (!hasGenIni) {
        RET_CODE |= 8;
     }
     return RET_CODE;
   }
   
   @Override
   protected final void execute() {
      int result = 1;
      // A null theme or context gives 2 and a busy run gives 1; both fail isSuccess, so the
      // callback gets 0.
      if (this.theme == null || this.mContext == null) {
         result = 2;
      } else if (running) {
         result = 1;
      } else {
         // busyCount brackets the apply. An exception becomes code 64, and running is cleared on
         // both paths.
         AppState.busyCount++;
         running = true;
         int value;
         try {
            value = dispatchApply();
            running = false;
         } catch (Exception e) {
            value = 64;
         }
         running = false;
         
         // These update flags are set even when the apply failed.
         AppState.updateFlags |= 4;
         AppState.needsUpdate = true;
         AppState.themeChanged = true;
         AppState.busyCount--;
         result = value;
      } 
      resultCode = result;
      // Codes 0 and 8 reach the callback as 1 and every other code as 0.
      boolean tongZhi = isSuccess(result);
      if (this.callback != null) {
         this.callback.onTaskResult(this.taskId, (tongZhi) ? 1 : 0);
      }
   }
   
   public int getResultCode() {
      return resultCode;
   }
   
  public final int dispatchApply() throws IOException {
    int result = 0;
    // Types 2 to 4 first clear the stored selection. Type 4 selects the default skin before
    // installing and records flag 42 from the result. Type 3 returns 0 and unknown types return 2.
    switch (this.theme.type) {
    // 使用当前皮肤
    case 1:
      result = applyExistingTheme();
      break;
    // 解压并使用
    case 2:
      resetTheme();
      result = unzipTheme();
      break;
    // 使用輸入法默认皮肤
    case 3:
      resetTheme();
      applyDefaultSkin();
      break;
    // 解压zip/skn皮肤包并使用
    case 4:
      resetTheme();
      applyDefaultSkin();
      result = installFromArchive();
      updateThemeFlag(result);
      break;
    // 重置皮肤setting
    case 0:
      result = resetTheme();
      break;
       default:
          result = 2;
          break;
      }
      return result;
   }   
   
   private final byte applyExistingTheme() {
      int result = 0;
      // Selects the extracted directory as type 1 with no token; if the directory is gone, the
      // selection is cleared and 4 is returned.
      if (new File(this.theme.extractDir).exists()) {
         saveThemeSelection(this.theme.extractDir, (byte) 1, null);
      } else {
         resetTheme();
         result = 4;
      }
      return (byte) result;      
   }

   /**删除当前皮肤设置，皮肤切换成默认皮肤
    * 执行命令：0
    * @return 执行结果，永远返回0
    ***/
   private final byte resetTheme() {
      // Clears selectSavePath, stores type 0 and deletes theme.token, then recreates the
      // dirPaths[31] directory that unzipTheme extracts into.
      saveThemeSelection(null, (byte) 0, null);
      
      SysFileManager.createSysDir(false, AppStrings.dirPaths[31]);
      return (byte) 0;
   }

  public static final boolean isSuccess(int code) {
    // Masks out bit 8 and requires the rest to be zero: 0 and 8 pass, while 4, 9 and 16 fail.
    return (code & (~8)) == 0;
  }

  private void updateThemeFlag(int code) {
    // Flag 42 is set only when the install succeeded and the token equals this fixed value;
    // otherwise it is cleared.
    boolean inJshn = (this.isSuccess(code) && this.theme.token != null) && this.theme.token.equals("496e6a73bbcfac88bd464f59a6f462d4");
    AppState.prefs.setFlag(42, inJshn);
  }

   /**
    * 解压皮肤包并使用 执行命令：2
    * @return 执行的结果
    ***/
   private byte unzipTheme() {
      // theme.token is removed first, so a failed unzip leaves no token. The package is unpacked
      // into the dirPaths[31] directory, and on success extractDir is saved with the theme's own
      // type and token; otherwise 16 is returned.
      SysFileManager.delete(AppState.sysFilePath + "theme.token");
      String zipfile = ThemeList.normalizeFileName(this.theme.path);
      if (zipfile == null) {
         return (byte) 4;
      }
      theme.load(zipfile, true);
      String unzipdir =  SysFileManager.createSysDir(true, AppStrings.dirPaths[31]);
      if (ZipLoader.unzipPackage(this.theme.path, unzipdir)){
         saveThemeSelection(this.theme.extractDir, this.theme.type, this.theme.token); 
         return (byte) 0;
      }
     return (byte) 16;
   }
}
