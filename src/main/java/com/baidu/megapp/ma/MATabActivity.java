package com.baidu.megapp.ma;

/**
 * The base of a plugin's tab activity; TabActivityProxy hosts it. MegaActivityMapper picks the
 * proxy by this base type.
 */
public class MATabActivity extends MAActivity {
}
