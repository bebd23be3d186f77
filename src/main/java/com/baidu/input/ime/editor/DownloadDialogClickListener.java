/*
 * Handles the positive button of the handwriting download dialog that EditorPopup builds, and
 * picks its action from the global network status AppState.netStat.
 */
package com.baidu.input.ime.editor;

import android.content.DialogInterface;

import com.baidu.LinkHandlerStarterDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;

/**
 * 手写数据下载对话框确定按钮的监听器
 */
class DownloadDialogClickListener implements
        DialogInterface.OnClickListener {

    final EditorPopup popupEditor;

    /**
     * @param editor 弹出面板管理容器
     */
    DownloadDialogClickListener(EditorPopup editor) {
        popupEditor = editor;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (AppState.netStat) {
            case 0:
                // Only status 0 shows the check box; if it is visible and ticked, a
                // LinkHandlerStarterDialog is created before the launch action runs.
                if ((popupEditor.checkBox != null)
                        && popupEditor.checkBox.isShown()) {
                    if (popupEditor.checkBox.isChecked()) {
                        new LinkHandlerStarterDialog(popupEditor.getContext());
                    }
                }
                try {
                    // Exceptions from the launch are caught, so they do not leave the click
                    // handler.
                    ImeIntentFactory.launchAction(popupEditor.getContext(), (byte) 27, null);
                } catch (Exception e) {
                }
                break;
            default:
                // Every other status only creates the LinkHandlerStarterDialog.
                new LinkHandlerStarterDialog(popupEditor.getContext());
                break;
        }
    }
}
