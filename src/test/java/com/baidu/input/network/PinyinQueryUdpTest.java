package com.baidu.input.network;

import static org.junit.Assert.assertEquals;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud pinyin query over UDP goes to the host of the setting that points at this machine. */
@RunWith(RobolectricTestRunner.class)
public class PinyinQueryUdpTest {

    @Test
    public void udpQueryReachesTheHostOfTheServerSetting() throws Exception {
        AbsLinkHandler.setContext(RuntimeEnvironment.getApplication());
        AppStrings.serverBase = "http://127.0.0.1:8080/";
        AppStrings.load(RuntimeEnvironment.getApplication(), false);
        AppState.netStat = 3;
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.1", 4040))) {
            server.setSoTimeout(5000);
            new PinyinQueryHandler(null).startQuery("ni");
            DatagramPacket query = new DatagramPacket(new byte[1024], 1024);
            server.receive(query);
            assertEquals(InetAddress.getByName("127.0.0.1"), query.getAddress());
            assertEquals(1, query.getData()[0]);
            assertEquals(1, query.getData()[1]);
        }
    }
}
