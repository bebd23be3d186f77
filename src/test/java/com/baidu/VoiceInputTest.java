package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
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

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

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

    private EditText field;
    private ImeService_EPD ime;
    /** Samples the microphone gave. */
    private final java.util.concurrent.atomic.AtomicInteger heard = new java.util.concurrent.atomic.AtomicInteger();

    /** The keyboard on a text field, the voice tool tapped while the user speaks; the panel. */
    private VoicePanel speak() throws Exception {
        VoicePanel panel = speak(VoiceInputTest::recognise);
        LocalServer.await(() -> server.params.size() >= 2);
        assertTrue(server.params.get(0).toString(), ime.inputController.candController.recognizing);
        return panel;
    }

    private VoicePanel speak(java.util.function.Function<JSONObject, SpeechServer.Reply> responder) throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        StandInServer.onWifi(host.get());
        server = new SpeechServer(responder);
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
                heard.addAndGet(size);
                return size;
            }
        });
        field = new EditText(host.get());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        host.get().setContentView(field);
        field.requestFocus();
        host.windowFocusChanged(true);
        ime = StartAppTest.startKeyboard(field);
        // network use was allowed in the consent dialog
        AppState.prefs.setData(1802, 1);

        // the voice tool of the candidate bar
        KeyboardViewsTest.tapTool(ime, 3843);
        VoicePanel panel = (VoicePanel) AppState.editor.popupHandler;
        PopupWindow window = shadowOf(host.get().getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertSame(AppState.editor, window.getContentView());
        return panel;
    }

    @Test
    public void theVoiceToolOpensThePanelAndTheRecognisedWordsReachTheField() throws Exception {
        VoicePanel panel = speak();
        // the user says they are done
        panel.voiceController.stopSpeaking();
        LocalServer.await(() -> "alpha".equals(field.getText().toString()));
        assertEquals("alpha", field.getText().toString());
    }

    @Test
    public void afterTheUserStopsTheServerGetsAllTheRecordedSpeechFromAMicrophoneThatStartedLate() throws Exception {
        VoicePanel panel = speak();
        // by the app's clock, the user spoke for what the microphone gave (8 kHz) and the half
        // second it took to give its first sound
        ShadowSystemClock.advanceBy(Duration.ofMillis(heard.get() / 8 + 500));
        panel.voiceController.stopSpeaking();
        LocalServer.await(() -> "alpha".equals(field.getText().toString()));
        int sent = 0;
        for (int length : server.audioLengths) {
            sent += length;
        }
        // all it heard but the last 128 ms, which may come after the end of the recording
        assertTrue(sent + " of " + heard.get() * 2 + " bytes", sent >= (heard.get() - 1024) * 2);
    }

    @Test
    public void aServerErrorStaysOnThePanelWhileTheStoppedLevelPollsUpdatesRun() throws Exception {
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        VoicePanel panel = speak(p -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
            }
            return new SpeechServer.Reply(500, "text/plain", "");
        });
        LocalServer.await(() -> !server.params.isEmpty());
        assertEquals(3, panel.getVoiceState());
        // the server fails; until the main thread runs the queued error, the level poll goes on
        // posting updates behind it
        answer.countDown();
        Thread.sleep(1000);
        LocalServer.await(() -> panel.getVoiceState() == 6);
        assertEquals(6, panel.getVoiceState());
    }

    /** A tap above the panel, then the time a hidden session would need to send and answer. */
    private void tapOutside() throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        AppState.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppState.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.editor.isShowing());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ime.inputController.candController.recognizing);
    }

    private java.util.Set<String> sessions() throws Exception {
        java.util.Set<String> sessions = new java.util.HashSet<>();
        for (JSONObject sent : server.params) {
            sessions.add(sent.getString("glb"));
        }
        return sessions;
    }

    @Test
    public void closingThePanelWhileSpeakingOrAfterASessionTypesNothingAndStartsNoSession() throws Exception {
        speak();
        tapOutside();
        assertEquals(1, sessions().size());
        assertEquals("", field.getText().toString());
        // opened again, it listens anew; closed after its words are typed, it stays quiet
        KeyboardViewsTest.tapTool(ime, 3843);
        VoicePanel again = (VoicePanel) AppState.editor.popupHandler;
        LocalServer.await(() -> again.getVoiceState() == 2);
        again.voiceController.stopSpeaking();
        LocalServer.await(() -> "alpha".equals(field.getText().toString()));
        tapOutside();
        assertEquals(2, sessions().size());
        assertEquals("alpha", field.getText().toString());
    }

    @Test
    public void onMobileDataTheVoiceToolRecognisesOnline() throws Exception {
        server = new SpeechServer(VoiceInputTest::recognise);
        AppStrings.serverBase = server.url();
        AppStrings.load(null, false);
        ImeService_EPD ime = StartAppTest.startKeyboard(new EditText(org.robolectric.RuntimeEnvironment.getApplication()));
        AppState.prefs.setData(1802, 1);
        // a 3G (UMTS) connection
        shadowOf((android.net.ConnectivityManager) ime.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true,
                        NetworkInfo.State.CONNECTED));

        KeyboardViewsTest.tapTool(ime, 3843);
        LocalServer.await(() -> !server.params.isEmpty());
        assertTrue(ime.inputController.candController.recognizing);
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
