/*
 * Adds nothing to RootActivity; only its own class name differs.
 */
package com.baidu.megapp.proxy.activity.root;

import com.baidu.megapp.proxy.activity.RootActivity;

public class RootActivity4 extends RootActivity {}
