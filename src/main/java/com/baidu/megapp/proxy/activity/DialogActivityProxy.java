package com.baidu.megapp.proxy.activity;

/**
 * The proxy for a plugin's MADialogActivity; registered with a dialog theme.
 */
public class DialogActivityProxy extends ActivityProxy {
}
