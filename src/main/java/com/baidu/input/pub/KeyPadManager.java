package com.baidu.input.pub;

/**
 * The key pad manager that AppState.keyPadMgr holds; the code calls none of its members.
 */
public final class KeyPadManager {
}
