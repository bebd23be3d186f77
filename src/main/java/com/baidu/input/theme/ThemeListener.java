package com.baidu.input.theme;

/**
 * 主题皮肤列表的回调接口
 * 
 */
public interface ThemeListener {

    // 当项目被点击
    public void onItemClick2(final int index);
    
    // 当项目被长按
    public void onItemLongClick(final int index);
    
    // 当滚动边界修改
    public void onScrollEdgeChanged(final int edge);
}
