/*
 * Runnable that EditorPopup posts with a short delay; it calls resetButton on the current panel
 * only if a panel exists and the popup type is still 8.
 */
package com.baidu.input.ime.editor;

import com.baidu.HandwritingHintView;

/**
 * 延迟刷新手写辅助面板的任务类
 */
class DelayedRefreshTask implements Runnable {
    /** 弹出面板编辑器 */
    final EditorPopup popupEditor;

    /**
     * @param editor 弹出面板管理容器
     */
    DelayedRefreshTask(final EditorPopup editor) {
        popupEditor = editor;
    }

    public final void run() {
        if (popupEditor.popupHandler != null
                && popupEditor.popupType == 8) {
            ((HandwritingHintView) popupEditor.popupHandler)
                    .resetButton();
        }
    }
}
