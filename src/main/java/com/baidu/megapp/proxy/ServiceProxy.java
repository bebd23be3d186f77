/*
 * Runs a plugin's MAService inside a real Android service. The first intent that carries the
 * target class and package extras, whether through onStartCommand, onBind or bindService, makes
 * loadTargetService load that class from the plugin's class loader, attach it to this proxy and
 * call its onCreate. After that, lifecycle callbacks, resources, the package manager, and start,
 * stop and bind requests are forwarded to the target. The proxy* methods give the target the plain
 * Service behaviour through super. If the plugin is not loaded yet, the proxy stops itself and
 * hands the intent to TargetActivator instead.
 */
package com.baidu.megapp.proxy;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.megapp.api.TargetActivator;
import com.baidu.megapp.ma.MAService;
import com.baidu.PluginLoader;
import com.baidu.ServiceHost;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The proxy for target MAService.
 */
public class ServiceProxy extends Service implements ServiceHost {

    /**
     * The hosted plugin service. It is null until loading succeeds and stays null if loading
     * fails, so every forwarding override then falls back to super.
     */
    private MAService target;
    /**
     * Set to the target's package only once the target has been created, so getPackageName reports
     * the plugin package from then on.
     */
    private String pacakgeName = "";
    /**
     * Once true, loadTargetService does nothing, so intents that arrive while the proxy is
     * stopping cannot create a target.
     */
    private boolean bIsStopping = false;
    public static final String META_DATA_NAME = "target";

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (service != null) {
            // The bind intent may be the first to name the target, so loading is tried before
            // forwarding. Without a target the bind returns false.
            loadTargetService(service);
            if (target != null) {
                return target.bindService(service, conn, flags);
            }
        }
        return false;
    }

    @Override
    public PackageManager getPackageManager() {
        // After a target is loaded, package manager and resource lookups are answered by the
        // plugin target instead of the proxy.
        return target == null ? super.getPackageManager() : target.getPackageManager();
    }

    @Override
    public String getPackageName() {
        return pacakgeName;
    }

    @Override
    public Resources getResources() {
        return target == null ? super.getResources() : target.getResources();
    }

    @Override
    public Service getService() {
        return this;
    }

    public void loadTargetService(Intent intent) {
        // The target is loaded at most once: an existing target or a stop already in progress
        // skips the whole method.
        if (target == null && !bIsStopping) {
            String cls = intent.getStringExtra("megapp_extra_target_service");
            String pkn = intent.getStringExtra("megapp_extra_target_pacakgename");
            // Example: an intent naming a package that PluginLoader has not loaded takes this
            // branch. The proxy stops, and the launch is retried through TargetActivator with the
            // component set to that package and class.
            if (!PluginLoader.isLoaded(pkn)) {
                bIsStopping = true;
                super.stopSelf();
                // A null class name becomes empty so that the ComponentName can still be built.
                if (cls == null)
                    cls = "";
                // Without a package name there is nothing to relaunch, so the proxy only stops.
                if (!TextUtils.isEmpty(pkn)) {
                    // The copy keeps the original action and extras while its component is
                    // replaced.
                    Intent intent_ = new Intent(intent);
                    intent_.setComponent(new ComponentName(pkn, cls));
                    TargetActivator.loadTargetAndRun(this, intent_);
                }
                return;
            } else {
                try {
                    target = PluginLoader.getPlugin(pkn).getClassLoader2().loadClass(cls)
                            .asSubclass(MAService.class)
                            .newInstance();
                    // The proxy and package are set before onCreate, so the target's onCreate
                    // already sees its host and package.
                    target.setServiceProxy(this);
                    target.setTargetPackagename(pkn);
                    pacakgeName = pkn;
                    target.onCreate();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The proxy's onCreate cannot load the target, because the class is only known from an
        // intent, so loading happens here.
        loadTargetService(intent);
        return target == null ? null : target.onBind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (target != null) {
            target.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a target exists, the framework's onDestroy is not called here; proxyOnDestroy
        // exposes it.
        if (target != null) {
            target.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        if (target != null) {
            target.onLowMemory();
        } else {
            super.onLowMemory();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent, as the framework passes when it restarts a sticky service without
        // redelivery, stops the proxy instead of being forwarded.
        if (intent == null) {
            stopSelf();
        } else {
            if (target != null) {
                target.onStart(intent, startId);
            } else {
                super.onStart(intent, startId);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops the proxy and returns the default result without trying to load a
        // target.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        } else {
            loadTargetService(intent);
            if (target != null) {
                return target.onStartCommand(intent, flags, startId);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbind goes to the target only if one was loaded by an earlier bind or start.
        return target == null ? super.onUnbind(intent) : target.onUnbind(intent);
    }

    // Proxy method
    @Override
    public boolean proxyBindService(Intent service, ServiceConnection conn, int flags) {
        // Needs a loaded target, since the plugin is looked up by the target's package name. The
        // plugin rewrites the intent before the framework binds it.
        PluginLoader.getPlugin(target.getPackageName()).prepareServiceIntent(service);
        return super.bindService(service, conn, flags);
    }

    @Override
    public void proxyDump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    @Override
    public void proxyFinalize() throws Throwable {
        super.finalize();
    }

    @Override
    public PackageManager proxyGetPackageManager() {
        return super.getPackageManager();
    }

    @Override
    public SharedPreferences proxyGetSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public void proxyOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void proxyOnDestroy() {
        super.onDestroy();
    }

    @Override
    public void proxyOnLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void proxyOnRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void proxyOnStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int proxyOnStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean proxyOnUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void proxyStartActivity(Intent intent) {
        // The plugin remaps the intent before the framework starts the activity.
        PluginLoader.getPlugin(target.getPackageName()).remapStartActivityIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public ComponentName proxyStartService(Intent service) {
        // Start and stop requests are pointed at the service proxy, as bind requests are, before
        // reaching the framework.
        PluginLoader.getPlugin(target.getPackageName()).prepareServiceIntent(service);
        return super.startService(service);
    }

    @Override
    public boolean proxyStopService(Intent name) {
        PluginLoader.getPlugin(target.getPackageName()).prepareServiceIntent(name);
        return super.stopService(name);

    }

    @Override
    public void startActivity(Intent intent) {
        if (target != null)
            target.startActivity(intent);
        else
            super.startActivity(intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        // Requests made on the proxy as a Context go to the target once it exists, and to the
        // framework before that.
        return target == null ? super.startService(service) : target.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return target == null ? super.stopService(name) : target.stopService(name);
    }

}
