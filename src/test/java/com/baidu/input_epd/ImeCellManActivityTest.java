package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeCellManActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        EngineStandIn.install(app);
        // The settings screen or the keyboard service, which lead here, give the network its context.
        AbsLinkHandler.setContext(app);
    }

    /** A page of the cell store in the format CellPageParser reads. */
    private String page(String cells, String categories) {
        return "{\"pageinfo\":{\"total\":1,\"current\":1},\"cellinfo\":{\"domain\":\"" + server.base
                + "\",\"celllist\":[" + cells + "]},\"cateinfo\":{\"catelist\":[" + categories + "]}}";
    }

    private static String cell(int id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"wordsnum\":5,\"keywords\":\"k\","
                + "\"dlink\":\"files/" + name + "\"}";
    }

    /** The way the settings open the installed cells, index 1. */
    private static ImeCellManActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("index", (byte) index);
        return Robolectric.buildActivity(ImeCellManActivity.class, intent).setup().get();
    }

    private static TextView find(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows text: the item view the renderer binds. */
    private static View row(ImeCellManActivity activity, String text) {
        return (View) find(activity.getWindow().getDecorView(), text).getParent().getParent();
    }

    private int requests(String path) {
        int n = 0;
        for (String r : server.requests) {
            n += r.startsWith("/" + path) ? 1 : 0;
        }
        return n;
    }

    private static CellInfo installed(int serverId) {
        for (CellInfo cell : com.baidu.CellManager.fetchAllCells()) {
            if (cell.server_guid == serverId) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void storeListsTheCategoriesAndOpensOne() throws Exception {
        server.json("urls/53", page(cell(101, "cellA"), "{\"category_name\":\"cat1\","
                + "\"description\":\"d1\",\"category_id\":\"7\"}"));
        server.json("urls/53?&cateid=7", page(cell(102, "cellB"), ""));
        ImeCellManActivity activity = open(1);

        find(activity.getWindow().getDecorView(), "cellman20").performClick();
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cat1") != null);
        assertNotNull(find(activity.getWindow().getDecorView(), "cellA"));
        assertTrue(server.requests.get(0).startsWith("/urls/53?&page=1&"));

        row(activity, "cat1").performClick();
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellB") != null);
        assertTrue(server.requests.toString(), server.requests.get(1).startsWith("/urls/53?&cateid=7&page=1&"));
        assertNotNull(find(activity.getWindow().getDecorView(), "cat1"));

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(find(activity.getWindow().getDecorView(), "cellA"));
        assertNull(find(activity.getWindow().getDecorView(), "cellB"));
        assertEquals(2, server.requests.size());

        server.json("urls/21?last", page(cell(111, "cellK"), ""));
        ((View) find(activity.getWindow().getDecorView(), activity.getString(R.string.cate_last)).getParent())
                .performClick();
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellK") != null);
        assertTrue(server.requests.get(2).startsWith("/urls/21?last&page=1&"));
    }

    @Test
    public void searchShowsTheMatchingCells() throws Exception {
        server.json("urls/53", page(cell(101, "cellA"), ""));
        server.json("urls/54?&type=1&keywords=abc", page(cell(103, "xabcx"), ""));
        ImeCellManActivity activity = open(3);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellA") != null);

        activity.findViewById(R.id.search_button).performClick();
        EditText input = (EditText) activity.findViewById(R.id.search_input);
        input.setText("abc");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "xabcx") != null);

        // Typing asks for hints (type 0); the search action asks for the cells (type 1).
        assertEquals(1, requests("urls/54?&type=0&keywords=abc&"));
        assertEquals(1, requests("urls/54?&type=1&keywords=abc&page=1&"));
        TextView name = find(activity.getWindow().getDecorView(), "xabcx");
        assertTrue(name.getText() instanceof android.text.Spanned);
        assertEquals(1, ((android.text.Spanned) name.getText()).getSpans(0, 5, Object.class).length);
        assertNull(find(activity.getWindow().getDecorView(), "cellA"));
    }

    /** The row of the installed cells' list that shows the cell with this server id. */
    private static View installedRow(View root, int serverId) {
        if (root.getTag() instanceof CellInfo && ((CellInfo) root.getTag()).server_guid == serverId
                && root.findViewById(R.id.bt_container) != null) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = installedRow(((ViewGroup) root).getChildAt(i), serverId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void downloadedCellIsInstalledThenDisabledEnabledAndRemoved() throws Exception {
        // Opened from the settings, with the keyboard not running: removing a cell reloads the
        // engine all the same.
        AppState.imeService = null;
        server.json("urls/53", page(cell(104, "cellD"), ""));
        server.reply("files/cellD", "application/octet-stream", new byte[] { 0, 0, 0, 104, 9, 9 });
        ImeCellManActivity activity = open(3);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellD") != null);

        DownloadButton button = (DownloadButton) row(activity, "cellD").findViewById(R.id.button);
        button.performClick();
        LocalServer.await(() -> button.getState() == DownloadButton.STATE_FINISH);
        assertTrue(server.requests.get(1).startsWith("/files/cellD?"));
        CellInfo cell = installed(104);
        assertTrue(cell.getEnabled());

        activity.findViewById(R.id.back_button).performClick();
        LocalServer.await(() -> installedRow(activity.getWindow().getDecorView(), 104) != null);
        View row = installedRow(activity.getWindow().getDecorView(), 104);
        android.widget.CheckBox box = (android.widget.CheckBox) row.findViewById(R.id.bt_container)
                .findViewWithTag(row.getTag());
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(installed(104).getEnabled());
        box.performClick();
        assertTrue(installed(104).getEnabled());

        row.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog
                .getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(installed(104));
        LocalServer.await(() -> installedRow(activity.getWindow().getDecorView(), 104) == null);
        assertNull(installedRow(activity.getWindow().getDecorView(), 104));
    }

    @Test
    public void updateCheckInstallsTheNewCellDataAndShowsTheNews() throws Exception {
        // Key names come from the "freshparse" text: 0 status, 1 version, 4 content, 5 resources.
        server.json("urls/3", "{\"freshparse0\":1,\"freshparse1\":5,\"freshparse4\":\"<p>news</p>\"}");
        server.reply("urls/4", "application/octet-stream", new byte[] { 0, 0, 0, 105, 7 });
        ImeCellManActivity activity = open(0);
        java.io.File version = new java.io.File(com.baidu.input.pub.AppStrings.paths[8]
                + com.baidu.input.pub.AppStrings.paths[64] + "version.txt");
        LocalServer.await(version::exists);

        assertTrue(server.requests.get(0).startsWith("/urls/3?0&"));
        assertTrue(server.requests.get(1).startsWith("/urls/4?0&"));
        assertNotNull(installed(105));
        assertEquals("5", new String(java.nio.file.Files.readAllBytes(version.toPath())));
        assertEquals("<p>news</p>", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(version.getParent(), "content.html").toPath())));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorInPlaceAndRefreshLoadsIt() throws Exception {
        ImeCellManActivity activity = open(3);
        TextView hint = (TextView) activity.findViewById(R.id.err_hint);
        LocalServer.await(hint::isShown);
        assertEquals(activity.getString(R.string.plugin_net_error), hint.getText().toString());

        server.json("urls/53", page(cell(106, "cellF"), ""));
        activity.findViewById(R.id.err_button).performClick();
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellF") != null);
        assertFalse(hint.isShown());
        assertEquals(2, requests("urls/53"));
    }

    @Test
    public void aCellWhoseFileCannotBeFetchedIsNotInstalled() throws Exception {
        server.json("urls/53", page(cell(107, "cellG"), ""));
        ImeCellManActivity activity = open(3);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellG") != null);
        int cells = AppState.core.PlCellCount();

        DownloadButton button = (DownloadButton) row(activity, "cellG").findViewById(R.id.button);
        int task = com.baidu.TaskManager.makeTaskId((byte) 3, 107);
        button.performClick();
        LocalServer.await(() -> requests("files/cellG") == 1 && com.baidu.TaskManager.getTask(task) == null);
        assertEquals(DownloadButton.STATE_DEFAULT, button.getState());
        assertEquals(1, requests("files/cellG"));
        assertEquals(cells, AppState.core.PlCellCount());
    }

    @Test
    public void downloadsAreRefusedOfflineAndAtFortyCells() throws Exception {
        server.json("urls/53", page(cell(108, "cellH"), ""));
        ImeCellManActivity activity = open(3);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellH") != null);
        View button = row(activity, "cellH").findViewById(R.id.button);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(activity.getString(R.string.str_network_unavailable),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(network);

        java.util.List<Integer> added = new java.util.ArrayList<Integer>();
        while (AppState.core.PlCellCount() < 40) {
            java.io.File f = new java.io.File(activity.getFilesDir(), "c" + added.size());
            java.nio.file.Files.write(f.toPath(), new byte[] { 0, 0, 1, (byte) added.size() });
            added.add(AppState.core.installCell(f.getPath()));
        }
        try {
            button.performClick();
            assertEquals(activity.getString(R.string.error_cell_count_exceed_maximum),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(0, requests("files/"));
        } finally {
            for (int id : added) {
                AppState.core.PlCellUninstall(id);
            }
        }
    }

    @Test
    public void moreAppendsTheNextPageUntilTheLast() throws Exception {
        server.json("urls/53", page(cell(109, "cellI"), "").replace("\"total\":1", "\"total\":2"));
        server.json("urls/53?&page=2", page(cell(110, "cellJ"), "").replace("\"current\":1", "\"current\":2")
                .replace("\"total\":1", "\"total\":2"));
        ImeCellManActivity activity = open(3);
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellI") != null);
        TextView more = find(activity.getWindow().getDecorView(), activity.getString(R.string.plugin_define_more));
        assertNotNull(more);

        more.performClick();
        LocalServer.await(() -> find(activity.getWindow().getDecorView(), "cellJ") != null);
        assertTrue(server.requests.get(1).startsWith("/urls/53?&page=2&"));
        assertNotNull(find(activity.getWindow().getDecorView(), "cellI"));
        assertNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.plugin_define_more)));
    }

    @Test
    public void aPendingCellWithALongNameIsListedAgainAfterARestart() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.baidu.CandidateHost.class, "instance", null);
        open(1);
        java.io.File file = new java.io.File(AppState.sysFilePath, "cellL");
        java.nio.file.Files.write(file.toPath(), new byte[] { 0, 0, 0, 106 });
        int id = AppState.core.PlCellInstall(file.getPath());
        try {
            CellInfo pending = new CellInfo();
            pending.server_guid = 107;
            pending.name = new String(new char[130]).replace('\0', 'n');
            com.baidu.CandidateHost.getInstance().setPending(pending, 0);
            // A new process reads the pending cell back from its file.
            org.robolectric.util.ReflectionHelpers.setStaticField(com.baidu.CandidateHost.class, "instance", null);

            ImeCellManActivity activity = open(1);
            LocalServer.await(() -> find(activity.getWindow().getDecorView(), pending.name) != null);
            assertNotNull(find(activity.getWindow().getDecorView(), pending.name));
        } finally {
            AppState.core.PlCellUninstall(id);
        }
    }

    @Test
    public void anUpdateCheckWithNothingNewInstallsNothing() throws Exception {
        server.json("urls/3", "{\"freshparse0\":0,\"freshparse3\":\"none\"}");
        int cells = AppState.core == null ? 0 : AppState.core.PlCellCount();
        open(0);
        LocalServer.await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        assertEquals("tips45", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests.size());
        assertEquals(cells, AppState.core.PlCellCount());
    }
}
