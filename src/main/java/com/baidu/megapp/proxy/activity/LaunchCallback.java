package com.baidu.megapp.proxy.activity;

/**
 * Told when a plugin package has been loaded.
 */
interface LaunchCallback {
    void onResult(String packageName);
}
