/*
 * Wraps the native input engine: its static initializer loads the native library from sysFilePath,
 * and init streams the dictionary assets into the engine before calling PlInit. When the library
 * fails to load, handleLoadFailure records the library file's state in AppState.fileStat, sets
 * pref flag 1915 so the next AppState.initCore deletes an app file, and rethrows the error. The
 * public wrappers lock on AppState.core, so they need that field to be assigned, as initCore does
 * before calling init. init starts a ResourceInstallTask at most once per pref flag 1938, and
 * successful phrase edits refresh the settings backup's phrase MD5.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.PrefConfig;
import com.baidu.input.PlumCore;
import com.baidu.input.pref.SettingsBackupManager;

import java.io.File;
import java.io.InputStream;

public final class ImeCore extends PlumCore {
    
    static {
        // Runs once, when the class is first used, in practice at new ImeCore() in
        // AppState.initCore.
        try {
            System.load(AppState.sysFilePath+"inputcore_20140829");
        } catch (UnsatisfiedLinkError ule) {
            handleLoadFailure(ule);
        }
    }

    // Records the state of the native library file and marks it for removal on next start.
    private static final void handleLoadFailure(UnsatisfiedLinkError ule) {
        String filename=AppState.sysFilePath+"inputcore_20140829";
        if (filename!=null) {
            AppState.fileStat=new int[5];
            File f=new File(filename);
            if (f.exists()) {
                AppState.fileStat[0]=1;
                AppState.fileStat[1]=f.canRead()?1:0;
                AppState.fileStat[2]=f.canWrite()?1:0;
                AppState.fileStat[3]=(int)f.length();
                AppState.fileStat[4]=(int)f.lastModified();
            } else {
                AppState.fileStat[0]=0;
                AppState.fileStat[1]=0;
                AppState.fileStat[2]=0;
                AppState.fileStat[3]=0;
                AppState.fileStat[4]=0;
            }
        }
        if (AppState.prefs==null) AppState.prefs=new PrefStore(false);
        AppState.prefs.setFlag(1915,true);
        AppState.prefs.save(true);
        // After a two-second pause and a gc request the error is rethrown, so the caller still
        // fails; the fileStat and pref flag written above stay in place.
        try{Thread.sleep(2000L);} catch(Exception e){}
        System.gc();
        throw ule;
    }

    //-------------Core related start-------------

    // Streams the numbered dictionary asset parts into the core and verifies the result.
    private final boolean verifyCiKuFiles(Context ct,int dictid,byte dntype
                                        ,int maxSize,int filecount) {
        boolean result=false;
        // Also set by init just before this call, so a failure shows stage 3.
        AppState.initStage[0]=3;
        if (PlCiKuAlloc(maxSize,dictid)) {
            int ofs=0, i=1;
            byte[] buffer=new byte[8192];
            InputStream fis=null;
            int len;
            boolean flag=true;
            
            try{
                // Parts are asset files named frameworkStrings[32] followed by 0, 1, and so on;
                // init asks for 6 parts, so parts 0 to 5 are read.
                fis=ct.getAssets().open(AppStrings.resolvePath(
                    AppStrings.frameworkStrings[32]+"0",dntype));
                while(fis!=null) {
                    // Bytes are read while available() reports more; a report of 0 is taken as the
                    // end of the part, which is then closed and the next one opened.
                    if (fis.available()>0) {
                        len=fis.read(buffer);
                        if (len>0) {
                            if (!PlCiKuAppend(buffer,ofs,len,dictid)) {
                                flag=false;
                                break;
                            }
                            // ofs counts all bytes appended across the parts and is the total
                            // length PlCiKuCheck checks.
                            ofs+=len;
                        }
                    } else {
                        fis.close();
                        // i is the number of the next part: with filecount 6, parts 1 to 5 are
                        // opened in turn, and after part 5 i is 6 and the loop ends.
                        if (i>=filecount) {
                            fis=null;
                        } else {
                            fis=ct.getAssets().open(AppStrings.resolvePath(
                                AppStrings.frameworkStrings[32]+i,dntype));
                            ++i;
                        }
                    }
                }
            }catch (Exception e) {
                flag=false;
            }finally {
                if (fis!=null) try{fis.close();}catch (Exception ec){}
            }
            
            // Any append failure or I/O exception makes the result false, whatever the check would
            // say.
            result=(flag&&PlCiKuCheck(ofs,dictid));
        }
        return result;
    }
    
    /**
     * Flag 1938 is set before the thread starts, so the install task is launched at most once even
     * if it fails; the flag is set but not saved here.
     */
    private final void startPostInit(final Context ct) {
        if (AppState.prefs!=null
                &&!AppState.prefs.getFlag(1938)) {
            AppState.prefs.setFlag(1938, true);
            Thread t = new Thread(new ResourceInstallTask(this, ct));
            t.start();
        }
    }
    
    public final int editPhraseGroup(PhraseGPInfo ngpi,byte opcode) {
        return editPhraseGroupSync(ngpi,opcode,true);
    }
    
    /**
     * With opcode 2 each phrase of the group is first edited with opcode 2, walking from the last
     * index down to 0. Those per-phrase calls go through editPhrase, which refreshes the backup
     * MD5 on success whatever audit is. The lock is reentrant, so editPhrase can take it again.
     */
    public final int editPhraseGroupSync(PhraseGPInfo ngpi
                                        ,byte opcode,boolean audit) {
        int result=-1;
        synchronized(AppState.core) {
            if (opcode==2) {
                PhraseInfo pi = new PhraseInfo();
                pi.group_id=ngpi.group_id;
                int count=PlPhraseGetCount(ngpi.group_id);
                for (int i=count-1;i>=0;--i) {
                    PlPhraseGetInfo(pi,i);
                    editPhrase(pi,(byte)2);
                }
            }
            result=PlPhraseGPEdit(ngpi,opcode);
            
            if (result==0&&audit) {
                if (SettingsBackupManager.getInstance()!=null) {
                    SettingsBackupManager.getInstance().updatePhraseMd5();
                }
            }
        }
        return result;
    }
    
    public final int editPhrase(PhraseInfo pi,byte opcode) {
        int result=-1;
        synchronized(AppState.core) {
            result=PlPhraseEdit(pi,opcode);
        }
        // The MD5 refresh runs after the core lock is released.
        if (result==0) {
            if (SettingsBackupManager.getInstance()!=null) {
                SettingsBackupManager.getInstance().updatePhraseMd5();
            }
        }
        return result;
    }
    
    // Deletes a grammar file that is too short for its version and reloads the core.
    public final void checkGramFile(Context ct) {
        boolean removeFlag=false;
        // Checked only when pref flag 1835 is on and the grammar is marked ready.
        if (AppState.prefs.getFlag(1835)
              &&AppState.gramReady) {
            File f=new File(AppState.sysFilePath
                   +AppStrings.sysFiles[13]);
            // Files under 10240 bytes are always removed. For the two known grammar versions a
            // higher minimum size applies, and any other version of at least 10240 bytes is kept.
            if (f.length()<10240L) {
                removeFlag=true;
            } else {
                synchronized(AppState.core) {
                    int ver=AppState.core.PlGetGramVersion();
                    if (ver==20120820) {
                        removeFlag=(f.length()<3774888L);
                    } else if (ver==20120816) {
                        removeFlag=(f.length()<3774608L);
                    }
                }
            }
            
            if (removeFlag&&f.exists()) {
                if (f.delete()) {
                    // Close and reload happen under one lock, so threads that also lock on the
                    // core cannot use it between the two steps.
                    synchronized(AppState.core) {
                        AppState.closeCore();
                        AppState.reloadCore(ct);
                    }
                }
            }
        }
    }
    
    public final int installCell(String fileName) {
        synchronized(AppState.core) {
            int result=PlCellInstall(fileName);
            // The source file is deleted whether or not installation succeeded.
            SysFileManager.delete(fileName);
            return result;
        }
    }
    
    public final void close() {
        synchronized(AppState.core) {
            // Flushing first writes learned data to disk before the native side is closed.
            PlFlush();
            PlClose();
        }
    }
    
    public final int exportWords(String fileName,byte type) {
        synchronized (AppState.core) {
            AppState.wordIoBusy=true;
            int result=PlExportWords(fileName, type);
            AppState.wordIoBusy=false;
            return result;
        }
    }
    
    public final void init(Context context) {
        // initStage[0] records progress from 0 to 6, so after a crash it shows the last step
        // reached.
        AppState.initStage[0]=0;
        
        PackageInfo pi=null;

        try {
            AppState.packageName=context.getPackageName();
            pi=context.getPackageManager().getPackageInfo(AppState.packageName
                            , PackageManager.GET_SIGNATURES);
        } catch (Exception e){}

        boolean cAble=false;
        
        AppState.initStage[0]=1;
        CoreCrashHandler.setContext(context);
        AppState.initStage[0]=2;

        // Needs AppState.core to be assigned already; AppState.initCore does this before calling
        // init.
        synchronized(AppState.core) {
            try {
                AppState.initStage[0]=3;
                // cAble tells PlInit whether the dictionary was fully streamed in and verified:
                // dictionary 0, asset type 13, maximum size 4244556, six parts.
                cAble=verifyCiKuFiles(context,0,(byte)13,4244556,6);
                AppState.initStage[0]=4;
                PlInit(SysFileManager.filePaths,pi,cAble);
                AppState.initStage[0]=5;
                startPostInit(context);
            }catch (UnsatisfiedLinkError ule) {
                // handleLoadFailure rethrows, so the steps after the lock are skipped when the
                // native calls fail.
                handleLoadFailure(ule);
            }
        }
        // The paths are used only by PlInit; reloadCore refills them through SysFileManager.init
        // before calling init again.
        SysFileManager.filePaths=null;
        AppState.needsInit=false;
        AppState.initStage[0]=6;
    }
    
    /**
     * Returns -1 for a null or unavailable string. When the lookup fails and big5 is on, it
     * retries with the string the engine gives for the same index in form 3. These native calls
     * are made without the core lock.
     */
    public final int getCtCount(CoreString ctn) {
        int count=-1;
        if (ctn!=null&&ctn.isAvailable()) {
            count=AppState.core.PlCtGetCount(ctn.value);
            if (count==-1&&PrefConfig.big5) {
                CoreString native_str=new CoreString();
                AppState.core.PlGetStr(native_str,ctn.index,
                    3);
                if (native_str.isAvailable()) {
                    count=AppState.core.PlCtGetCount(native_str.value);
                }
            }
        }
        return count;
    }
    
    public final int importWords(String fileName,int words) {
        synchronized(AppState.core) {
            AppState.wordIoBusy=true;
            int result=PlImportWords(fileName,words);
            AppState.wordIoBusy=false;
            return result;
        }
    }
    
    //-------------Core related end-------------

}
