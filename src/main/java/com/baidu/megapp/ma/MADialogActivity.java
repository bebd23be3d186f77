package com.baidu.megapp.ma;

/**
 * The base of a plugin's dialog-styled activity; DialogActivityProxy hosts it. MegaActivityMapper
 * picks the proxy by this base type.
 */
public class MADialogActivity extends MAActivity {
}
