// Stand-in (replacement) for com.baidu.sapi2.shell.listener.AuthorizationListener of the maker's
// sign-in SDK, which is not available. Written from this project's callers; not the maker's code.
package com.baidu.sapi2.shell.listener;

/** Told how a sign-in on a SapiWebView ended. */
public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int code, String msg);
}
