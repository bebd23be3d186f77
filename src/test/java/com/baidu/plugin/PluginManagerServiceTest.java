package com.baidu.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.PluginLoader;
import com.baidu.megapp.MegappHostTest;
import com.baidu.megapp.ma.MAActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginManagerServiceTest {

    @Test
    public void binderCallsFromTheHostLaunchAndUnloadAPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = MegappHostTest.install(1);
        Intent bind = new Intent(app, PluginManagerService.class);
        // The service gets the folder of the installed apk through this extra.
        bind.putExtra("_PLUGIN_dir_path_", apk.getParent());
        IBinder binder = Robolectric.buildService(PluginManagerService.class, bind).create().get()
                .onBind(bind);
        // Within one process asInterface hands back the binder itself, so the proxy is built by
        // hand below to send the calls through its marshalling.
        assertSame(binder, PluginManagerStub.asInterface(binder));
        IPluginManager remote = new PluginManagerProxy(binder);

        Intent launch = new Intent();
        launch.setComponent(new ComponentName(MegappHostTest.PLUGIN,
                MegappHostTest.ACTIVITY));
        remote.launchPlugin(launch, apk.getAbsolutePath());

        assertTrue(PluginLoader.isLoaded(MegappHostTest.PLUGIN));
        // The launch starts an activity whose extras name the plugin, the activity class and the
        // plugin activity to redirect to.
        Intent root = shadowOf(app).getNextStartedActivity();
        assertEquals(MegappHostTest.PLUGIN, root.getStringExtra("megapp_extra_target_pacakgename"));
        assertEquals(MAActivity.class.getName(), root.getStringExtra("megapp_extra_target_activity"));
        assertEquals(MegappHostTest.ACTIVITY,
                root.getStringExtra("megapp_extra_target_redirect_activity"));

        remote.unloadPlugin(MegappHostTest.PLUGIN);
        assertFalse(PluginLoader.isLoaded(MegappHostTest.PLUGIN));
        // This resets the loader's static state so later tests find no pending launch and no proxy
        // name still taken.
        PluginLoader.cancelPendingLaunch(MegappHostTest.PLUGIN);
        PluginLoader.releaseProxyName(root.getComponent().getClassName());
    }
}
