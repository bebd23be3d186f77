package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ContactCache;
import com.baidu.input.pub.ContactInfo;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class ValidationTask extends BackgroundTask {
    private Context context;
    private ContactCache contactStore;
    private boolean resetFirst = false;
    
    private static boolean syncing = false;
    /**
     * Joins the two parts with two backticks. code is cut to 32 chars, then firstname is cut so
     * the total stays within 100. E.g. firstname 90 and code 40 give 66 + 2 + 32 = 100.
     */
    private String combineKey(String firstname, String code) {
        String lastname = code;
        try {
            if (lastname.length() > 32) {
                lastname = lastname.substring(0, 32);
            }
            String empty = "``";
            int l = firstname.length() + empty.length() + lastname.length();
            if (l > 100) {
                firstname = firstname.substring(0, 100 - empty.length()
                        - lastname.length());
            }
        } catch (Exception e) {
            lastname = code;
        }
        return firstname + "``" + lastname;
    }
    
    /**
     * Builds a 2-row table with one column per non-empty word. Row 0 holds the label of the word's
     * set (ContactCache.indexStrings at the set's index) and row 1 holds the combined key. Returns
     * null when no word qualifies.
     */
    private final String[][] buildContactEntries(HashSet[] wordSets, String name) {
        ArrayList<String> phrases = new ArrayList<String>();
        ArrayList<String> codes = new ArrayList<String>();
        int attr = 0;
        for (HashSet<String> wordSet : wordSets) {
            if (wordSet != null) {
                for (String code : wordSet) {
                    if (code != null && !code.equals("")) {
                        phrases.add(ContactCache.indexStrings[attr]);
                        codes.add(combineKey(code, name));
                    }
                }
            }
            // Advances even for null sets, so labels stay aligned with their set index.
            attr++;
        }
        if (phrases == null || phrases.size() == 0 || codes == null || codes.size() == 0) {
            return null;
        } else {
            String[][] result = null;
            int arrSize = phrases.size();
            if (arrSize > 0) {
                int[] dims = {2, arrSize};
                result = (String[][]) Array.newInstance(String.class, dims);
                for (int i = 0; i < arrSize; i++) {
                    result[0][i] = phrases.get(i);
                    result[1][i] = codes.get(i);
                }
            }

            return result;
        }
    }
    
    public ValidationTask(TaskQueue taskQueue, byte tId, Context con, boolean reset) {
        super(taskQueue, tId);
        context = con;
        contactStore = ContactCache.getInstance(context);
        resetFirst = reset;
    }
    
    /**
     * Rebuilds the core's contact list from the cache, then applies the delete list. Only one sync
     * runs at a time: a second call reports 0 and returns.
     */
    protected final void execute() {
        if (syncing) {
            if (callback != null)
                callback.onTaskResult(taskId, 0);
            return;
        }
        int count = 0;
        if (resetFirst)
            ContactDeleteList.getInstance().reset();
        syncing = true;
        HashMap<String, ContactInfo> contacts = contactStore.getContacts();
        PrefConfig.big5 = false;
        synchronized (AppState.core) {
            // The core's contacts are cleared and the attribute labels registered before any
            // contact is added.
            AppState.core.PlCtClean();
            AppState.core.PlCtAddAttris(ContactCache.indexStrings);
        }
        Iterator<?> it = contacts.entrySet().iterator();
        // Cancelling ends this loop, but the delete list and the clean-up below still run.
        while (it.hasNext() && !cancelled) {
            Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) it.next();
            ContactInfo contactInfo = ((ContactInfo) mapEntry.getValue());
            String name = contactInfo.getName();
            if (name != null && name.length() > 0) {
                String[][] entries = buildContactEntries(contactInfo.getWordSets(), name);
                if (entries != null)
                    synchronized (AppState.core) {
                        AppState.core
                                .PlCtAddContact(name, entries[0], entries[1]);
                    }
                // Counts every named contact, even one that produced no entries.
                count++;
            }
        }

        ArrayList<String> contactDeleteList = ContactDeleteList.getInstance().getList();
        if (contactDeleteList != null) {
            for (int i = 0; i < contactDeleteList.size(); i++) {
                synchronized (AppState.core) {
                    AppState.core.PlCtDeleteContact(contactDeleteList.get(i), 44);
                }
            }
        }
        contactStore.clear();
        File file = new File(AppState.sysFilePath + AppStrings.sysFileNames[9]);
        // An empty file here is deleted and the core reloaded, all while holding the core lock.
        if (file.exists() && file.length() <= 0) {
            synchronized (AppState.core) {
                AppState.core.close();
                file.delete();
                AppState.reloadCore(context);
            }
        }

        AppState.enableHints = true;
        AppState.fastMode = true;
        contacts.clear();
        // Flag 1909 is set only when more than 10 contacts were counted.
        if (count > 10) {
            AppState.prefs.setFlag(1909, true);
        } else {
            AppState.prefs.setFlag(1909, false);
        }

        // MaintenanceTask reads this timestamp to decide when the 30-day rebuild is due.
        AppState.prefs.toBytes((short) 1826, System.currentTimeMillis());

        // A cancelled run gives no callback.
        if (!cancelled && callback != null)
            callback.onTaskResult(taskId, count);
        syncing = false;
    }
}
