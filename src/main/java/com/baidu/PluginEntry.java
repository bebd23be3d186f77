/*
 * Represents one plugin as a menu entry and decides what a tap on it does. execute first checks
 * the plugin's minimum viewer version, which is stored in the inherited title field. An entry that
 * is not installed or not visible goes down a download path. That path shows a network-error
 * toast, opens the settings screen with a callback, or shows a detail popup built from a plugin
 * copy. A visible, installed entry is launched through com.baidu.PluginManager. All UI work goes
 * through the shared AppState globals (imeService, editor, prefs, netStat).
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.network.DeviceInfoReporter;
import com.baidu.input.plugin.InstallState;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

/**
 * 插件菜单项<br>
 * 
 */
public class PluginEntry extends PluginItem implements MenuEntry {
    private BitmapDrawable icon;// 插件图标

    /**
     * Drives both isCheckable and the download branch in execute; when true, the copy made for the
     * detail popup is marked NO_INSTALL.
     */
    private boolean notInstalled;// 未安装的插件

    /**
     * May stay null; getScaleType then falls back to SCALE_TYPE_RES.
     */
    private IconScaleType scaleType;

    /**
     * Starts at 0 until setSortIndex assigns a position.
     */
    private int sortIndex = 0;// 排序索引

    public PluginEntry(String location) {
        super(location);
    }

    public PluginEntry(String location, String displayName, BitmapDrawable icon,
            String storeIconPath, String thumb1Path, String thumb2Path, IconScaleType scaleType,boolean visible, String des,String versionName, String viewerVersionName) {
        super(location);
        this.displayName = displayName;
        this.icon = icon;
        this.storeIconPath = storeIconPath;
        this.thumb1Path = thumb1Path;
        this.thumb2Path = thumb2Path;
        this.scaleType = scaleType;
        this.visible = visible;
        this.description = des;
        this.versionName = versionName;
        // The viewer version name is kept in title because checkMinVersion reads title as the
        // version to compare.
        this.title = viewerVersionName;
    }

    public PluginEntry(String location, String displayName, String menuIconPath,
            boolean isInstalled, int size, String des, String versionName) {
        super(location);
        this.displayName = displayName;
        this.menuIconPath = menuIconPath;
        this.notInstalled = isInstalled;
        this.size = size;
        this.description = des;
        this.versionName = versionName;
    }

    /**
     * 打开插件
     */
    final void openPlugin() {
        // The candidate bar is hidden, popupMode is set to 1 and the keyboard view is refreshed
        // before the detail popup handler is installed.
        CandidateView.resetTouchState();
        AppState.imeService.keyboardView.candidateBar.setShowing(false);
        AppState.popupMode = 1;
        AppState.imeService.keyboardView.update();
        
        // The popup receives a detached copy rather than this entry, so the menu entry itself is
        // not changed by the popup.
        AppState.editor.setPopupHandler(new PluginDetailHint(AppState.editor, createPluginCopy()));
        DeviceInfoReporter.addMessRecord(5, packageName);
    }

    /**
     * Copies only the fields the detail popup shows: name, store and thumbnail icons, size,
     * description and version.
     */
    private PluginItem createPluginCopy() {
        // 制作插件item副本
        PluginItem pluginItem = new PluginItem(packageName);
        pluginItem.setDisplayName(getDisplayName());
        // 下载插件用到的icon
        pluginItem.setStoreIconPath(getStoreIconPath());
        // 查看插件用到的icon
        pluginItem.setThumb1Path(getThumb1Path());
        pluginItem.setThumb2Path(getThumb2Path());
        pluginItem.setSize(getSize());
        pluginItem.setDescription(getDescription());
        // isCheckable returns notInstalled, so an entry with notInstalled true becomes NO_INSTALL
        // and one with false becomes INSTALLED.
        pluginItem.setInstallState(isCheckable() ? InstallState.NO_INSTALL
                : InstallState.INSTALLED);
        pluginItem.setVisible(false);
        // 版本名称
        pluginItem.setVersionName(getVersionName());

        return pluginItem;
    }

    /**
     * Returns the compatibility result; on failure it also tells the user. If preference flag 2495
     * is already set, only a short version toast appears. Otherwise the editor popup is dismissed
     * and the uninstall dialog is shown.
     */
    private boolean checkMinVersion() {
        // 最低APP版本号比较
        String viewerVersion = title;
        boolean compareOK = com.baidu.PluginManager.getInstance().isVersionCompatible(viewerVersion);
        if (!compareOK) {
            if (AppState.prefs
                    .getFlag(2495)) {
                // 已提示过卸载，只提示版本过低
                Toast.makeText(AppState.imeService,
                        R.string.plugin_minversion_error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                AppState.editor.dismiss();
                // 提示卸载
                UninstallDialog.showUninstallDialog(AppState.imeService
                        .getApplicationContext(), packageName);
            }
        }
        return compareOK;
    }

    /**
     * 设置新的图标
     * 
     * @param icon BitmapDrawable
     */
    public void setIcon(BitmapDrawable icon) {
        this.icon = icon;
    }

    public void setScaleType(IconScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void execute() {
        // Stops at once on an incompatible version, because checkMinVersion has already shown the
        // toast or dialog.
        if (!checkMinVersion())
            return;
        if (notInstalled || !visible) {
            // 未安装或不可用
            DeviceInfo.isOnline(AppState.imeService);
            if (AppState.netStat == 0)
            {
                Toast.makeText(AppState.imeService,
                        R.string.plugin_net_error, Toast.LENGTH_SHORT).show();
            }
            else if (AppState.isAutoUpDisabled()) {
                // 需确认联网时，先打开设置界面
                ImeIntentFactory.launchAction(AppState.imeService,
                        (byte) 37, "30");
                // Set after the settings screen is launched so that returning from it can resume
                // the download for this entry.
                ImeUserExperienceActivity.keyHandHost = new PluginDownloadCallback(
                        this);// 切换回时的回调
            } else {
                openPlugin();
            }
        } else if (visible) {
            // 可用
            LaunchCallback callback = LaunchCallback.START_FROM_LOGO;
            // 判断插件是否是生活便签，是生活便签并且当前显示的是侧边栏，则保持侧边栏显示
            if (packageName.equals(PluginManager.lifenotePackage)
                    && FloatWindowManager.getInstance(AppState.imeService)
                            .isContentShown()) {
                // For the life-note plugin while the float window content is shown, the default
                // start is used instead of START_FROM_LOGO, keeping the side bar visible.
                callback = LaunchCallback.START_FROM_DEFAULT;
            }
            com.baidu.PluginManager.getInstance().openPlugin(packageName, callback);
            // 统计
            DeviceInfoReporter.addMessRecord(4, packageName);
        }
    }

    @Override
    public Object getTag() {
        // The tag is the plugin's BitmapDrawable icon and may be null.
        return getIcon();
    }

    @Override
    public Bitmap getBitmap2() {
        // Returns null when no icon has been set, instead of dereferencing it.
        return icon != null ? icon.getBitmap() : null;
    }

    @Override
    public ClickIndex getClickIndex() {
        return ClickIndex.CLICK_INDEX_OTHER;
    }

    @Override
    public IconScaleType getScaleType() {
        return scaleType == null ? IconScaleType.SCALE_TYPE_RES : scaleType;
    }

    @Override
    public boolean isCheckable() {
        return notInstalled;
    }

    @Override
    public boolean isSelected() {
        // Always true, whatever the install state.
        return true;
    }

    /**
     * 获得插件图标
     * 
     * @return BitmapDrawable 插件图标
     */
    public BitmapDrawable getIcon() {
        return icon;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setNotInstalled(boolean notInstalled) {
        this.notInstalled = notInstalled;
    }

}
