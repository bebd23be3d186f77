package com.baidu.megapp.ma;

/**
 * The base of a plugin's preference screen activity. MegaActivityMapper picks the proxy by this
 * base type.
 */
public class MAPreferenceActivity extends MAActivity {
}
