/*
 * Keeps the theme entries in one process-wide registry behind synchronized static methods that
 * share the class lock. init builds three fixed entries and two ThemeList stores, one over the
 * theme directory and one over the type directory. After release, every accessor returns -1, 0 or
 * null until init runs again. Callers use flat indices: theme indices 0 and 1 are the fixed all
 * and local entries and later ones map into themeStore shifted by 2. Type index 0 is the default
 * entry and later ones map into typeStore shifted by 1.
 */
package com.baidu.input.theme;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;

public class ThemeManager
{

    /**
     * A second call while initialized does nothing. The flag is set only after both stores are
     * built, and every accessor checks it.
     */
    public static final synchronized void init(Context context)
    {
        if(!initialized)
        {
            allItem = new ThemeFileUtil((byte)0);
            allItem.name = context.getString(R.string.label_def);
            allItem.extractDir = null;
            allItem.sizeLevel = 0;
            localItem = new ThemeFileUtil((byte)1);
            localItem.name = null;
            // Only extractDir is set for the local entry, under the app's system file path; its
            // name stays null.
            localItem.extractDir = (new StringBuilder(String.valueOf(AppState.sysFilePath))).append(AppStrings.atf[29]).toString();
            localItem.sizeLevel = 0;
            defaultTypeItem = new ThemeFileUtil((byte)3);
            defaultTypeItem.name = context.getString(R.string.label_def);
            defaultTypeItem.path = context.getString(R.string.label_def);
            defaultTypeItem.sizeLevel = 0;
            initThemeStore();
            initTypeStore();
            initialized = true;
        }
    }

    /**
     * Looks up the store index from the entry's name and token, then passes it with the flag to
     * typeStore.removeAt and returns that result. Not initialized, or a null entry, gives -1.
     */
    public static final synchronized int selectTypeItem(ThemeFileUtil afileutil, boolean flag)
    {
        int i;
        if(!initialized || afileutil == null)
        {
            i = -1;
        } else
        {
            int j = typeStore.getIndex(afileutil.name, afileutil.token);
            i = typeStore.removeAt(j, flag);
        }
        return i;
    }

    /**
     * Index 0 is the built-in default entry. Any index i above 0 reads typeStore item i - 1, so
     * getTypeItem(3) returns store item 2.
     */
    public static final synchronized ThemeFileUtil getTypeItem(int i)
    {
        ThemeFileUtil afileutil;
        if(!initialized)
            afileutil = null;
        else
        if(i == 0)
            afileutil = defaultTypeItem;
        else
            afileutil = typeStore.getItem(-1 + i);
        return afileutil;
    }

    /**
     * Maps the flat index: 0 gives allItem, 1 gives localItem, and any other value reads
     * themeStore at i - 2. For example, getItem(5) returns store item 3; negative values also take
     * the default branch.
     */
    public static final synchronized ThemeFileUtil getItem(int i)
    {
        ThemeFileUtil afileutil;
        if(!initialized)
        {
            afileutil = null;
        } else
        {
            switch(i)
            {
            default:
                afileutil = themeStore.getItem(i - 2);
                break;

            case 0:
                afileutil = allItem;
                break;

            case 1:
                afileutil = localItem;
                break;
            }
        }
        return afileutil;
    }

    public static final synchronized int addItem(ThemeFileUtil afileutil)
    {
        int i;
        if(!initialized)
            i = -1;
        else
            i = themeStore.addOrUpdate(afileutil);
        return i;
    }

    public static final synchronized int addTypeItem(ThemeFileUtil afileutil)
    {
        int i;
        if(!initialized)
            i = -1;
        else
            i = typeStore.addOrUpdate(afileutil);
        return i;
    }

    /**
     * Uses the same shift of 2 as getItem, so selectItem(2, flag) acts on themeStore item 0.
     */
    public static final synchronized int selectItem(int i, boolean flag)
    {
        int j;
        if(!initialized)
            j = -1;
        else
            j = themeStore.removeAt(i - 2, flag);
        return j;
    }

    /**
     * Dropping every reference returns the manager to its uninitialized state; the next init
     * builds new entries and stores.
     */
    public static final synchronized void release()
    {
        if(initialized)
        {
            initialized = false;
            allItem = null;
            localItem = null;
            defaultTypeItem = null;
            themeStore = null;
            typeStore = null;
        }
    }

    /**
     * The 2 counts allItem and localItem ahead of the stored themes, matching the shift in
     * getItem.
     */
    public static final synchronized int getItemCount()
    {
        int i;
        if(!initialized)
            i = 0;
        else
            i = 2 + themeStore.getCount();
        return i;
    }

    /**
     * Called only from init, under the class lock. It uses the same directory and suffix that
     * ThemeStoreView.parseItems uses for the paths of listed themes.
     */
    private static final int initThemeStore()
    {
        String s = (new StringBuilder(String.valueOf(AppStrings.atf[8]))).append(AppStrings.atf[31]).toString();
        String s1 = AppStrings.ati[11];
        themeStore = new ThemeList(s, s1, (byte)2);
        return themeStore.getCount();
    }

    /**
     * Same pattern with the type folder and its suffix; cleanCache builds the same directory path
     * again.
     */
    private static final int initTypeStore()
    {
        String s = (new StringBuilder(String.valueOf(AppStrings.atf[8]))).append(AppStrings.atf[25]).toString();
        String s1 = AppStrings.ati[1];
        typeStore = new ThemeList(s, s1, (byte)4);
        return typeStore.getCount();
    }

    /**
     * The extra 1 counts defaultTypeItem at index 0.
     */
    public static final synchronized int getTypeCount()
    {
        int i;
        if(!initialized)
            i = 0;
        else
            i = 1 + typeStore.getCount();
        return i;
    }

    public static final synchronized void cleanCache()
    {
        if(initialized)
        {
            // Walks the store from the end and passes the path of each type file larger than 200
            // bytes to ThemeList.normalizeFileName.
            for(int i = -1 + typeStore.getCount(); i >= 0; i--)
            {
                ThemeFileUtil afileutil = typeStore.getItem(i);
                if((new File(afileutil.path)).length() > 200L)
                    ThemeList.normalizeFileName(afileutil.path);
            }

            String s = (new StringBuilder(String.valueOf(AppStrings.atf[8]))).append(AppStrings.atf[25]).toString();
            String s1 = AppStrings.ati[1];
            // For each of five pairs, entries j and j + 5 of themeParseData name two files in the
            // type directory with the same suffix. When both exist, one is removed: if the j file
            // is over 200 bytes the j + 5 file is deleted, otherwise the j file is. If either file
            // is missing, both are left.
            for(int j = 0; j < 5; j++)
            {
                String s2 = ImeThemeActivity.themeParseData[j];
                String s3 = (new StringBuilder(String.valueOf(s))).append(ImeThemeActivity.themeParseData[j + 5]).append(s1).toString();
                String s4 = (new StringBuilder(String.valueOf(s))).append(s2).append(s1).toString();
                File file = new File(s3);
                File file1 = new File(s4);
                if(file.exists() && file1.exists())
                    if(file1.length() > 200L)
                        file.delete();
                    else
                        file1.delete();
            }

            // Runs after the deletions, so the scan sees only the files that remain.
            typeStore.scanDirectory();
        }
    }

    private static ThemeFileUtil allItem;
    private static ThemeFileUtil defaultTypeItem;
    private static ThemeFileUtil localItem;
    private static ThemeList themeStore;
    /**
     * Guards every public method; false until init finishes, and false again after release.
     */
    private static boolean initialized = false;
    private static ThemeList typeStore;

}
