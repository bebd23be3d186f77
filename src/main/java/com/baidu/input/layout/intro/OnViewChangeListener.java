/*
 * Callback that receives the index of the screen a paging layout switches to.
 */
package com.baidu.input.layout.intro;

/**
 * SwitchLayout 滚动监听事件
 * 
 * */
public interface OnViewChangeListener {

	public abstract void onViewChanged(int screen);
}
