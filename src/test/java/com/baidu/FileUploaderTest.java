package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.switchguide.GuideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data upload the user agrees to: every data file, in 64 KiB pieces, after a time stamp. */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    private StandInServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(context);
        UrlRequestStarterTest.emptyTaskQueue();
        server = new StandInServer();
        GuideUtils.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachFileGoesUpInPiecesNamedForTheJoin() throws Exception {
        byte[] big = new byte[64 * 1024 + 10];
        Arrays.fill(big, (byte) 'b');
        big[big.length - 1] = 'e';
        SysFileManager.save(new File(context.getFilesDir(), "big.dat").getPath(), big);
        server.answer("application/json", "{\"timestamp\":1234}");

        new FileUploader(context).start();
        assertEquals("GET", server.take("/urls/39?").method);

        Map<String, byte[]> pieces = new HashMap<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && TaskManager.hasTask(221); i++) {
            Thread.sleep(50);
        }
        for (StandInServer.Request r; (r = server.poll("/urls/10?")) != null;) {
            assertEquals("POST", r.method);
            String text = r.text();
            int at = text.indexOf("name=\"an12\";filename=\"") + 22;
            String name = text.substring(at, text.indexOf('"', at));
            names.add(name);
            pieces.put(name, Arrays.copyOfRange(r.body, text.indexOf("\r\n\r\n") + 4,
                    r.body.length - "\r\n--6261696475696D65--\r\n".length()));
        }
        String stem = "big.dat." + DeviceInfo.commonParams[1] + ".1234.";
        assertEquals(64 * 1024, pieces.get(stem + 0).length);
        assertArrayEquals(new byte[] {'b', 'b', 'b', 'b', 'b', 'b', 'b', 'b', 'b', 'e'}, pieces.get(stem + 1));
        // every other file of the app went too
        File[] all = context.getFilesDir().listFiles(File::isFile);
        for (File f : all) {
            assertTrue(f.getName() + " in " + names, pieces.containsKey(f.getName() + "." + DeviceInfo.commonParams[1] + ".1234.0")
                    || f.length() == 0);
        }
    }
}
