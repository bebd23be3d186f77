package com.baidu.input_epd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void open(Class<? extends Activity> c, Intent i) {
        try {
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            System.out.println("OPEN " + c.getSimpleName() + " finishing=" + a.isFinishing() + " view=" + a.getWindow().getDecorView());
        } catch (Throwable e) {
            System.out.println("OPEN " + c.getSimpleName() + " FAIL");
            e.printStackTrace(System.out);
        }
    }
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        open(ImeLayoutActivity.class, new Intent(app, ImeLayoutActivity.class).putExtra("key", 48424).putExtra("type", 4).putExtra("storage", true));
        open(ImeDataClearActivity.class, new Intent(app, ImeDataClearActivity.class));
        open(ImeConfigAboutActivity.class, new Intent(app, ImeConfigAboutActivity.class));
        for (byte k : new byte[]{1, 2, 10, 11}) open(ImeUserExperienceActivity.class, new Intent(app, ImeUserExperienceActivity.class).putExtra("key", k));
        open(ImeMyPhraseActivity.class, new Intent(app, ImeMyPhraseActivity.class).putExtra("key", 48424));
        open(ImeSpEditActivity.class, new Intent(app, ImeSpEditActivity.class).putExtra("key", (byte) 2));
        open(ImeAccountActivity.class, new Intent(app, ImeAccountActivity.class));
        open(ImeOffLineVoiceSettingActivity.class, new Intent(app, ImeOffLineVoiceSettingActivity.class));
        open(ImeInputChooserActivity.class, new Intent(app, ImeInputChooserActivity.class).putExtra("title", "t"));
        open(ImeFrontGeneralSettingActivity.class, new Intent(app, ImeFrontGeneralSettingActivity.class));
    }
}
