/*
 * Keeps one process-wide cache that loads device contacts into a HashMap keyed by contact id,
 * through a ContactLoader bound to the application context.
 */
package com.baidu.input.pub;

import android.content.Context;

import java.util.HashMap;

public final class ContactCache {
    public static String[] indexStrings;
    private ContactLoader loader;
    private HashMap contactMap;

    private static ContactCache instance;

    private ContactCache(Context ctx) {
        loader = new ContactLoader(ctx);
    }

    /**
     * The instance is created once under the class lock, but indexStrings is rebuilt as "0" to "5"
     * on every call.
     */
    public static final ContactCache getInstance(Context ctx) {
        synchronized (ContactCache.class) {
            if (null == instance) {
                instance = new ContactCache(ctx.getApplicationContext());
            }
            indexStrings = new String[6];
            for (int i = 0; i < 6; i++) {
                indexStrings[i] = String.valueOf(i);
            }
        }
        return instance;
    }

    public final void clear() {
        if (null != contactMap) {
            contactMap.clear();
        }
        contactMap = null;
    }

    /**
     * Each call empties and refills the same map, so a map returned earlier changes too; after
     * clear() a new map is allocated.
     */
    public final HashMap getContacts() {
        if (contactMap == null) {
            contactMap = new HashMap();
        } else {
            contactMap.clear();
        }
        loader.loadContacts(contactMap);
        return contactMap;
    }
}
