// Stand-in (replacement) for com.baidu.sapi2.SapiAccountManager of the maker's sign-in SDK, which
// is not available. Written from this project's callers; not the maker's code.
package com.baidu.sapi2;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the signed-in session, if any. Nothing in this stand-in signs in, so the app stays signed
 * out unless a test signs in itself with signIn.
 */
public final class SapiAccountManager {
    private static final SapiAccountManager instance = new SapiAccountManager();

    private SapiConfiguration configuration;
    private final Map<String, String> session = new HashMap<String, String>();

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return instance;
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Value of a session field ("bduss", "uid", "displayname" ...); null when signed out. */
    public synchronized String getSession(String key) {
        return session.get(key);
    }

    public synchronized boolean isLogin() {
        return !session.isEmpty();
    }

    public synchronized void logout() {
        session.clear();
    }

    /** Signs in with the given session fields (for tests; no sign-in page exists here). */
    public synchronized void signIn(Map<String, String> fields) {
        session.clear();
        session.putAll(fields);
    }
}
