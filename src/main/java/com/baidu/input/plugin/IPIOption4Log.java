package com.baidu.input.plugin;

public interface IPIOption4Log {
	// GENERAL
	final short OPT_ISNIGHT = 32;

	// EMOJI REPORT
	final short SHORTTYPE_MESSRECORD_DIY_HAIR = 2;
	final short SHORTTYPE_MESSRECORD_DIY_TEMP = 3;

	// EMOJI LOG COUNT
	final short EMOJI_DIY_MAKE = 232;
	final short EMOJI_DIY_EDIT = 234;

	// EMOJI COUNT FLAG
	final short FLAG_EMOJI_DIY_CORRECT = 2440;
}
