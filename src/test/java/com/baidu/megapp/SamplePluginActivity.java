package com.baidu.megapp;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.megapp.ma.MAActivity;

/**
 * The activity of the sample plugin; it shows the plugin's own string resource "sample_text".
 * src/test/resources/megapp/sample-plugin.apk is aapt's package of a manifest for package
 * com.baidu.megapp.sample that declares this activity, and of that one string.
 */
public class SamplePluginActivity extends MAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(1);
        text.setText(getResources().getIdentifier("sample_text", "string", getTargetPackageName()));
        setContentView(text);
    }
}
