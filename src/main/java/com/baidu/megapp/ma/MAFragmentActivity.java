package com.baidu.megapp.ma;

/**
 * The base of a plugin's activity that uses support-library fragments; FragmentActivityProxy hosts
 * it. MegaActivityMapper picks the proxy by this base type.
 */
public class MAFragmentActivity extends MAActivity {
}
