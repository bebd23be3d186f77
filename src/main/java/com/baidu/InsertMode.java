/*
 * Modes for a pending insert: drawn text, URL, picture path, or deleting a full-width space.
 */
package com.baidu;

public enum InsertMode {
    INSERT_PAINT_TEXT, INSERT_URL, DELETE_SPACE, INSERT_WECHAT_PIC_PATH;
}
