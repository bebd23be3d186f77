package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.PluginStoreTest;
import com.baidu.input_epd.R;
import com.baidu.megapp.MegappHostTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A home-screen shortcut to a plugin's activity, opened without the plugin and then with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PIPubActivityTest {

    @After
    public void tearDown() {
        // Ends the plugin process the test starts, so it does not carry into other tests.
        PluginStoreTest.endPluginProcess();
    }

    @Test
    public void aShortcutStartsItsPluginOrSaysThePluginIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // The input service is created before the shortcut is opened.
        Robolectric.buildService(ImeService_EPD.class).create();
        Intent shortcut = new Intent(app, PIPubActivity.class);
        shortcut.putExtra(PIPubActivity.INTENT_KEY_TYPE, PIPubActivity.INTENT_KEY_FROM_SHORTCUT);
        shortcut.putExtra(PIPubActivity.INTENT_KEY_SHORTCUT_PACKAGENAME, PluginStoreTest.PLUGIN);
        shortcut.putExtra(PIPubActivity.INTENT_KEY_SHORTCUT_CLASSNAME,
                MegappHostTest.ACTIVITY);

        // With no plugin loaded, the screen finishes at create and says the plugin is missing.
        // Each build gets its own copy of the shortcut.
        assertTrue(Robolectric.buildActivity(PIPubActivity.class, new Intent(shortcut)).create()
                .get().isFinishing());
        assertEquals(app.getString(R.string.no_plugin), ShadowToast.getTextOfLatestToast());

        // Loading the plugin and serving its service makes the same shortcut reach the plugin's
        // host, with the target activity as a redirect extra.
        File pkg = new File(app.getCacheDir(), "sample.zip");
        Files.write(pkg.toPath(), PluginStoreTest.pluginPackage());
        PluginManager.getInstance().loadPluginFromFile(pkg.getPath());
        PluginStoreTest.servePluginService(app);
        Robolectric.buildActivity(PIPubActivity.class, new Intent(shortcut)).create();
        assertEquals(MegappHostTest.ACTIVITY, PluginStoreTest.waitForRoot(app)
                .getStringExtra("megapp_extra_target_redirect_activity"));
    }
}
