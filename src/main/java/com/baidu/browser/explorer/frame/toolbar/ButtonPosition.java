/*
 * Four toolbar slots from left to right; each ordinal is its slot index.
 */
package com.baidu.browser.explorer.frame.toolbar;

public enum ButtonPosition {
    First, Second, Third, Last
}
