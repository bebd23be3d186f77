package com.baidu;

/** 候选菜单模式 */
enum RecommendMode {

	/** 推荐模式 */
	RECOMMAND_MODE,
	/** 配置模式 */
	CONFIGURATION_MODE
	
}
