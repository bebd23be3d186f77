package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.PluginLoader;
import com.baidu.input.layout.store.plugin.PluginStatusButton;
import com.baidu.input.layout.store.plugin.PluginStoreListView;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.LocalServer;
import com.baidu.plugin.PluginManagerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginStoreTest {

    public static final String PLUGIN = "com.baidu.megapp.sample";

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        EngineStandIn.install(app);
        Robolectric.buildService(ImeService_EPD.class).create();
    }

    @After
    public void tearDown() {
        endPluginProcess();
    }

    /** The system's part: it binds the plugin manager service when the manager asks for it. */
    public static void servePluginService(Application app) {
        Intent bind = new Intent(app, PluginManagerService.class);
        bind.putExtra("_PLUGIN_dir_path_", "");
        IBinder binder = Robolectric.buildService(PluginManagerService.class, bind).create().get()
                .onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginManagerService.class), binder);
    }

    /**
     * Waits past the manager's waiting screen for the root proxy that loads the plugin, and lets
     * the proxy name go again, as the root activity is not run here.
     */
    public static Intent waitForRoot(Application app) throws InterruptedException {
        Intent[] root = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.hasExtra("megapp_extra_target_pacakgename")) {
                root[0] = started;
            }
            return root[0] != null;
        });
        PluginLoader.cancelPendingLaunch(PLUGIN);
        PluginLoader.releaseProxyName(root[0].getComponent().getClassName());
        return root[0];
    }

    /**
     * The manager is kept between tests: the sample is uninstalled, and the plugin process ends
     * (on a device, by the next launch's quit), so the next test finds no plugin and no service.
     */
    public static void endPluginProcess() {
        PluginManager manager = PluginManager.getInstance();
        if (manager != null) {
            manager.uninstallPlugin(PLUGIN);
            if (manager.isServiceBound()) {
                manager.onServiceDisconnected(null);
            }
        }
        PluginLoader.unloadPlugin(PLUGIN);
        // ImeApplication ends the process on an uncaught exception; that is no test's business.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        LocalServer.await(done);
        assertTrue(done.getAsBoolean());
    }

    /** The store's list, its last page; with "recommend" its first row leads to the apps store. */
    static byte[] list(boolean recommend, String... plugins) {
        return ("{\"lastpage\":\"1\",\"app_rcmd\":\"" + (recommend ? 1 : 0) + "\",\"plugins\":["
                + String.join(",", plugins) + "]}").getBytes();
    }

    static String plugin(String id, String name, String... versions) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"logo_down\":\"\",\"subclasses\":["
                + String.join(",", versions) + "]}";
    }

    /** A version of a plugin; its package is at dl/FILE. */
    static String version(String support, int size, String file) {
        return "{\"version\":\"1\",\"size\":\"" + size + "\",\"support\":\"" + support
                + "\",\"download\":\"" + AppStrings.serverBase + "dl/" + file + "\"}";
    }

    static byte[] sampleList() {
        return list(false, plugin(PLUGIN, "Sample", version("1", 2048, "sample")));
    }

    ImePluginStoreActivity openStore() {
        ImeIntentFactory.launchAction(app, (byte) 47, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ImePluginStoreActivity.class, intent).setup().get();
    }

    /** The store's package of a plugin: its apk and its description. */
    public static byte[] pluginPackage() throws Exception {
        return pluginPackage("Sample");
    }

    static byte[] pluginPackage(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
                InputStream apk = PluginStoreTest.class.getResourceAsStream("/megapp/sample-plugin.apk")) {
            zip.putNextEntry(new ZipEntry("sample.apk"));
            apk.transferTo(zip);
            zip.putNextEntry(new ZipEntry("description"));
            zip.write(("{\"application\":{\"name\":\"" + name + "\"}}").getBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void aPluginIsDownloadedInstalledListedStartedAndUninstalled() throws Exception {
        server.reply("urls/50", "application/json", sampleList());
        server.reply("dl/sample", "application/json", pluginPackage());
        ImePluginStoreActivity store = openStore();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        PluginStatusButton button = (PluginStatusButton) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.status_button);

        button.performClick();
        // the download's end posts the uninstall entry's enabling to the main thread
        waitFor(() -> button.getState() == 4 && store.findViewById(R.id.bt_unistall).isEnabled());

        // The sample asks for input method 0.9.0 or later; this one is 1.0, so it starts.
        assertEquals("0.9.0", PluginManager.getInstance().getPluginByName(PLUGIN).minInputVersion);
        servePluginService(app);
        button.performClick();
        assertEquals(PLUGIN, waitForRoot(app).getStringExtra("megapp_extra_target_pacakgename"));

        store.findViewById(R.id.bt_unistall).performClick();
        ImePluginUninstallActivity uninstall = Robolectric.buildActivity(
                ImePluginUninstallActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        waitFor(() -> uninstall.pluginItems.size() == 1);
        View row = uninstall.pluginList.getAdapter().getView(0, null, uninstall.pluginList);
        assertEquals("Sample", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        row.findViewById(R.id.uninstall_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> uninstall.pluginItems.isEmpty());
        assertEquals(null, PluginManager.getInstance().getPluginByName(PLUGIN));

        // downloaded again, as a build that names itself anew: the new build's name is known
        server.reply("dl/sample", "application/json", pluginPackage("Sample Two"));
        ListView again = openStore().listView;
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        PluginStatusButton download = (PluginStatusButton) again.getAdapter().getView(0, null, again)
                .findViewById(R.id.status_button);
        download.performClick();
        waitFor(() -> download.getState() == 4);
        assertEquals("Sample Two", PluginManager.getInstance().getPluginByName(PLUGIN).name);
    }

    @Test
    public void aPluginThatCannotStartIsReportedToTheUser() throws Exception {
        File pkg = new File(app.getCacheDir(), "sample.zip");
        Files.write(pkg.toPath(), pluginPackage());
        PluginManager.getInstance().loadPluginFromFile(pkg.getPath());
        server.reply("urls/50", "application/json", sampleList());
        ImePluginStoreActivity store = openStore();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        PluginStatusButton button = (PluginStatusButton) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.status_button);
        assertEquals(4, button.getState());

        // Meanwhile another screen removes the plugin; its start fails.
        PluginManager.getInstance().uninstallPlugin(PLUGIN);
        servePluginService(app);
        button.performClick();
        waitFor(() -> app.getString(R.string.plugin_start_error)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storeListsThePluginsAndShowsOneInDetail() throws Exception {
        server.reply("urls/50", "application/json", list(true, plugin(PLUGIN, "Sample", version("1", 2048, "sample"))));
        server.reply("urls/51", "application/json", ("{\"detail\":{\"id\":\"" + PLUGIN + "\",\"name\":\"Sample\","
                + "\"desc\":\"What the sample does\",\"logo\":\"" + AppStrings.serverBase + "img/logo\","
                + "\"subclasses\":[{\"mdate\":\"1\",\"version_name\":\"1.1\"}]}}").getBytes());

        ImePluginStoreActivity store = openStore();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, ((PluginStoreListView) list).getDetailPopupWindow());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sample", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());

        list.performItemClick(row, 1, 1);
        PopupWindow popup = ((PluginStoreListView) list).getDetailPopupWindow();
        View detail = popup.getContentView();
        waitFor(() -> "What the sample does".equals(((TextView) detail.findViewById(
                R.id.description_textview)).getText().toString()));
        assertEquals("[1.1]", ((TextView) detail.findViewById(R.id.version_name_textview)).getText()
                .toString());
        assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/urls/50?&page=1"));
        assertTrue(server.requests.toString(), server.requests.get(1).startsWith("/urls/51?&id=" + PLUGIN));
        // A newer detail than the saved one is kept, and the plugin's logo fetched for its menu.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/img/logo?")));
    }

    /** The server lists the sample and stops its download halfway until server.release. */
    private void serveTheListAndHoldTheDownloadHalfway() throws Exception {
        server.reply("urls/50", "application/json", sampleList());
        byte[] pkg = pluginPackage();
        server.reply("dl/sample", "application/json", pkg);
        server.holdAt = pkg.length / 2;
        server.release = new java.util.concurrent.CountDownLatch(1);
    }

    @Test
    public void aClosedDetailIsNoLongerUpdatedByTheDownloadItStarted() throws Exception {
        serveTheListAndHoldTheDownloadHalfway();
        ImePluginStoreActivity store = openStore();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View detail = ((PluginStoreListView) list).getDetailPopupWindow().getContentView();
        PluginStatusButton button = (PluginStatusButton) detail.findViewById(R.id.status_button);

        button.performClick();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/dl/sample?")));
        detail.findViewById(R.id.close_btn).performClick();
        server.release.countDown();
        waitFor(() -> PluginManager.getInstance().getPluginByName(PLUGIN) != null);
        // The download goes on, but the closed detail's button is left as it was.
        assertEquals(2, button.getState());
    }

    @Test
    public void aDownloadLeftWhenTheStoreClosesCanBeStartedAgainOnReopening() throws Exception {
        serveTheListAndHoldTheDownloadHalfway();
        ImeIntentFactory.launchAction(app, (byte) 47, null);
        ActivityController<ImePluginStoreActivity> first = Robolectric.buildActivity(
                ImePluginStoreActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView list = first.get().listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.status_button).performClick();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/dl/sample?")));
        first.pause().stop().destroy();
        server.release.countDown();

        ListView again = openStore().listView;
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        PluginStatusButton button = (PluginStatusButton) again.getAdapter().getView(0, null, again)
                .findViewById(R.id.status_button);
        assertEquals(0, button.getState());
        button.performClick();
        waitFor(() -> button.getState() == 4);
    }

    @Test
    public void aFailedListOffersRefreshAndAFailedDownloadLeavesThePluginOut() throws Exception {
        ImePluginStoreActivity store = openStore();
        waitFor(() -> store.findViewById(R.id.btn) != null);
        View errorView = (View) store.findViewById(R.id.btn).getParent();
        assertEquals(View.VISIBLE, errorView.getVisibility());

        server.reply("urls/50", "application/json", sampleList());
        store.findViewById(R.id.btn).performClick();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, errorView.getVisibility());

        // The server has no package for the plugin.
        PluginStatusButton button = (PluginStatusButton) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.status_button);
        button.performClick();
        assertEquals(2, button.getState());
        waitFor(() -> button.getState() == 0);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/dl/sample?")));
        assertEquals(null, PluginManager.getInstance().getPluginByName(PLUGIN));
    }

    @Test
    public void theStoreOffersTheFirstVersionThatRunsHereAndRefusesAPluginWithNone() throws Exception {
        server.reply("urls/50", "application/json", list(false,
                plugin("a", "a", version("0", 1048576, "a1"), version("1", 2097152, "a2")),
                plugin("b", "b", version("0", 3145728, "b1")), plugin("c", "c")));
        ImePluginStoreActivity store = openStore();
        ListView list = store.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View a = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) a.findViewById(R.id.size_textview)).getText().toString()
                .startsWith("[2.00"));
        View b = list.getAdapter().getView(1, null, list);
        b.findViewById(R.id.status_button).performClick();
        assertEquals(store.getString(R.string.plugin_minversion_error),
                ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.status_button).performClick();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/dl/a2?")));
    }

    @Test
    public void theUninstallListClosesWhenEmptyAndSaysWhenAPluginIsAlreadyGone() throws Exception {
        ImePluginUninstallActivity empty = Robolectric.buildActivity(
                ImePluginUninstallActivity.class).setup().get();
        waitFor(empty::isFinishing);

        File pkg = new File(app.getCacheDir(), "sample.zip");
        Files.write(pkg.toPath(), pluginPackage());
        PluginManager.getInstance().loadPluginFromFile(pkg.getPath());
        ImePluginUninstallActivity uninstall = Robolectric.buildActivity(
                ImePluginUninstallActivity.class).setup().get();
        waitFor(() -> uninstall.pluginItems.size() == 1);
        // Meanwhile another screen removes the plugin.
        PluginManager.getInstance().uninstallPlugin(PLUGIN);
        uninstall.pluginList.getAdapter().getView(0, null, uninstall.pluginList)
                .findViewById(R.id.uninstall_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shadowOf(
                (AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().equals(
                        app.getString(R.string.plugin_uninstall_fail)));
        assertEquals(1, uninstall.pluginItems.size());
    }
}
