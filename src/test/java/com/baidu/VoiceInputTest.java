package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.LocalServer;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.StartAppTest;
import com.baidu.voicerecognition.android.ShadowJNI;
import com.baidu.voicerecognition.android.SpeechServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Voice input as the keyboard's voice tool opens it, with the speech server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.voicerecognition.android", shadows = {ShadowJNI.class, ShadowNinePatchDecoding.class})
public class VoiceInputTest {
    private SpeechServer server;
    private final String base = AppStrings.serverBase;

    @After
    public void tearDown() {
        VoiceRecognizer.releaseInstance();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        ShadowAudioRecord.clearSource();
        AppStrings.serverBase = base;
        AppStrings.load(null, false);
    }

    /** The server's answer: a bare result for each packet, the sentence for the last one. */
    private static SpeechServer.Reply recognise(JSONObject p) {
        try {
            int idx = Integer.parseInt(p.getString("idx"));
            String sn = p.getString("glb");
            return new SpeechServer.Reply(200, "text/json", idx > 0
                    ? "{\"result\":{\"corpus_no\":7,\"err_no\":0,\"idx\":" + idx + ",\"res_type\":1,\"sn\":\"" + sn + "\"}}"
                    : "{\"sn\":\"" + sn + "\",\"idxs\":[{\"result\":{\"corpus_no\":7,\"err_no\":0,\"idx\":-1,"
                            + "\"res_type\":3},\"content\":[[{\"alpha\":\"0.9\"},{\"alfa\":\"0.4\"}]]}]}");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theVoiceToolOpensThePanelAndTheRecognisedWordsReachTheField() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        StandInServer.onWifi(host.get());
        server = new SpeechServer(VoiceInputTest::recognise);
        AppStrings.serverBase = server.url();
        AppStrings.load(null, false);
        // the microphone hears a steady voice
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 3000);
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
        EditText field = new EditText(host.get());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        host.get().setContentView(field);
        field.requestFocus();
        host.windowFocusChanged(true);
        ImeService_EPD ime = StartAppTest.startKeyboard(field);
        // network use was allowed in the consent dialog
        AppState.prefs.setData(1802, 1);

        // the voice tool of the candidate bar
        KeyboardViewsTest.tapTool(ime, 3843);
        VoicePanel panel = (VoicePanel) AppState.editor.popupHandler;
        PopupWindow window = shadowOf(host.get().getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertSame(AppState.editor, window.getContentView());
        LocalServer.await(() -> server.params.size() >= 2);
        assertTrue(server.params.get(0).toString(), ime.inputController.candController.recognizing);

        // the user says they are done
        panel.voiceController.stopSpeaking();
        LocalServer.await(() -> "alpha".equals(field.getText().toString()));
        assertEquals("alpha", field.getText().toString());
    }

    @Test
    public void withoutANetworkOrTheOfflineEngineThePanelOffersThePluginStoreAndNothingIsSent() throws Exception {
        server = new SpeechServer(VoiceInputTest::recognise);
        AppStrings.serverBase = server.url();
        AppStrings.load(null, false);
        EditText field = new EditText(org.robolectric.RuntimeEnvironment.getApplication());
        ImeService_EPD ime = StartAppTest.startKeyboard(field);
        AppState.prefs.setData(1802, 1);
        shadowOf((android.net.ConnectivityManager) ime.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        KeyboardViewsTest.tapTool(ime, 3843);
        VoicePanel panel = (VoicePanel) AppState.editor.popupHandler;
        // the offline prompt (state 6), for a missing plugin (0)
        assertEquals(6, panel.getVoiceState());
        assertEquals(0, (int) org.robolectric.util.ReflectionHelpers.getField(panel, "offlineMode"));
        assertTrue(server.params.isEmpty());
        assertEquals("", field.getText().toString());
    }
}
