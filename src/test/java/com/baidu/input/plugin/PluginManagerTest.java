package com.baidu.input.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.input.pub.EngineStandIn;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.PluginStoreTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @After
    public void tearDown() {
        // Ends the plugin process so the next test starts without it.
        PluginStoreTest.endPluginProcess();
    }

    @Test
    public void anUpdateOrAReinstallLeavesOnlyTheNewPackageAndDescribesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        Robolectric.buildService(ImeService_EPD.class).create();
        File pkg = new File(app.getCacheDir(), "sample.zip");
        Files.write(pkg.toPath(), PluginStoreTest.pluginPackage());
        PluginManager manager = PluginManager.getInstance();
        String name = PluginStoreTest.PLUGIN;

        manager.loadPluginFromFile(pkg.getPath());
        // Loading the same package a second time is an update: the file becomes -2 and the -1 file
        // is removed, leaving one file in the folder.
        manager.loadPluginFromFile(pkg.getPath());
        File installed = new File(manager.getPluginByName(name).apkPath);
        assertEquals(name + "-2.jar", installed.getName());
        assertArrayEquals(new String[] { installed.getName() }, installed.getParentFile().list());

        // After an uninstall, the numbering starts again at -1.
        manager.uninstallPlugin(name);
        manager.loadPluginFromFile(pkg.getPath());
        assertEquals(name + "-1.jar", new File(manager.getPluginByName(name).apkPath).getName());
    }
}
