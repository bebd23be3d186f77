package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.layout.store.plugin.PluginDetailView;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.LocalServer;
import com.baidu.input_epd.ImeLayoutActivity;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;
import com.baidu.input_epd.StartAppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The emoji store as the keyboard's menu opens it: the server's list, a pack installed; and the DIY
 * group's offer of its plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiStoreTest {

    private static byte[] pack(String uid) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(AppStrings.paths[62]));
            zip.write(("{\"Uid\":\"" + uid + "\",\"Icon\":\"icon.png\",\"Flag\":1,\"Emoji\":[{\"Name\":\"e1\","
                    + "\"Cand\":\"e1.png\",\"Type\":1,\"Size\":\"1\",\"Submit\":[{\"App\":\"sms\",\"Value\":\"[e1]\"}]}]}").getBytes());
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theStoreListsTheServersPacksAndOneIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(app);
        AppState.emojiManager = null;
        LocalServer server = LocalServer.start();
        byte[] zip = pack("7");
        server.json("urls/34", "{\"emojiparse0\":{\"emojiparse2\":1,\"emojiparse1\":1},\"emojiparse4\":{"
                + "\"emojiparse5\":\"" + server.base + "\",\"emojiparse6\":\"emoji/\",\"emojiparse7\":[{"
                + "\"emojiparse8\":7,\"emojiparse9\":\"pack7\",\"emojiparse10\":\"packs/7.zip\","
                + "\"emojiparse11\":" + zip.length + ",\"emojiparse14\":5,\"emojiparse20\":\"7.png\"}]}}");
        server.reply("packs/7.zip", "application/zip", zip);

        // the keyboard's menu opens the store
        ImeIntentFactory.launchAction(StartAppTest.createKeyboard(), (byte) 42, null);
        Intent store = shadowOf(app).getNextStartedActivity();
        ImeLayoutActivity activity = Robolectric.buildActivity(ImeLayoutActivity.class, store).setup().get();
        EmojiStoreView list = find(activity.getWindow().getDecorView(), EmojiStoreView.class);
        LocalServer.await(() -> list.page == 1);
        assertEquals(1, list.adapter.getCount());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/urls/34?")));

        shadowOf(Looper.getMainLooper()).idle();
        DownloadButton download = find(list, DownloadButton.class);
        assertNotNull(download);
        download.performClick();
        EmojiPackage res = (EmojiPackage) download.getTag();
        LocalServer.await(() -> new File(res.extractDir, AppStrings.paths[62]).exists()
                && AppState.emojiManager != null);
        assertTrue(new File(res.extractDir, AppStrings.paths[62]).exists());
        // the pack is unpacked where the emoji panel reads it, and its button reads installed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(1, download.getState());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/packs/7.zip")));
    }

    /** A finger down and up at (x, y) on the keyboard, which then draws its next frame. */
    private static void tap(View board, int x, int y) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        board.draw(new Canvas(
                Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(shadows = ShadowNinePatchDecoding.class)
    public void theDiyPromptDownloadsThePluginFromTheLinkInItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer server = LocalServer.start();
        server.json("urls/51", "{\"detail\":{\"id\":\"com.baidu.input.plugin.kit.emojidiy\",\"name\":\"DIY\","
                + "\"desc\":\"Pictures of your own\",\"subclasses\":[{\"mdate\":\"1\",\"size\":\"2048\","
                + "\"download\":\"" + server.base + "dl/diy\"}]}}");
        ImeService_EPD ime = StartAppTest.startKeyboard(
                new EditText(Robolectric.buildActivity(Activity.class).setup().get()));

        // The keyboard asks once to go on the network; the user agrees.
        KeyboardViewsTest.tapTool(ime, 3846);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The emoji panel's first group holds the DIY pictures; its first cell offers the plugin.
        EmojiPanel panel = (EmojiPanel) ime.keyboardView.keyboard;
        Rect groups = ReflectionHelpers.getField(panel, "barRect");
        tap(ime.keyboardView, groups.left + groups.width() / 10, groups.centerY());
        Rect grid = ReflectionHelpers.getField(panel, "gridRect");
        tap(ime.keyboardView, grid.left + grid.width() / 8, grid.top + grid.height() / 4);
        PluginDetailView detail = find(AppState.editor, PluginDetailView.class);
        LocalServer.await(() -> "Pictures of your own".equals(
                ((TextView) detail.findViewById(R.id.description_textview)).getText().toString()));

        detail.findViewById(R.id.status_button).performClick();
        LocalServer.await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/dl/diy?")));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/dl/diy?")));
    }
}
