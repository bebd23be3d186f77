package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.LocalServer;
import com.baidu.input.switchguide.GuideUtils;
import com.baidu.input_epd.R;
import com.baidu.plugin.PluginInterfaceService;
import com.baidu.plugin.PluginInterfaceServiceStub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A request made offline waits in the task queue; the connectivity receiver that the queue
 * registers sends it once a fast enough network is up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private StandInServer server;
    private Application context;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        UrlRequestStarterTest.emptyTaskQueue();
        server = new StandInServer();
        GuideUtils.init(context);
    }

    @After
    public void tearDown() {
        TaskManager.clearAll();
        server.stop();
    }

    private void network(int type, int subType, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, state);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean receiverRegistered() {
        return shadowOf(context).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ConnectivityReceiver);
    }

    @Test
    public void theHandwritingCheckWaitsForWifiAndIsSentWhenItComes() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        server.answer("text/plain", "{\"version\":\"0\"}");
        new LinkHandlerStarterDialog(context);
        assertTrue(receiverRegistered());

        // mobile data is not enough for this task
        network(ConnectivityManager.TYPE_MOBILE, 13, true);
        Thread.sleep(1500);
        assertNull(server.poll("/urls/49?"));

        network(ConnectivityManager.TYPE_WIFI, 0, true);
        StandInServer.Request request = server.take("/urls/49?");
        assertTrue(request.uri, request.uri.startsWith("/urls/49?&hdwver=")
                && request.uri.endsWith("&" + AppState.deviceInfo));
        assertFalse("nothing left waiting", receiverRegistered());

        // no newer version: the notification says so
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // (the progress shown while it runs has no text)
        CharSequence text = null;
        for (int i = 0; i < 100 && text == null; i++) {
            Thread.sleep(50);
            Notification shown = shadowOf(nm).getNotification(TaskManager.TYPE_ID);
            text = shown == null ? null : shadowOf(shown).getContentText();
        }
        assertEquals(context.getString(R.string.ciku_biword_noupdate), text);
    }

    @Test
    public void aPluginsDownloadRefusedInAFreshProcessIsSentAgainWhenWifiReturns() throws Exception {
        // A fresh process: the keyboard has not run, so nothing has handed the network a context.
        ReflectionHelpers.setStaticField(AbsLinkHandler.class, "sContext", null);
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // A plugin binds the input method's service and asks it for an apk; the port refuses.
        Intent bind = new Intent(context, PluginInterfaceService.class);
        IBinder binder = Robolectric.buildService(PluginInterfaceService.class, bind).create().get()
                .onBind(bind);
        PluginInterfaceServiceStub.asInterface(binder).installPlugin(
                "http://127.0.0.1:" + port + "/p.apk", "p.apk", null, 0, "p", (byte) 0);
        LocalServer.await(this::receiverRegistered);
        assertTrue(receiverRegistered());

        try (ServerSocket up = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            up.setSoTimeout(10000);
            network(ConnectivityManager.TYPE_WIFI, 0, true);
            try (Socket retry = up.accept()) {
                String request = new BufferedReader(new InputStreamReader(retry.getInputStream()))
                        .readLine();
                assertTrue(request, request.startsWith("GET /p.apk"));
                assertFalse(receiverRegistered());
            }
        }
        // The unanswered retry fails and waits for the network again; its thread is done with the app.
        LocalServer.await(this::receiverRegistered);
        assertTrue(receiverRegistered());
    }
}
