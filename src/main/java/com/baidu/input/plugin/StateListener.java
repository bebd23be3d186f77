package com.baidu.input.plugin;

/**
 * StateChanged回调
 */
public interface StateListener {

    /**
     * 状态变更回调
     *
     * @param pluginId 变化插件ID
     * @param isEnable 是否可用
     */
    void onChanged(int pluginId, boolean isEnable);

}
