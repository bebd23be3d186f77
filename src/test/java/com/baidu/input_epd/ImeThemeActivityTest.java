package com.baidu.input_epd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BoardTouchPanel;
import com.baidu.BackgroundTask;
import com.baidu.PrefConfig;
import com.baidu.ThemeApplyTask;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.theme.GalleryView;
import com.baidu.input.theme.ThemeDetailView;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input.theme.ThemeGallery;
import com.baidu.input.theme.ThemeManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The theme page and the crop page as the settings start them, with the keyboard service running:
 * local skins, the skin store (against a local stand-in server), the picture skin, deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeThemeActivityTest {

    /** What the launcher sets up before the settings open the theme page, and the keyboard. */
    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        AppStrings.load(app, true);
        DeviceInfo.initStorageDirs(app);
        DeviceInfo.getSysParam(app.getResources());
        // the settings of this test's fresh install, not those a test before left in memory
        AppState.prefs = null;
        DeviceInfo.initAppInfo(app);
        AppState.initCore(app);
        Robolectric.buildService(ImeService_EPD.class).create();
        ThemeManager.release();
    }

    /** Runs the main thread until what the background threads post back makes cond true. */
    static void until(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    /** No progress dialog is up: the work the page waits for is done. */
    static boolean settled() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return false;
        }
        return true;
    }

    /** The theme page as the settings open it. */
    static ImeThemeActivity open(int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeThemeActivity.class);
        intent.putExtra("key", 48424);
        if (index != 0) intent.putExtra("index", index);
        ImeThemeActivity a = Robolectric.buildActivity(ImeThemeActivity.class, intent).setup().get();
        until(() -> settled() && findType(a.getWindow().getDecorView(), ThemeDetailView.class) != null);
        return a;
    }

    /** A skin package: preview picture, name, token, settings, style sheet. */
    static byte[] skinPackage(String name, String token) throws Exception {
        return skinPackage(name, token, "default.css", "body{}\n");
    }

    /**
     * A skin package with the given further entries (name, content; a name ending in / is a
     * folder; null content leaves the entry out).
     */
    static byte[] skinPackage(String name, String token, String... more) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = {
                { AppStrings.fileNames[45], (name == null ? "" : "Name=" + name + "\n") + "Ver=1\n" },
                { AppStrings.fileNames[46], token },
                { AppStrings.resolvePath(AppStrings.dirPaths[23], (byte) 6), "a=0\nb=0\nc=0\nd=1\ne=a\n" },
                { "gen.ini", "a=0\n" },
        };
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes("UTF-8"));
        }
        for (int i = 0; i < more.length; i += 2) {
            if (more[i + 1] == null) continue;
            zip.putNextEntry(new ZipEntry(more[i]));
            zip.write(more[i + 1].getBytes("UTF-8"));
        }
        // the files the keyboard reads a skin from, as the default skin has them, unless given:
        // boards and layouts, and in res/ the key style table
        List<String> given = Arrays.asList(more);
        String table = AppStrings.fileNames[22] + AppStrings.ati[0];
        for (String f : RuntimeEnvironment.getApplication().getAssets().list("")) {
            String entry = f.equals(table) ? "res/" + f : f;
            if ((f.endsWith(AppStrings.ati[3]) || f.endsWith(AppStrings.ati[10]) || f.equals(table))
                    && !given.contains(entry)) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(asset(f).getBytes("UTF-8"));
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    static String asset(String name) throws IOException {
        return new String(SysFileManager.load(RuntimeEnvironment.getApplication(), name), "UTF-8");
    }

    static File installLocal(String name, String token) throws Exception {
        return installLocal(token, skinPackage(name, token));
    }

    static File installLocal(String file, byte[] pkg) throws Exception {
        File dir = new File(AppStrings.atf[8] + AppStrings.atf[25]);
        dir.mkdirs();
        File f = new File(dir, file + AppStrings.ati[1]);
        FileOutputStream out = new FileOutputStream(f);
        out.write(pkg);
        out.close();
        return f;
    }

    @Test
    public void thePageOpensOnTheSkinTabAndSwitchesToThemesAndBack() throws Exception {
        ImeThemeActivity a = open(0);
        View root = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.skin), text(root, R.id.theme_type1_name));
        assertEquals(a.getString(R.string.theme), text(root, R.id.theme_type2_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.theme_type1_underline).getVisibility());
        assertNotNull(findText(root, a.getString(R.string.skin_go_store)));
        assertNotNull(findGrid(root));

        root.findViewById(R.id.theme_type2).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.theme_type2_underline).getVisibility());
        assertNotNull(findText(root, a.getString(R.string.theme_go_store)));
        assertNotNull(findType(root, ThemeGallery.class));

        // back from a list leaves the page
        a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());

        // only the app's own launch, with its key, opens the page
        Intent bare = new Intent(a, ImeThemeActivity.class);
        assertTrue(Robolectric.buildActivity(ImeThemeActivity.class, bare).create().get().isFinishing());
    }

    @Test
    public void theAppliedSkinIsDeletedAndTheKeyboardFallsBackToTheDefault() throws Exception {
        File skin = installLocal("Blue", "blue");
        AppState.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SKT1", skin.getPath()).commit();
        ImeThemeActivity a = open(0);
        GridView grid = findGrid(a.getWindow().getDecorView());
        View applied = grid.findViewById(1).findViewById(R.id.skin_applied);
        assertEquals(View.VISIBLE, applied.getVisibility());

        grid.findViewById(1).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> settled() && a.currentSkinPath.equals(a.getString(R.string.label_def)));
        assertFalse(skin.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(new File(AppState.sysFilePath + "skin.token").exists());
        assertTrue(AppState.defaultSkin);
    }

    @Test
    public void aLocalSkinIsListedAndAppliedToTheKeyboard() throws Exception {
        File skin = installLocal("Blue", "blue");
        ImeThemeActivity a = open(0);
        GridView grid = findGrid(a.getWindow().getDecorView());
        assertEquals(2, grid.getAdapter().getCount());
        View item = grid.findViewById(1);
        assertEquals("blue", ((TextView) item.findViewById(R.id.name)).getText().toString());
        item.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> settled() && BackgroundTask.isIdle());
        // the package's files are unpacked where the keyboard reads its skin, its token kept
        assertTrue(new File(AppState.sysFilePath + AppStrings.dirPaths[9] + "default.css").exists());
        assertEquals("blue", new String(SysFileManager.open(AppState.sysFilePath + "skin.token", false)));
        assertEquals("Blue", AppState.getPrefs(a).getString("SKT1_name", null));
        // the keyboard's settings were reloaded with the new skin
        assertEquals(skin.getPath(), PrefConfig.skinId);
        assertFalse(AppState.defaultSkin);
        // and the skin shows as the one in use
        assertEquals(skin.getPath(), AppState.getPrefs(a).getString("SKT1", null));
        assertEquals(View.VISIBLE, grid.findViewById(1).findViewById(R.id.skin_applied).getVisibility());
    }

    @Test
    public void theKeyboardShowsTheSkinAppliedOnThePageAndTheDefaultOnceThatIsApplied() throws Exception {
        // a skin whose letter boards start with a capital Q
        List<String> files = new ArrayList<String>(Arrays.asList("default.css", "body{}\n"));
        for (String f : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (f.endsWith(AppStrings.ati[3]) && asset(f).contains("params9=q\n")) {
                files.add(f);
                files.add(asset(f).replace("params9=q\n", "params9=Q\n"));
            }
        }
        installLocal("capital", skinPackage("Capital", "capital", files.toArray(new String[0])));
        ImeThemeActivity a = open(0);
        GridView grid = findGrid(a.getWindow().getDecorView());
        EditText field = new EditText(a);
        for (int item = 1; item >= 0; item--) {
            grid.findViewById(item).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            until(() -> settled() && BackgroundTask.isIdle());
            BoardTouchPanel board = StartAppTest.startKeyboard(field).keyboardView.keyboard;
            assertEquals(item == 1 ? 'Q' : 'q', board.keys[1].defaultValue);
        }
    }

    @Test
    public void aSkinWithoutItsKeyStylesLeavesTheKeyboardOnTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File plain = installLocal("plain", skinPackage("Plain", "plain", "default.css", "body{}\n",
                "res/" + AppStrings.fileNames[22] + AppStrings.ati[0], null));
        ThemeFileUtil skin = new ThemeFileUtil((byte) 4);
        skin.load(plain.getPath(), false);
        new ThemeApplyTask(null, skin, app).dispatchApply();
        // the keyboard can't read the skin: it forgets it and reads the default's from the assets
        assertTrue(AppState.defaultSkin);
        assertNull(AppState.getPrefs(app).getString("SKT1", null));
        BoardTouchPanel board = StartAppTest.startKeyboard(new EditText(app)).keyboardView.keyboard;
        assertEquals('q', board.keys[1].defaultValue);
    }

    /** What ThemeApplyTask makes of a skin package, as the keyboard will read it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPackageGivesTheKeyboardTheFilesNearestItsScreenOrLeavesItOnTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File good = installLocal("good", skinPackage("Good", "good",
                "default.css", "root", "key.css", "root", "320/", "", "320/default.css", "320",
                "720/", "", "720/default.css", "720", "land/key.css", "land",
                "res/bg.png", "res", "720/res/bg.png", "res720"));
        ThemeFileUtil skin = new ThemeFileUtil((byte) 4);
        skin.load(good.getPath(), false);
        int result = new ThemeApplyTask(null, skin, app).dispatchApply();
        assertEquals(0, result);
        String port = AppState.sysFilePath + AppStrings.dirPaths[9];
        String land = AppState.sysFilePath + AppStrings.dirPaths[10];
        // the folder of the width nearest the screen (720 pixels) comes before the package's root
        assertEquals("720", read(port + "default.css"));
        assertEquals("720", read(land + "default.css"));
        assertEquals("root", read(port + "key.css"));
        assertEquals("land", read(land + "key.css"));
        assertEquals("res720", read(port + AppStrings.dirPaths[24] + "bg.png"));
        assertEquals(good.getPath(), PrefConfig.skinId);

        // no style sheet: refused, and the keyboard stays on the default skin; a token that
        // points outside the skin folder does not move the package there; without a name the
        // skin goes by its file's
        File bad = installLocal("bad", skinPackage(null, "../bad", "key.css", "root"));
        skin = new ThemeFileUtil((byte) 4);
        skin.load(bad.getPath(), false);
        result = new ThemeApplyTask(null, skin, app).dispatchApply();
        assertFalse(ThemeApplyTask.isSuccess(result));
        assertTrue(bad.exists());
        assertEquals("bad", skin.name);
        assertEquals(app.getString(R.string.label_def), PrefConfig.skinId);
        assertFalse(new File(AppState.sysFilePath + "skin.token").exists());
    }

    static String read(String path) {
        byte[] b = SysFileManager.open(path, false);
        return b == null ? null : new String(b);
    }

    @Test
    public void storeSkinsAreListedShownDownloadedAndInstalled() throws Exception {
        final List<String> asked = new ArrayList<String>();
        final byte[] pkg = skinPackage("Green", "green");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                asked.add(path);
                byte[] body;
                if (path.equals("/urls/18")) {
                    body = ("{\"themeparse29\":{\"themeparse15\":\"" + base + "\",\"themeparse16\":\"pre/\","
                            + "\"themeparse30\":[{\"themeparse22\":\"0.5K\",\"themeparse23\":\"green\","
                            + "\"themeparse18\":\"Green\",\"themeparse21\":\"skins/green\",\"themeparse19\":\"green.png\","
                            + "\"themeparse31\":7,\"themeparse34\":[{\"themeparse35\":\"f1.png\"}]},"
                            // an entry whose file would land outside the skin folder is left out
                            + "{\"themeparse22\":\"0.5K\",\"themeparse23\":\"../evil\",\"themeparse18\":\"Evil\"}]},"
                            + "\"themeparse11\":{\"themeparse14\":1}}").getBytes("UTF-8");
                } else if (path.equals("/skins/green")) {
                    body = pkg;
                } else {
                    body = new byte[] { 1, 2, 3 };
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        String setting = AppStrings.serverBase;
        try {
            ImeThemeActivity a = openSkinStore(base);
            assertTrue(asked.toString(), asked.contains("/urls/18"));
            GridView grid = findGrid(a.getWindow().getDecorView());
            assertEquals(1, grid.getAdapter().getCount());
            View cell = grid.getChildAt(0);
            assertEquals("Green", ((TextView) cell.findViewById(R.id.store_name)).getText().toString());

            cell.findViewById(R.id.store_Linear).performClick();
            until(() -> settled());
            View root = a.getWindow().getDecorView();
            assertEquals("Green", ((TextView) root.findViewById(R.id.store_skin_name)).getText().toString());
            assertTrue(asked.toString(), asked.contains("/pre/f1.png"));
            assertEquals(1, ((GalleryView) root.findViewById(R.id.store_gallery)).getAdapter().getCount());

            root.findViewById(R.id.store_download).performClick();
            // once it is in, the page offers to apply it
            String apply = a.getString(R.string.bt_apply);
            until(() -> button(DialogInterface.BUTTON_POSITIVE) != null
                    && apply.equals(button(DialogInterface.BUTTON_POSITIVE).getText().toString()));
            assertTrue(asked.toString(), asked.contains("/skins/green"));
            File skin = new File(AppStrings.atf[8] + AppStrings.atf[25] + "green" + AppStrings.ati[1]);
            assertTrue(skin.exists());
            press(DialogInterface.BUTTON_POSITIVE);
            until(() -> settled() && BackgroundTask.isIdle());
            assertEquals("Green", AppState.getPrefs(a).getString("SKT1_name", null));
            assertEquals(skin.getPath(), PrefConfig.skinId);

            // back: from the detail to the store, from the store to the skin list
            a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            assertEquals(a.getString(R.string.skin_store), text(root, R.id.theme_title));
            a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            assertEquals(View.VISIBLE, root.findViewById(R.id.theme_cate).getVisibility());
            assertEquals(2, findGrid(root).getAdapter().getCount());
        } finally {
            AppStrings.serverBase = setting;
            AppStrings.load(RuntimeEnvironment.getApplication(), true);
            server.stop(0);
        }
    }

    /** Taps the custom picture entry (the second cell of the first column) and opens the crop page. */
    static ImeCropImageActivity openCrop(ImeThemeActivity a) throws Exception {
        View gallery = findType(a.getWindow().getDecorView(), ThemeGallery.class);
        Rect content = ReflectionHelpers.getField(gallery, "contentRect");
        int w = ReflectionHelpers.getField(gallery, "cellWidth");
        int h = ReflectionHelpers.getField(gallery, "cellHeight");
        tap(gallery, content.left + w / 2, content.top + h + h / 2);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) findType(menu.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImeCropImageActivity.class, crop).setup().get();
    }

    @Test
    public void aPictureIsCroppedIntoACustomSkinAndApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeThemeActivity a = open(2);
        View gallery = findType(a.getWindow().getDecorView(), ThemeGallery.class);
        // the crop page asks the system for a picture
        ImeCropImageActivity c = openCrop(a);
        Intent crop = c.getIntent();
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the system's file writer, which on this host needs java.io opened to Robolectric
        final File saved = new File(AppState.sysFilePath + AppStrings.atf[29]);
        shadowOf(c.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(saved), () -> {
            try {
                return new FileOutputStream(saved);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        c.findViewById(R.id.save).performClick();
        until(() -> c.isFinishing());
        assertTrue(saved.length() > 0);

        // back on the theme page the picture skin is applied
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        until(() -> settled() && BackgroundTask.isIdle());
        assertEquals(saved.getPath(), AppState.getPrefs(a).getString("selectSavePath", null));
        assertEquals(1, AppState.prefs.getData(33));
        assertEquals(1, ((ThemeGallery) gallery).getSelection());
    }

    @Test
    public void aFileThatIsNoPictureIsToldAndTheNoticeThreadEnds() throws Exception {
        ImeCropImageActivity c = openCrop(open(2));
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        // the host decodes as a device does: a text is no picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        java.nio.file.Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertTrue(c.isFinishing());
        // the notice is shown and the thread that showed it ends
        until(() -> settled() && ShadowToast.shownToastCount() > 0 && Thread.getAllStackTraces().values().stream()
                .noneMatch(trace -> Arrays.toString(trace).contains("NotifyThread")));
        assertEquals(ImeThemeActivity.themeParseData[24], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressDeletesAThemeAndKeepsTheAppliedOne() throws Exception {
        File dir = new File(AppStrings.atf[8] + AppStrings.atf[31]);
        dir.mkdirs();
        for (String name : new String[] { "one", "two" }) {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + AppStrings.ati[11])));
            zip.putNextEntry(new ZipEntry(AppStrings.fileNames[34]));
            zip.write(name.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry(AppStrings.fileNames[45]));
            zip.write(("Name=" + name + "\n").getBytes("UTF-8"));
            zip.close();
        }
        ImeThemeActivity a = open(2);
        ThemeGallery gallery = (ThemeGallery) findType(a.getWindow().getDecorView(), ThemeGallery.class);
        assertEquals(4, ThemeManager.getItemCount());
        // a tap applies the theme in the fourth cell
        String kept = ThemeManager.getItem(3).extractDir;
        tap(gallery, cellX(gallery, 3), cellY(gallery, 3));
        until(() -> settled() && BackgroundTask.isIdle());
        assertEquals(kept, AppState.getPrefs(a).getString("selectSavePath", null));

        // holding the third cell asks to delete that theme; lifting the finger applies nothing
        long t = SystemClock.uptimeMillis();
        int x = cellX(gallery, 2), y = cellY(gallery, 2);
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> settled() && BackgroundTask.isIdle());
        assertEquals(3, ThemeManager.getItemCount());
        assertEquals(kept, AppState.getPrefs(a).getString("selectSavePath", null));
        assertEquals(kept, ThemeManager.getItem(gallery.getSelection()).extractDir);
    }

    /** The middle of the gallery's cell for item i: items run down each column, then across. */
    static int cellX(View gallery, int i) {
        Rect content = ReflectionHelpers.getField(gallery, "contentRect");
        int w = ReflectionHelpers.getField(gallery, "cellWidth");
        int rows = ReflectionHelpers.getField(gallery, "columns");
        return content.left + (i / rows) * w + w / 2 - gallery.getScrollX();
    }

    static int cellY(View gallery, int i) {
        Rect content = ReflectionHelpers.getField(gallery, "contentRect");
        int h = ReflectionHelpers.getField(gallery, "cellHeight");
        int rows = ReflectionHelpers.getField(gallery, "columns");
        return content.top + (i % rows) * h + h / 2;
    }

    /** Points the app at base and opens the skin store from the theme page's first tab. */
    static ImeThemeActivity openSkinStore(String base) throws Exception {
        AppStrings.serverBase = base;
        AppState.setAutoUp(true);
        AppState.timestamps[0] = 0;
        ImeThemeActivity a = open(0);
        findText(a.getWindow().getDecorView(), a.getString(R.string.skin_go_store)).performClick();
        until(() -> settled());
        return a;
    }

    @Test
    public void aSkinWhosePreviewCannotBeHadStillOpensItsDetail() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> {
            byte[] body = ("{\"themeparse29\":{\"themeparse15\":\"" + base + "\",\"themeparse16\":\"pre/\","
                    + "\"themeparse30\":[{\"themeparse22\":\"0.5K\",\"themeparse23\":\"green\","
                    + "\"themeparse18\":\"Green\",\"themeparse19\":\"green.png\","
                    + "\"themeparse34\":[{\"themeparse35\":\"f1.png\"}]}]},\"themeparse11\":{\"themeparse14\":1}}").getBytes("UTF-8");
            // the list is served, the preview picture is not
            boolean list = ex.getRequestURI().getPath().equals("/urls/18");
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(list ? 200 : 404, list ? body.length : -1);
            if (list) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String setting = AppStrings.serverBase;
        try {
            ImeThemeActivity a = openSkinStore(base);
            findGrid(a.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.store_Linear).performClick();
            until(() -> settled());
            View root = a.getWindow().getDecorView();
            assertEquals("Green", ((TextView) root.findViewById(R.id.store_skin_name)).getText().toString());
            assertEquals(1, ((GalleryView) root.findViewById(R.id.store_gallery)).getAdapter().getCount());
        } finally {
            AppStrings.serverBase = setting;
            AppStrings.load(RuntimeEnvironment.getApplication(), true);
            server.stop(0);
        }
    }

    /** A store icon the server refuses ends its spinner, and is asked again when the list shows again. */
    @Test
    public void aStoreIconThatCannotBeHadEndsItsSpinnerAndIsAskedAgain() throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String shop = "\"themeparse15\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/\",\"themeparse16\":\"pre/\"";
        final String item = "[{\"themeparse22\":\"0.5K\",\"themeparse23\":\"green\",\"themeparse18\":\"Green\",\"themeparse19\":\"green.png\"}]";
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            // the skin store's list and the theme store's list are served, the icons are not
            String list = path.equals("/urls/18") ? "{\"themeparse29\":{" + shop + ",\"themeparse30\":" + item + "}}"
                    : path.equals("/urls/20") ? "{\"themeparse12\":{" + shop + ",\"themeparse17\":" + item
                            + "},\"themeparse11\":{\"themeparse13\":1,\"themeparse14\":1}}" : null;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(list != null ? 200 : 404, list != null ? list.length() : -1);
            if (list != null) ex.getResponseBody().write(list.getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        String setting = AppStrings.serverBase;
        try {
            ImeThemeActivity a = openSkinStore("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            View root = a.getWindow().getDecorView();
            View cell = findGrid(root).getChildAt(0);
            until(() -> spinnerEnded(cell));
            int asks = java.util.Collections.frequency(asked, "/pre/green.png");
            // back from the skin's detail the store shows its list again, and asks for the icon again
            cell.findViewById(R.id.store_Linear).performClick();
            until(() -> settled());
            a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            until(() -> settled() && java.util.Collections.frequency(asked, "/pre/green.png") > asks);

            // the theme store (from the theme list) ends its spinner the same way
            a = open(2);
            root = a.getWindow().getDecorView();
            findText(root, a.getString(R.string.theme_go_store)).performClick();
            until(() -> settled());
            View row = ((ListView) findType(root, ListView.class)).getChildAt(0);
            assertEquals("Green", text(row, R.id.store_name));
            until(() -> spinnerEnded(row));
        } finally {
            AppStrings.serverBase = setting;
            AppStrings.load(RuntimeEnvironment.getApplication(), true);
            server.stop(0);
        }
    }

    /** Lets the store's polls run a while; true once the cell's spinner is gone. */
    static boolean spinnerEnded(View cell) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return cell.findViewById(R.id.store_progress).getVisibility() != View.VISIBLE;
    }

    @Test
    public void aStoreSearchAsksItsOwnStore() throws Exception {
        searchBothStores("blue", "blue");
    }

    @Test
    public void aStoreSearchOfTwoWordsSendsThemEncoded() throws Exception {
        searchBothStores("blue sky", "blue%20sky");
    }

    /** Searches the skin store and the theme store for typed; each asks its list with sent. */
    static void searchBothStores(String typed, String sent) throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        String setting = AppStrings.serverBase;
        try {
            AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            AppStrings.load(RuntimeEnvironment.getApplication(), true);
            AppState.setAutoUp(true);
            // the skin store (from the skin list) and the theme store (from the theme list)
            for (int list = 1; list <= 2; list++) {
                ImeThemeActivity a = open(list);
                View root = a.getWindow().getDecorView();
                findText(root, a.getString(list == 1 ? R.string.skin_go_store : R.string.theme_go_store)).performClick();
                until(() -> settled());
                root.findViewById(R.id.search_button).performClick();
                ((EditText) root.findViewById(R.id.search_input)).setText(typed);
                asked.clear();
                root.findViewById(R.id.search_button).performClick();
                // the skin store's search asks the skin list, the theme store's the theme list
                String path = list == 1 ? "/urls/18?" : "/urls/60?";
                until(() -> settled() && asked.stream().anyMatch(u -> u.contains("&keywords=" + sent + "&")));
                assertTrue(asked.toString(), asked.stream().anyMatch(u -> u.startsWith(path) && u.contains("&keywords=" + sent + "&")));
                a.finish();
            }
        } finally {
            AppStrings.serverBase = setting;
            AppStrings.load(RuntimeEnvironment.getApplication(), true);
            server.stop(0);
        }
    }

    static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button button(int which) {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
    }

    /** Presses a button of the dialog on top; its listener runs on the main thread. */
    static void press(int which) {
        button(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View findType(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View g = findType(((ViewGroup) v).getChildAt(i), type);
                if (g != null) return g;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View g = findText(((ViewGroup) v).getChildAt(i), text);
                if (g != null) return g;
            }
        }
        return null;
    }

    static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
