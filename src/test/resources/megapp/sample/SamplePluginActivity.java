package com.baidu.megapp;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.megapp.ma.MAActivity;

/**
 * The activity of the sample plugin: test data, kept off the test class path, so that the host
 * finds it only in ../sample-plugin.apk. It shows the plugin's own string "sample_text". The apk
 * is built here with ($ANDROID_ALL_JAR the android-all jar that pom.xml names):
 *   aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F ../sample-plugin.apk
 *   javac --release 17 -cp $ANDROID_ALL_JAR:../../../../../target/classes -d /tmp/sample SamplePluginActivity.java
 *   (cd /tmp/sample && zip -X -r "$OLDPWD/../sample-plugin.apk" com)
 */
public class SamplePluginActivity extends MAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(1);
        // getIdentifier gives 0 for a name it doesn't find, and setText(0) then throws
        // Resources.NotFoundException.
        text.setText(getResources().getIdentifier("sample_text", "string", getTargetPackageName()));
        setContentView(text);
    }
}
