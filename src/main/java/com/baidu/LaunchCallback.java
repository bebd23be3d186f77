package com.baidu;

/**
 * Records which entry point started the app; each constant's comment names its source.
 */
public enum LaunchCallback {
    START_FROM_DEFAULT,     //默认
    START_FROM_LOGO,        //开机动画启动
    START_FROM_SOFTVIEW,    //软件导航跳转
    START_FROM_STORE,       //商店跳转
    START_FROM_FLOATDESK;   //悬浮云跳转
}
