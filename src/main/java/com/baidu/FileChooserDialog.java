/*
 * Lets the user browse external storage and pick a file, then hands the chosen path to an import
 * or install step chosen by the dialog type. The constructor maps the type to a file filter and
 * lists the storage root. Each click either lists another directory through showFileList or
 * records selectedPath, sets state and posts this to the handler. run then acts on state: for a
 * picked file it starts WordImportTask, a PlPhraseImport call or DataInstallTask, and when a task
 * reports back through onStatus it shows a result alert. currentDir, fileNames and selectedPath
 * are shared by the listing, the click handler and run.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pref.SettingsBackupManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择要导入,备份的文件的对话框. 
 */
public class FileChooserDialog extends UpdateDialogBase implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener{
    
    /**
     * Path of external storage when the dialog was built. A directory whose path equals it is
     * treated as the top and gets no ".." entry.
     */
    private String rootPath; 
    private File currentDir;
    /**
     * Type code compared with AppStrings.getFileType for each file. 0 turns type filtering off
     * (see filterByType).
     */
    private byte fileFilter;
    /**
     * Names shown in the list, in display order, so a clicked position indexes straight into it.
     * Each showFileList call rebuilds it, and it holds ".." first whenever the listed directory is
     * below the root.
     */
    private List fileNames;
    private String selectedPath;//选择文件名,包括路径
    /**
     * Dialog type from the constructor. run uses it to choose which import or install to start.
     */
    private byte mode;
    /**
     * Set by onStatus and read by run in state 22 to choose and word the result alert.
     */
    private int resultType;
    private int resultValue;
    private boolean filterByType; 
    
    /**
     * @param context context
     * @param dialogType dialog类型和数据源
     * @param title 对话框标题
     */
    public FileChooserDialog(final Context context, byte dialogType, String title) {
        super(context);
        mode = dialogType;
        this.title = title;

        // Map the dialog type to a filter code: type 1 gives 6, type 4 gives 0 (no filtering),
        // type 7 gives 7, and any other type gives 3. For example, type 5 falls to the default and
        // lists only directories and files of type 3.
        switch (mode) {
            case 1:
                fileFilter = 6;
                break;
            case 4:
                fileFilter = 0;
                break;
            case 7:
                fileFilter = 7;
                break;
            default:
                fileFilter = 3;
        }

        filterByType = fileFilter > 0;
        currentDir = Environment.getExternalStorageDirectory();
        // If currentDir is null, rootPath stays null and showFileList, finding nothing to list,
        // shows the no-file message instead.
        if (currentDir != null) {
            rootPath = currentDir.getPath();
        }
        showFileList(currentDir);
    }

    /**
     * Replaces any open alert or progress with a new dialog for parent. It is a list of parent's
     * visible entries, or a single-button message when parent is null or cannot be listed. It does
     * not change currentDir; the caller updates that.
     */
    private final void showFileList(File parent) {        
        File[] fileList = null;
        
        dismissAlert();
        dismissProgress(false);

        if (parent != null) {
            boolean isRoot = parent.getPath().equals(rootPath);
            fileNames = new ArrayList();
            if (!isRoot) {
                // The ".." entry sits at index 0, which onItemClick resolves to the parent of
                // currentDir.
                fileNames.add("..");
            }
            // listFiles returns null when parent is not a directory or cannot be read, and that
            // selects the message branch below.
            fileList = parent.listFiles();
        }
        
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        if (fileList == null) { // no file present
            ab.setTitle(title);
            ab.setMessage(texts[45]);
            ab.setNeutralButton(R.string.bt_confirm, this);
            alertDialog = ab.create();
            alertDialog.setCancelable(false);
        } else { // fille present
            for (int i = 0, size = fileList.length; i < size; i++) {
                File file = fileList[i];
                String fileName = file.getName();
                /* 跳过隐藏文件 */
                if (fileName.startsWith(".")) {
                    continue;
                }
                
                // Directories always stay, so the user can keep navigating. Files stay only when
                // their type equals fileFilter.
                if (filterByType) {
                    if (file.isDirectory()) {
                        fileNames.add(file.getName());
                    } else {
                        byte type = AppStrings.getFileType(file.getPath());
                        if (type == fileFilter) {
                            fileNames.add(file.getName());
                        }
                    }
                } else {
                    fileNames.add(file.getName());
                }
            }

             // select dialog item layout
            ArrayAdapter arrayAdapter = new ArrayAdapter(context,
                    android.R.layout.select_dialog_item, fileNames);
            ab.setTitle(texts[35]);
            alertDialog = ab.create();

            View view = LayoutInflater.from(context).inflate(R.layout.filelist, null);
            TextView curpathTV = (TextView) view.findViewById(R.id.currentpath);
            curpathTV.setText(parent.getAbsolutePath());
            ListView filelist = (ListView) view.findViewById(R.id.filllist);
            if (AppState.sdkVersion <= 10) {
                filelist.setBackgroundColor(Color.WHITE);
            }
            filelist.setAdapter(arrayAdapter);
            // Clicks come back to onItemClick with the list position, which matches the index in
            // fileNames.
            filelist.setOnItemClickListener(this);

            alertDialog.setView(view);
        }
        
        // Both branches share these settings. Dismissal is reported to this object as its
        // OnDismissListener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(this); 
        alertDialog.show();
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int selection, long arg3) {
        // Turns the clicked position into a File. Below the root, position 0 is ".." and goes to
        // currentDir's parent. Other positions name an entry of currentDir. At the root there is
        // no "..", so position 0 is a real entry.
        dismissAlert();
        dismissProgress(false);
        File file = null;
        
        if (selection == 0) {
            if (currentDir.getPath().equals(rootPath)) {
                if (selection < fileNames.size()) {
                    file = new File(currentDir, (String) fileNames.get(selection));
                } else {
                    file = currentDir.getParentFile();
                }
            } else {
                file = currentDir.getParentFile();
            }
        } else {
            if (selection < fileNames.size()) {
                file = new File(currentDir, (String) fileNames.get(selection));
            } else {
                file = currentDir.getParentFile();
            }
        }
        
        // currentDir changes only when the user enters a directory, so later clicks resolve names
        // against the directory now shown.
        if (file.isDirectory()) { //目录
            showFileList(file);
            currentDir = file;
        } else { //文件
            selectedPath = file.getPath();
            // An empty path sets state 1; otherwise state 23 makes run start the import. Posting
            // to the handler runs that step after this click returns. With no handler, nothing
            // further happens.
            if (selectedPath == null || selectedPath.equals("")) {
                state = 1;
            } else {
                state = 23;
            }
            if (handler != null) {
                handler.post(this);
            }
        }
    }
    
    @Override
    protected void onStatus(int type, int value) {
        // Records a finished task's report. State 22 makes the next run show it: type picks the
        // kind of message and value its detail.
        state = 22;
        resultType = type;
        resultValue = value;
    }

    /**
     * 根据当前状态在给定的界面上进行相应的操作.
     */      
    @Override
    public void run() {
        // Does nothing once the dialog is inactive. After the switch, super.run is always called
        // as well, so states not handled here reach the base class.
        if (active == true) {
            switch (state) {
                case 22:
                    // Type 0: a positive value is formatted into texts[42] (for example, 12 gives
                    // that text with 12). -2 picks texts[59], and anything else, including 0,
                    // picks texts[43].
                    if (0 == resultType) {
                        String message = null;
                        if (resultValue > 0) {
                            message = AppStrings.format(texts[42], resultValue);
                        } else if (resultValue == -2) {
                            message = texts[59];
                        } else {
                            message = texts[43];
                        }
                        showAlert(texts[23], message, null, 0, 0, R.string.bt_confirm);
                    } else if (1 == resultType) {
                        String resultMsg = selectedPath;
                        if (resultValue == 1) {
                            resultMsg += texts[44];
                        } else {
                            resultMsg += texts[37];
                        }
                        showAlert(title, resultMsg , null, 0, 0, R.string.bt_confirm);
                    } else {
                        state = 1;
                        if (handler != null) {
                            handler.post(this);
                        }
                    }
                    break;
                case 23:
                    // Mode 1 starts a WordImportTask under a progress dialog with no cancel
                    // button. Its report returns through onStatus.
                    if (1 == mode) {
                        showCancelButton = false;
                        buildProgress((byte) 23, texts[36]);
                        WordImportTask importTask = new WordImportTask(this,
                                (byte) 0, selectedPath, false);
                        importTask.start();
                    } else if (5 == mode) {
                        String message = null;
                        int count = 0;
                        synchronized (AppState.core) {
                            count = AppState.core.PlPhraseImport(selectedPath, true);
                        }
                        if (count > 0) {
                            message = AppStrings.format(texts[39], count);
                            SettingsBackupManager.getInstance().updatePhraseMd5();
                        } else {
                            message = selectedPath + texts[37];
                        }
                        showAlert(texts[38], message, null, 0, 0, R.string.bt_confirm);
                    } else if (BackgroundTask.isIdle()) {
                        showCancelButton = false;
                        buildProgress((byte) 40, texts[41]);
                        DataInstallTask task = new DataInstallTask(this, 1, mode, selectedPath, context);
                        task.start();
                    } else {
                        state = 1;
                        if (handler != null) {
                            handler.post(this);
                        }
                    }
                    break;
            }
            super.run();
        }
    }
}
