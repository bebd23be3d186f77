package com.baidu.browser.explorer.net;

/**
 * The runner sends POST for METHOD_POST and otherwise keeps the connection's default method.
 */
public enum HttpMethod {
    METHOD_GET,
    METHOD_POST
}
