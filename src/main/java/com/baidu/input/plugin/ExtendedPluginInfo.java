/*
 * Adds display data to PluginInfo (name, icons, summary, detail, link, thumbnails, extras and an
 * entrance flag) that is read from a plugin's description file. parse copies the base info through
 * the constructor and then lets DescriptionParser fill the extra fields. It returns null when
 * parsing fails, so callers must check the result.
 */
package com.baidu.input.plugin;

import com.baidu.plugin.PluginInfo;

import java.io.File;
import java.util.HashMap;

/**
 * 扩展信息
 */
public class ExtendedPluginInfo extends PluginInfo {

    /**
     * 应用程序名称
     */
    public String name = "";

    /**
     * logo路径
     */
    public String logoPath = null;

    /**
     * 商店标题图标路径
     */
    public String storeIconPath = null;

    /**
     * 简介
     */
    public String summary = "";

    /**
     * 详细描述
     */
    public String detail = "";

    /**
     * 链接
     */
    public String linkUrl = null;

    /**
     * 缩略图
     */
    public String[] thumbnails = new String[0];

    /**
     * 附加信息
     */
    public HashMap extras = new HashMap();

    /**
     * 是否存在入口（默认为true，即有入口）
     */
    public boolean hasEntrance = true;

    /**
     * 扩展信息构造
     *
     * @param info 插件信息
     */
    ExtendedPluginInfo(PluginInfo info) {
        super(info);
    }

    /**
     * 根据描述文件生成实例
     *
     * @param pluginInfo 插件信息
     * @param location   描述文件所在目录
     * @return 扩展信息
     */
    public static ExtendedPluginInfo parse(PluginInfo pluginInfo, File location) {
        // The field defaults (empty strings, null paths, an empty thumbnail array, hasEntrance
        // true) remain for every key the description leaves out.
        ExtendedPluginInfo newPlugin = new ExtendedPluginInfo(pluginInfo);
        if (!DescriptionParser.parseDescription(location, newPlugin)) {
            return null;
        }
        return newPlugin;
    }

}
