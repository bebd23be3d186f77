package com.baidu.megapp.ma;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;

import com.baidu.ServiceHost;

/**
 * The base of a plugin service. It runs inside a ServiceProxy: the framework's calls reach it
 * through the proxy, and its own calls to the framework go back through the proxy* methods.
 */
public abstract class MAService extends MAContextWrapper {

    private ServiceHost serviceProxy;

    public MAService() {
        super(null);
    }

    /**
     * Must come before any other call: the proxy's service becomes this context's base.
     */
    public void setServiceProxy(ServiceHost proxy) {
        serviceProxy = proxy;
        attachBaseContext(proxy.getService());
    }

    public void onCreate() {
    }

    public abstract IBinder onBind(Intent intent);

    public void onStart(Intent intent, int startId) {
        serviceProxy.proxyOnStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return serviceProxy.proxyOnStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        return serviceProxy.proxyOnUnbind(intent);
    }

    public void onDestroy() {
        serviceProxy.proxyOnDestroy();
    }

    public void onLowMemory() {
        serviceProxy.proxyOnLowMemory();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        serviceProxy.proxyOnConfigurationChanged(newConfig);
    }

    /**
     * The plugin's package, which the proxy uses to find the plugin's loader.
     */
    @Override
    public String getPackageName() {
        return getTargetPackageName();
    }

    @Override
    public PackageManager getPackageManager() {
        return serviceProxy.proxyGetPackageManager();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return serviceProxy.proxyBindService(service, conn, flags);
    }

    @Override
    public void startActivity(Intent intent) {
        serviceProxy.proxyStartActivity(intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return serviceProxy.proxyStartService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return serviceProxy.proxyStopService(name);
    }
}
