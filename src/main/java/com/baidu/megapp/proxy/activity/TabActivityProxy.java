package com.baidu.megapp.proxy.activity;

/**
 * The proxy for a plugin's MATabActivity.
 */
public class TabActivityProxy extends ActivityProxy {
}
