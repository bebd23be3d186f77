package com.baidu.input.ime.inputtype;

/**
 * 概述：回调接口
 */
public interface InformCallback {
    /**
     * 概述：通知回调
     * @param dataCode 控件编号
     */
    void inform(byte dataCode);
}
