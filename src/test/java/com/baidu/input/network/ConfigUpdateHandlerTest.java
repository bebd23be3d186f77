package com.baidu.input.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.StartAppTest;
import com.baidu.sapi2.SapiAccountManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config update: a signed-in keyboard asks the server whether it keeps a settings backup. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateHandlerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(context);
        server = new StandInServer();
    }

    @After
    public void tearDown() {
        // Signing out here means the next test starts with no session; stopping the server frees
        // its port.
        SapiAccountManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void theKeyboardChecksForABackupOnceSignedIn() throws Exception {
        ImeService_EPD ime = StartAppTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        AppState.loadAccountInfo(ime);
        // The bduss given here is what the request must carry, encrypted, as ukey.
        SapiAccountManager.getInstance().signIn(Collections.singletonMap("bduss", "session1"));
        AppState.prefs.setData(2429, 4);
        // not asked yet
        AppState.prefs.setData(2506, 0);
        // the other timed checks ran a moment ago
        long now = System.currentTimeMillis();
        AppState.prefs.setShort(1892, 60);
        AppState.timestamps[1] = AppState.timestamps[2] = AppState.timestamps[8] = AppState.lastSyncTime = now;
        // Only this timestamp is left at 0, so its check is the one that is due.
        AppState.timestamps[3] = 0;
        // The answer is encrypted with the app's own cipher, as the app decrypts it.
        server.answer(200, "text/plain", AppState.chiperEncrypt.AESB64Encrypt(
                "{\"ctime\":1400000000,\"android\":{},\"pub\":{}}".getBytes("UTF-8")));

        // two fresh starts in a field without a selection: the first arms the check, the next runs it
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.initialSelStart = info.initialSelEnd = -1;
        info.packageName = "com.example.notes";
        ime.onStartInput(info, false);
        ime.onStartInput(info, false);

        // take() waits up to 10 s, because the request is sent from a background thread.
        StandInServer.Request request = server.take("/urls/61?");
        assertNotNull(request);
        // The message shows the method and URI that actually came, in case the check fails.
        assertTrue(request.method + request.uri, request.uri.startsWith("/urls/61?&") && request.method.equals("POST"));
        String body = request.text();
        String key = "form-data;name=\"ukey\";filename=\"ukey\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        // The ukey runs from the blank line after its part headers to the next boundary. The body
        // is read as ISO-8859-1, so string offsets equal byte offsets.
        String ukey = body.substring(body.indexOf(key) + key.length(), body.indexOf("\r\n--6261696475696D65--"));
        assertEquals("session1", AppState.chiperEncrypt.AESB64Decrypt(ukey, "UTF-8"));

        // a backup is there
        for (int i = 0; i < 100 && AppState.prefs.getData(2506) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, AppState.prefs.getData(2506));
    }
}
