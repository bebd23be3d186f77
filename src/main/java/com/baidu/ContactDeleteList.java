package com.baidu;

import com.baidu.input.pub.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Process-wide list of contact names to delete from the core. It is stored in CONTACT_DEL under
 * sysFilePath, one encrypted line per name.
 */
public class ContactDeleteList {
    private static ContactDeleteList instance;
    private ArrayList<String> deleteList;
    private String filePath = AppState.sysFilePath + "CONTACT_DEL";
    private boolean dirty = false;
    
    private ContactDeleteList() {
        load();
    }
    
    private final void load() {
        File file = new File(filePath);
        deleteList = new ArrayList<String>();
        BufferedReader br = null;
        if (file.exists()) {
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                // Each line is decrypted as UTF-8. Any failure sets the whole list to null rather
                // than keeping a partial one.
                while ((line = br.readLine()) != null) {
                    deleteList.add(AppState.chiperEncrypt.AESB64Decrypt(line,
                            "UTF-8"));
                }
            } catch (Exception e) {
                deleteList = null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return;
    }
    
    /**
     * Created on first use, which is also when the file is read.
     */
    public static ContactDeleteList getInstance() {
        if (instance == null) {
            instance = new ContactDeleteList();
        }
        return instance;
    }
    
    /**
     * Null or blank names are ignored; duplicates are kept.
     */
    public final void add(String nickName) {
        if (nickName == null || nickName.trim().length() <= 0) {
            return;
        }
        dirty = true;
        if (deleteList == null) {
            deleteList = new ArrayList<String>();
        }
        deleteList.add(nickName);
    }
    
    /**
     * Empties the list and deletes the file, but leaves dirty as it is.
     */
    public final void reset() {
        if (deleteList != null)
            deleteList.clear();
        File file = new File(filePath);
        if (file.exists())
            file.delete();
    }
    
    /**
     * Writes only after an add() and only when the list is non-empty. The whole file is rewritten
     * each time.
     */
    public final void save() {
        if (dirty && deleteList != null && deleteList.size() > 0) {
            File file = new File(filePath);
            PrintWriter pw = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                pw = new PrintWriter(file);
                for (int i = 0; i < deleteList.size(); i++) {
                    pw.println(AppState.chiperEncrypt.AESB64Encrypt(
                            deleteList.get(i), "UTF-8"));
                }
                pw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Returns null instead of an empty list. Otherwise it returns the live list, not a copy.
     */
    public final ArrayList<String> getList() {
        if (deleteList == null || deleteList.size() <= 0) {
            return null;
        } else {
            return deleteList;
        }
    }
}
