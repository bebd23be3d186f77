/*
 * Resets stored user data as a background task while holding the AppState.core lock throughout.
 * execute() closes the core, deletes the files chosen by resetType and reloads the core. It then
 * reinitialises word history, saves prefs, resets the input-type states and reports 0 to the
 * callback with id 0. Types 3 and 4 remove specific files. Type 1 removes every user file and two
 * pref files and clears flags 2517 and 1938. Any other type removes prefFiles[2] and [3] and
 * resets their index keys.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppStrings;

public final class DataResetTask extends BackgroundTask {
   
   /**
    * Context's instance
    */
   private Context context;
   
   /**
    * RESET action type
    */
   private int resetType;
   
   /**
    * DataResetTask's initialization
    * @param proxy is callback proxy
    * @param inputter is context
    * @param what is RESET action type
    */
   public DataResetTask(TaskQueue proxy, Context inputter, int what) {
      // what becomes resetType; the value handed to the superclass is fixed at 0.
      super(proxy, 0);
      context = inputter;
      resetType = what;
   }
   
   /**
    * Execute DataReset action
    */
   @Override
   protected final void execute() {
      int i;
      synchronized (AppState.core) {
         AppState.core.close();
         switch (resetType) {
            case 3:
               context.deleteFile(AppStrings.userFiles[6]);
               context.deleteFile(AppStrings.userFiles[7]);
               context.deleteFile(AppStrings.sysFiles[49]);
               context.deleteFile(AppStrings.prefFiles[4]);
               break;
            case 4:
               context.deleteFile(AppStrings.userFiles[10]);
               break;
            case 1:
               for (i = 0; i < AppStrings.userFiles.length; i++) {
                  context.deleteFile(AppStrings.userFiles[i]);
               }
               // Flag 2517 is cleared and saved at once, before the pref files are deleted.
               if (AppState.prefs.getFlag(2517)) {
                  AppState.prefs.setFlag(2517, false);
                  AppState.prefs.save(true);
               }
               context.deleteFile(AppStrings.prefFiles[0]);
               context.deleteFile(AppStrings.prefFiles[4]);
               if ( AppState.prefs != null ) {
                  AppState.prefs.setFlag(1938, false);
               }
               break;
            default:
               // These are the two pref files DataInstallTask's default mode writes; SPPrefIndex
               // goes back to -1 and SP10PrefIndex to 0.
               context.deleteFile(AppStrings.prefFiles[2]);
               context.deleteFile(AppStrings.prefFiles[3]);
               AppState.ciKuReady = false;
               AppState.getPrefs(context).edit().
                  putInt("SPPrefIndex",-1).putInt("SP10PrefIndex",0).commit();
               break;
         }
         AppState.reloadCore(context);
         // The observer is told only about a full reset, and only after the core has been
         // reloaded.
         if (resetType == 1 && AppState.resetObserver != null) {
            AppState.resetObserver.onDataReset();
         }
         if (AppState.wordHistory != null) {
            AppState.wordHistory.init(context);
         }
         AppState.prefs.save(true);
         InputTypeManager.getInstance().initStates();
      }
      callback.onTaskResult(0, 0);
   }
}
