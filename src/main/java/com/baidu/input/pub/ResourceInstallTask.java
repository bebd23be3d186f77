/*
 * Installs the bundled resources once, on the background thread that ImeCore.startPostInit starts.
 * It copies the files named in the INSTALLFILES resource array, imports entry 0 as phrases and
 * installs entries 1 to 4 as keyword cells, all under the core lock. Then it either imports an old
 * user file, if one is present, or installs entries 5 to 7 as cells, and finally deletes the
 * listed files. Any exception ends the run silently.
 */
package com.baidu.input.pub;

import android.content.Context;

import com.baidu.input_epd.R;

import java.io.File;

class ResourceInstallTask implements Runnable {

    final Context appContext;
    final ImeCore core;

    ResourceInstallTask(ImeCore core, Context appContext) {
        this.core = core;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        int os;
        try {
            // Entries 0 to 7 are used, so the array needs at least eight names.
            String[] file = appContext.getResources().getStringArray(R.array.INSTALLFILES);

            if (file != null) {
                SysFileManager.copyAssets(appContext, file);
                synchronized (AppState.core) {
                    core.PlPhraseImport(AppState.sysFilePath
                                + file[0], false);
                    for (os=1;
                            os<=4;++os) {
                        core.PlKeywordCellInstall(AppState.sysFilePath+file[os] ,null,0);
                    }
                    File tf=new File(AppState.sysFilePath
                            +appContext.getString(R.string.OLD_UZ_5_1));
                    // When the old user file is present, it is imported with system file 2, then
                    // both are deleted, and cells 5 to 7 are not installed on this path.
                    if (tf.exists()) {
                        core.PlImportOldUzFile(AppState.sysFilePath
                            +AppStrings.sysFiles[2],
                            AppState.sysFilePath+appContext
                            .getString(R.string.OLD_UZ_5_1));
                        tf.delete();
                        new File(AppState.sysFilePath
                            +AppStrings.sysFiles[2]).delete();
                    } else {
                        int inId;
                        for (os=7;
                                os>=5;--os) {
                            inId=core.PlCellInstall(
                                AppState.sysFilePath+file[os]);
                            // Installed in the order 7, 6, 5; cell 7 is left disabled and cells 5
                            // and 6 are enabled.
                            core.PlCellEnable(inId,(os!=7));
                        }
                    }
                }

                for (String myFile : file) {
                    // Context.deleteFile removes each listed name from the app's private files
                    // directory once installation is done.
                    appContext.deleteFile(myFile);
                }
            }
        } catch(Exception e) { }
    }
}
