/*
 * Gets a theme file into the theme folder and applies it, then reports the outcome. An http or
 * https URL is downloaded with DownloadResReq, unless the target file already exists, in which
 * case the user is asked first. Any other URL is read as a local path and processed at once.
 * Progress runs through state: handleResult and onStatus set it, run dispatches on it to excute,
 * startApply or showResult, and shouldFinish turns a positive button press in the confirmation
 * alerts into the next step. path follows the file from its download or local location to its
 * final name.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.net.URI;

/**
 * 皮肤下载通知对话框. 
 */
public class ThemeDownloadDialog extends UpdateDialogBase {

    private String url;
    private String name;
    /**
     * When set, a successful apply also opens ImeThemeActivity.
     */
    private boolean openThemeActivity;
    /**
     * When set, the user must confirm before the theme is applied. Otherwise applying starts right
     * after processing.
     */
    private boolean confirmApply;

    /**
     * Current location of the theme file. excute may copy it to the final name and repoint this.
     */
    private String path;
    /**
     * Value reported by the apply task through onStatus. 1 means the theme was applied; anything
     * else leads to a failure alert.
     */
    private int resultCode;
    private ThemeApplyTask themeApplier;
    /**
     * True while a download is running, so a cancel deletes the partial file.
     */
    private boolean downloading;
    
    public ThemeDownloadDialog(Context context, String url,
            String name, boolean openThemeActivity, boolean confirmApply) {
        super(context);
        this.url = url;
        this.name = name;
        this.openThemeActivity = openThemeActivity;
        this.confirmApply = confirmApply;

        DeviceInfo.initStorageDirs(context);
        // Without external storage, the dialog shows a toast and finishes straight away.
        if (AppState.hasSDcard) {
            String protocol = null;
            // A malformed URL makes URI.create throw. protocol then stays null and the URL is
            // handled as a local path.
            try {
                protocol = URI.create(url).getScheme();
            } catch (Exception e) {
            }
            if (protocol != null && (protocol.equals("http") || protocol.equals("https"))) {
                // The target is the theme folder, plus the last segment of name, plus the theme
                // extension. For example, name "a/b" gives folder + "b" + extension.
                path = AppStrings.filePaths[8] + AppStrings.filePaths[25]
                         + lastSegment(name) + AppStrings.fileExtensions[1];
                if (new File(path).exists()) { //判断皮肤文件是否已经下载
                        state = 39;
                        buildAlert((byte) 40, context.getString(R.string.noti_already_downloaded),
                                R.string.bt_download, R.string.bt_cancel, 0);
                } else {
                    startDownload();
                }
            } else {
                path = decodeUrl(url.substring(url.indexOf('/')));
                state = 40;
                handler.post(this);
            }
        } else {
            Toast.makeText(context, R.string.sdcard_removed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    /**
     * 下载结束后的处理过程.
     */
    private void excute() {
        // Works out a short id for the theme. It is the last segment of the entry text read from
        // the file if there is one, or else the file name without its extension. For example,
        // "/x/blue.theme" gives "blue".
        String shortName = path.substring(path.lastIndexOf('/') + 1);
        String idName = ThemeFileUtil.readEntryText(path, null);
        if (idName != null) {
            shortName = lastSegment(idName);
        } else if (shortName.lastIndexOf('.') >= 0) {
            shortName = shortName.substring(0, shortName.lastIndexOf('.'));
        }
        String filePat = AppStrings.filePaths[8] + AppStrings.filePaths[25];
        String fileName = filePat + shortName + AppStrings.fileExtensions[1];
        String cacheName = filePat + shortName + AppStrings.fileExtensions[6];
       
        // The display name comes from readEntryName when that returns one. Otherwise a name passed
        // by the caller is kept, and only a missing one falls back to shortName.
        String resultName = ThemeFileUtil.readEntryName(path, cacheName);
        if (resultName != null) { //获取主题名
            name = resultName;
        } else if (name == null) {
            name = shortName;
        }

        // A file not already at the final name is copied there and path is switched to it. The
        // open call is told whether the source already lies inside the theme folder.
        if (!fileName.equals(path)) {
            byte[] data = SysFileManager.open(path, path.startsWith(filePat));
            SysFileManager.save(fileName, data);
            path = fileName;
        }
        dismissProgress(true);

        if (confirmApply) {
            message = texts[4] + "\n" + texts[49];
            state = 37; //安装皮肤
            buildAlert((byte) 51, message, R.string.bt_apply, R.string.bt_cancel, 0);
        } else {
            startApply(); //下载完成立即应用
        }
        // The shared notification queue is created and loaded from disk on first use. Entries
        // matching this theme's id are then removed.
        if (AppState.sharedQueue == null) {
            AppState.sharedQueue = new NotificationCenter(context.getApplicationContext());
            AppState.sharedQueue.loadFromDisk();
        }
        AppState.sharedQueue.removeMatching(18, 
                0, idName);
    }
    
    /**
     * Final path component, for example "themes/blue" gives "blue". null stays null.
     */
    private static String lastSegment(String value) {
        if (value == null) {
            return null;
        }
        return new File(value).getName();
    }

    /**
     * downloading is set before the request starts, so a cancel during the download removes the
     * partial file. The request reports through handleResult with key 10.
     */
    private void startDownload() {
        downloading = true;
        progressInit = true;
        buildProgress((byte) 51, AppStrings.getText((byte) 21));
        linkHandler = new DownloadResReq(this, (byte) 10,
                url, path, false, true);
        linkHandler.showDeterminate(true);
        linkHandler.connect();
    }
    
    /**
     * Hides the soft keyboard first when the input service is running. ThemeApplyTask reports back
     * through onStatus.
     */
    private void startApply() {
        if (AppState.imeService != null) {
            AppState.imeService.hideSoft(true);
        }
        buildProgress((byte) 51, AppStrings.getText((byte) 21));
        ThemeFileUtil thf = new ThemeFileUtil((byte) 4);
        thf.path = path;
        themeApplier = new ThemeApplyTask(this, thf, context);
        themeApplier.start();
    }
    
    private void showResult() {
        //安装退出后的提示
        if (resultCode != 1) {
            // The failure text follows the apply task's code. Bit 0x10 is checked first, then the
            // exact value 8, then bit 0x80, and anything else gets a general message. For example,
            // code 0x90 has bit 0x10 set and uses texts[46].
            int code = themeApplier.getResultCode();
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            if ((code & 0x10) != 0) {
                sb.append(texts[46]); 
            } else if (code == 8) {
                sb.append(AppStrings.messages[50]);
            } else if ((code & 0x80) != 0) {
                sb.append(AppStrings.messages[94]);
            } else {
                sb.append(texts[47]);
            }
            buildAlert((byte) 40, sb.toString(), 0, 0, R.string.bt_confirm);
        } else {
            // On success a toast is shown, the theme screen is opened if requested, and the dialog
            // finishes.
            String resultStr =  context.getString(R.string.skin_applied, name);
            Toast.makeText(context, resultStr, Toast.LENGTH_SHORT).show();
            if (openThemeActivity) {
                Intent intent = new Intent(context, ImeThemeActivity.class);
                intent.putExtra("key", 48424);
                intent.putExtra("index", 1);
                context.startActivity(intent);
            }
            finish();
        }
    }
    
    @Override
    protected void exitOnCancel() {
        // Only a file written by an unfinished download is removed. A file that already existed or
        // came from a local path is kept.
        File f = new File(path);
        if (downloading && f.exists()) {
            f.delete();
        }
        super.exitOnCancel();
    }
    
    @Override
    protected void handleResult(int subKey, String[] result) {
        // Key 10 is the download request. result[0] "false" sets state 3. Anything else ends
        // downloading and moves to state 40, so run processes the file.
        if (subKey == 10) {
            if (result[0].equals("false")) {
                state = 3;
            } else {
                downloading = false;
                state = 40;
            }
        }
    }   
    
    @Override
    protected void onStatus(int type, int value) {
        resultCode = value;
        state = 38; //安装结束,提示
    }
    
    @Override
    protected boolean shouldFinish(int buttonId) {
        // -1 is DialogInterface.BUTTON_POSITIVE. In the two confirmation states it starts the next
        // step and keeps the dialog open. Every other press lets the dialog finish.
        if (buttonId == -1) {
            if (state == 39) { //是否下载此皮肤
                startDownload();
                return false;
            }
            if (state == 37) { //是否安装此皮肤
                startApply();
                return false;
            }
        }
        return true;
    }
    
    @Override
    public final void run() {
        // States 37, 38 and 40 are handled here; all others go to the base class.
        if (active) {
            if (state == 37) { //是否安装此皮肤
                startApply();
            } else if (state == 38) { //安装退出后的提示
                showResult();
            } else if (state == 40) { //下载文件完毕后的处理过程
                excute();
            } else {
                super.run();
            }
        }
    }
}
