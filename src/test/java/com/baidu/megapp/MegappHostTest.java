package com.baidu.megapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.PluginLoader;
import com.baidu.megapp.api.TargetActivator;
import com.baidu.megapp.install.ApkInstaller;
import com.baidu.megapp.proxy.activity.ActivityProxy;
import com.baidu.megapp.proxy.activity.RootActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDexClassLoader.class)
public class MegappHostTest {

    /**
     * The package name used both for installing and for loading the sample plugin.
     */
    public static final String PLUGIN = "com.baidu.megapp.sample";
    /** The sample plugin's activity, a class of its apk alone (src/test/resources/megapp/sample). */
    public static final String ACTIVITY = "com.baidu.megapp.SamplePluginActivity";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread, so installing and loading are done before the next
        // assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // PluginLoader keeps its state across tests, so the plugin is unloaded after each one.
        PluginLoader.unloadPlugin(PLUGIN);
    }

    /** Puts the sample plugin where the host installs plugins, as install number n. */
    public static File install(int n) throws Exception {
        // The copy goes next to the host's installed apk file, named by install number, e.g.
        // com.baidu.megapp.sample-3.jar.
        File file = new File(ApkInstaller.getInstalledApkFile(RuntimeEnvironment.getApplication(),
                PLUGIN).getParentFile(), PLUGIN + "-" + n + ".jar");
        file.getParentFile().mkdirs();
        try (InputStream in = MegappHostTest.class.getResourceAsStream("/megapp/sample-plugin.apk");
                OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    private static Intent target() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PLUGIN, ACTIVITY));
        return intent;
    }

    @Test
    public void pluginActivityRunsInTheProxyWithThePluginsResources() throws Exception {
        install(1);
        TargetActivator.loadTargetAndRun(app, target());

        // A root proxy loads the plugin, creates its application and starts the target.
        Intent rootIntent = shadowOf(app).getNextStartedActivity();
        Class root = Class.forName(rootIntent.getComponent().getClassName());
        assertTrue(RootActivity.class.isAssignableFrom(root));
        Robolectric.buildActivity(root, rootIntent).setup();
        // Lets the loading work the root posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PluginLoader.isLoaded(PLUGIN));

        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProxy.class.getName(), proxyIntent.getComponent().getClassName());
        ActivityProxy proxy = Robolectric.buildActivity(ActivityProxy.class, proxyIntent).setup()
                .get();
        // The target's class is in the plugin's apk alone, loaded through the dex class loader.
        assertEquals(ACTIVITY, proxy.getTarget().getClass().getName());
        TextView text = (TextView) proxy.findViewById(1);
        assertEquals("sample plugin text", text.getText().toString());
    }

    @Test
    public void proxyOfAPluginNotLoadedFinishesAndLaunchesThroughARoot() throws Exception {
        Intent proxyIntent = new Intent(app, ActivityProxy.class);
        proxyIntent.putExtra("megapp_extra_target_activity", ACTIVITY);
        // The proxy finds its target only through these two extras.
        proxyIntent.putExtra("megapp_extra_target_pacakgename", PLUGIN);

        ActivityProxy proxy = Robolectric.buildActivity(ActivityProxy.class, proxyIntent).create()
                .get();

        // The plugin is not loaded, so the proxy finishes at once and hands the launch to a root.
        assertTrue(proxy.isFinishing());
        assertEquals(null, proxy.getTarget());
        Intent rootIntent = shadowOf(app).getNextStartedActivity();
        assertTrue(RootActivity.class.isAssignableFrom(
                Class.forName(rootIntent.getComponent().getClassName())));
        assertEquals(ACTIVITY,
                rootIntent.getStringExtra("megapp_extra_target_redirect_activity"));
        // Clears the launch left pending by the redirect and frees the root's proxy name, so that
        // later tests don't see them.
        PluginLoader.cancelPendingLaunch(PLUGIN);
        PluginLoader.releaseProxyName(rootIntent.getComponent().getClassName());
    }

    @Test
    public void loadingByPackageTakesTheLatestInstall() throws Exception {
        install(1);
        File latest = install(3);
        // Written after 3, yet 3 is still the one loaded: the install number decides, not the
        // order of writing.
        install(2);

        PluginLoader.loadPlugin(app, PLUGIN);

        assertEquals(latest.getAbsolutePath(), PluginLoader.getPlugin(PLUGIN).getApkPath());
        PluginLoader.unloadPlugin(PLUGIN);
        assertFalse(PluginLoader.isLoaded(PLUGIN));
    }
}
