package com.baidu;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The host side of a plugin service: the registered service that carries an MAService. The
 * target reaches the framework through the proxy* methods.
 */
public interface ServiceHost {
    Service getService();

    /**
     * Each proxy method reaches the host Service's method named like it without the proxy prefix.
     */
    boolean proxyBindService(Intent service, ServiceConnection conn, int flags);

    void proxyDump(FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * May throw, like Object.finalize.
     */
    void proxyFinalize() throws Throwable;

    PackageManager proxyGetPackageManager();

    SharedPreferences proxyGetSharedPreferences(String name, int mode);

    void proxyOnConfigurationChanged(Configuration newConfig);

    void proxyOnDestroy();

    void proxyOnLowMemory();

    void proxyOnRebind(Intent intent);

    void proxyOnStart(Intent intent, int startId);

    int proxyOnStartCommand(Intent intent, int flags, int startId);

    boolean proxyOnUnbind(Intent intent);

    void proxyStartActivity(Intent intent);

    ComponentName proxyStartService(Intent service);

    boolean proxyStopService(Intent name);
}
