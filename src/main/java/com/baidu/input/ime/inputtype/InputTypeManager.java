/*
 * Keeps a single shared record of two optional input types, id 5 in states[0] and id 6 in
 * states[1]. initStates creates both items, derives each one's state from installed files and
 * saved preference ints, and rebuilds the activeTypes list, which isTypeEnabled consults.
 * initStates must run before setTypeEnabled or the list refresh, because both states entries are
 * null until then. The first getInstance call also builds keyToCharMap from the key table.
 */
package com.baidu.input.ime.inputtype;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.util.ArrayList;

public class InputTypeManager {


    /**
     * Holds Byte ids; only refreshActiveList fills it, and contains() in isTypeEnabled depends on
     * comparing them as Byte objects.
     */
    private ArrayList activeTypes = new ArrayList<>();

    private static InputTypeManager instance = null;

    /**
     * Static and public, and it is refilled whenever the constructor runs.
     */
    public static SparseIntArray keyToCharMap;

    // Keyboard key -> Zhuyin (Bopomofo) symbol or tone mark
    private static final int keyCodeTable[][] = {
        {'1', '\u3105'},
        {'q', '\u3106'},
        {'a', '\u3107'},
        {'z', '\u3108'},

        {'2', '\u3109'},
        {'w', '\u310a'},
        {'s', '\u310b'},
        {'x', '\u310c'},

        {'e', '\u310d'},
        {'d', '\u310e'},
        {'c', '\u310f'},
        {'r', '\u3110'},

        {'f', '\u3111'},
        {'v', '\u3112'},
        {'5', '\u3113'},
        {'t', '\u3114'},

        {'g', '\u3115'},
        {'b', '\u3116'},
        {'y', '\u3117'},
        {'h', '\u3118'},

        {'n', '\u3119'},
        {'8', '\u311a'},
        {'i', '\u311b'},
        {'k', '\u311c'},

        {',', '\u311d'},
        {'9', '\u311e'},
        {'o', '\u311f'},
        {'l', '\u3120'},

        {'.', '\u3121'},
        {'0', '\u3122'},
        {'p', '\u3123'},
        {';', '\u3124'},

        {'/', '\u3125'},
        {'-', '\u3126'},
        {'u', '\u3127'},
        {'j', '\u3128'},

        {'m', '\u3129'},
        {'6', '\u02ca'},
        {'3', '\u02c7'},
        {'4', '\u02cb'},

        {'7', '\u02d9'},
    };

    private InformCallback listener;

    /**
     * Puts each table row's first value in as the key and its second as the mapped value.
     */
    private InputTypeManager() {
        keyToCharMap = new SparseIntArray(keyCodeTable.length);

        for (int i = 0; i < keyCodeTable.length; i ++) {
            keyToCharMap.put(keyCodeTable[i][0], keyCodeTable[i][1]);
        }
    }

    // Index 0 holds type 5 (zhuyin), index 1 holds type 6 (cangjie)
    private InputTypeItem states[] = new InputTypeItem[2];

    /**
     * Items whose low four bits equal 2 (set by setTypeEnabled(true)) are left unchanged.
     * Otherwise, installed items get 4 when the saved value is newer than the installed version
     * and 3 if not, and absent items get 1 when a saved value exists and 0 if not. For example,
     * installed 20130821 with saved 20140101 gives 4.
     */
    private void updateState(InputTypeItem item) {
        if ((item.getState() & 0xf) != 2) {
            if (getInstalledVersion(item.getId()) > 0) {
                if (readSavedValue(item.getId()) > getInstalledVersion(item.getId())) {
                    item.setState(4);
                } else {
                    item.setState(3);
                }
            } else {
                if (readSavedValue(item.getId()) > 0) {
                    item.setState(1);
                } else {
                    item.setState(0);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no app context or when the id is neither 5 nor 6.
     */
    private int readSavedValue(int id) {
        int rv = 0;

        if (AppState.appContext != null) {
            SharedPreferences pref = AppState.getPrefs(AppState.appContext);
            if (id == 6) {
                rv = pref.getInt("cangjie", 0);
            } else if (id == 5) {
                rv = pref.getInt("zhuyin", 0);
            }
        }

        return rv;
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static InputTypeManager getInstance() {
        if (instance == null) {
            instance = new InputTypeManager();
        }

        return instance;
    }

    /**
     * Only states 3 and 4 count as active, and type 6 is added before type 5.
     */
    private void refreshActiveList() {
        activeTypes.clear();

        if (states[1].getState() == 4
            || states[1].getState() == 3) {
            activeTypes.add(Byte.valueOf((byte) 6));
        }

        if (states[0].getState() == 4
            || states[0].getState() == 3) {
            activeTypes.add(Byte.valueOf((byte) 5));
        }

    }

    public boolean isTypeEnabled(byte type) {
        // Types below 5 always count as enabled; types 5 and above count only if listed in
        // activeTypes.
        if (type >= 5) { 
            if (activeTypes == null) {
                return true;
            }

            return activeTypes.contains(Byte.valueOf(type));
        }

        return true;
    }

    /**
     * For ids other than 5 and 6 the editor is still committed, but with nothing changed.
     */
    public void saveValue(int id, int value) {
        if (AppState.appContext != null) {
            SharedPreferences pref = AppState.getPrefs(AppState.appContext);
            SharedPreferences.Editor editor = pref.edit();

            if (id == 6) {
                editor.putInt("cangjie", value);
            } else if (id == 5) {
                editor.putInt("zhuyin", value);
            }

            editor.commit();
        }
    }

    public void setListener(InformCallback callback) {
        listener = callback;
    }


    /**
     * Id 5 needs both sysFiles[21] and sysFiles[20] to exist, while any other id checks only
     * sysFiles[19]. The result is 20130821 when the files are present and 0 otherwise, and it is
     * the same whether or not AppState.core is set.
     */
    public int getInstalledVersion(int id) {
        int version = 0;

        if (id == 5) {
            String fileName = AppStrings.sysFiles[21];
            File file = new File(AppState.sysFilePath + fileName);
            boolean available = file.exists();

            fileName = AppStrings.sysFiles[20];
            file = new File(AppState.sysFilePath + fileName);
            available = available && file.exists();

            if (available) {
                  version = 20130821;
                  if (AppState.core != null) {
                    AppState.core.PlGetZhuyinCzVer();
                    AppState.core.PlGetZhuyinHzVer();
                    version = 20130821;
                }
            }
        } else {    

            String fileName = AppStrings.sysFiles[19];
            File file = new File(AppState.sysFilePath + fileName);
            boolean available = file.exists();

            if (available) {
                version = 20130821;
                if (AppState.core != null) {
                    AppState.core.PlGetCangjieVer();
                    version = 20130821;
                }
            }
        }

        return version;
    }

    /**
     * Enabling stores 2, which updateState then keeps, and disabling stores 1. activeTypes is not
     * rebuilt here, and the listener receives 1 even for ids other than 5 and 6.
     */
    public void setTypeEnabled(int id, boolean enabled) {
        if (id == 6) {
            states[1].setState(!enabled ? 1 : 2);
        } else if (id == 5) {
            states[0].setState(!enabled ? 1 : 2);
        }

        if (listener != null) {
            listener.inform((byte) 1);
        }
    }

    public InputTypeItem[] getStates() {
        return states;
    }

    /**
     * Creates missing items with names taken from AppStrings.inputTypes at the index equal to the
     * id. Calling this again keeps existing items and only recomputes their states and the active
     * list.
     */
    public void initStates() {
        if (states[1] == null) {
            states[1] = new InputTypeItem(6, AppStrings.inputTypes[6]);
        }

      
        
        if (states[0] == null) {
            states[0] = new InputTypeItem(5, AppStrings.inputTypes[5]);
        }

        updateState(states[1]);
        updateState(states[0]);

        refreshActiveList();
    }
}
