package com.baidu.input.plugin;


/**
 * 注销包任务
 */
final class PackageLoadTask extends PluginTask {

    final PluginManager manager;

    /**
     * 要注销的包名
     */
    private String mPackageName;

    public PackageLoadTask(PluginManager manager, String packageName) {
        // Task type 2 is the unload path, as opposed to type 3 for intent runs.
        super(manager, 2);
        this.manager = manager;
        mPackageName = packageName;
    }

    @Override
    public Object call() {
        return loadPluginInfo();
    }

    /**
     * 注销该包并返回其插件信息
     *
     * @return 插件信息
     */
    public ExtendedPluginInfo loadPluginInfo() {
        // A null package name yields no result and uninstalls nothing.
        if (mPackageName == null)
            return null;
        // Read before the uninstall, which drops it from the cache, so no stale entry stays there.
        ExtendedPluginInfo info = manager.getPluginByName(mPackageName);
        // 注销
        manager.uninstallPlugin(mPackageName);
        return info;
    }

}
