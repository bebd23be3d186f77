/*
 * Runs two checks in sequence, each as a WordImportTask, then shows one alert summarising both.
 * The constructor starts the first task (kind 1). Its report arrives in onStatus, and run, seeing
 * resultType 1, keeps the value and starts the second task (kind 2). When the second reports, run
 * builds the summary and closes the progress dialog.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

/**
 * 同步备份和还原前检查的对话框.
 */
public class SyncCheckDialog extends UpdateDialogBase {
    
    /**
     * Result of the first check, kept so it can be shown once the second one finishes.
     */
    private int firstResult = 0;
    private int resultType;
    private int resultValue;
    

    public SyncCheckDialog(Context context) {
        super(context);
        title = texts[23];
        buildProgress(title, texts[24] + texts[19]);
        WordImportTask netTask = new WordImportTask(this, 
                (byte) 1, 
                AppStrings.filePaths[8]
                        + AppStrings.filePaths[5], false);
        netTask.start();
    }

    @Override
    protected void onStatus(int type, int value) {
        // State 20 makes the next run handle the report. resultType tells which of the two checks
        // sent it.
        state = 20;
        resultType = type;
        resultValue = value;
    }
    
    @Override
    public final void run() {
        if (active) {
            if (state == 20) {
                if (resultType == 1) { 
                    firstResult = resultValue; // 保存第一步检查的结果
                    title = texts[23];
                    buildProgress(title, texts[24] + texts[20]);
                    WordImportTask netTask2 = new WordImportTask(this, 
                            (byte) 2, 
                            AppStrings.filePaths[8]
                                 + AppStrings.filePaths[6], false);
                    netTask2.start();
                } else if (resultType == 2) {
                    int secondResult = resultValue;
                    StringBuffer sb = new StringBuffer();
                    sb.append(texts[19]);
                    // A negative value is shown with texts[26], and zero or positive with
                    // texts[25]. For example, first 0 and second -1 give texts[19]+texts[25], a
                    // newline, then texts[20]+texts[26].
                    if (firstResult >= 0) {
                        sb.append(texts[25]);
                    } else {
                        sb.append(texts[26]);
                    }
                    sb.append('\n');
                    sb.append(texts[20]);
                    if (secondResult >= 0) {
                        sb.append(texts[25]);
                    } else {
                        sb.append(texts[26]);
                    }
                    showAlert(texts[23], sb.toString(), null, 0, 0, R.string.bt_confirm);
                    dismissProgress(false);
                }
            } else {
                // States other than 20 are left to the base class.
                super.run();
            }
        }
    }
    
}
