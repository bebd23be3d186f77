package com.baidu;

/**
 * Identifies what a menu item does. ClickActionItem.execute switches on it, and values it has no
 * case for do nothing.
 */
public enum ClickIndex
{
	CLICK_INDEX_THEME, 		//主题
	CLICK_INDEX_IM, 		//输入法管家
	CLICK_INDEX_CK, 		//词库管理
	CLICK_INDEX_NIGHTMODE,	//夜间模式
	CLICK_INDEX_ADJUSTHEIGHT, //调整键盘高度
	CLICK_INDEX_SETTING, 	//设置
	CLICK_INDEX_DAYMODE, 	//日间模式
	CLICK_INDEX_SINGLE, 	//普通键盘
	CLICK_INDEX_DOUBLE, 	//靠边键盘
	CLICK_INDEX_TRADITIONAL,//繁体
	CLICK_INDEX_SIMPLIFIED, //简体
	CLICK_INDEX_SOUND, 		//按键声音
	CLICK_INDEX_VIBRATE, 	//按键震动
	CLICK_INDEX_FONTSIZE, 	//字体大小
	CLICK_INDEX_KEYWRITE,	//关联词
	CLICK_INDEX_NO_KEYWRITE, //不关联
	CLICK_INDEX_TOOL,		//工具箱
	CLICK_INDEX_HANDWRITE_MODE,	//手写模式
	CLICK_INDEX_INTRODUCTION,	//功能介绍
	CLICK_INDEX_FEEDBACK,	//反馈
	CLICK_INDEX_KEYFEEDBACK,
	CLICK_INDEX_HANDWRITE_TRACE,	//手写轨迹
	CLICK_INDEX_AUTOSPACE,	//空格上屏
	CLICK_INDEX_NOSPACE,  	//不自动空格
	CLICK_INDEX_WBPY,     	//五笔拼音
	CLICK_INDEX_NOWBPY,    	//关闭五笔拼音
	CLICK_INDEX_YUNINPUT,	//云
	/**
	 * Used by items that carry no built-in action.
	 */
	CLICK_INDEX_NONE,		//none
	CLICK_INDEX_OTHER,		//未定义
	CLICK_INDEX_TAB_RECOMMAND,
	CLICK_INDEX_TAB_CONFIGURATION,
	CLICK_INDEX_TURNPAGE	//翻页
}
