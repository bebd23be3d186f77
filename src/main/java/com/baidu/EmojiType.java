package com.baidu;

/**
 * Kinds of emoji; EMOJI_TOTAL comes last and marks the count.
 */
public enum EmojiType
{
	EMOJI_PIC,
	EMOJI_CHAR,
	EMOJI_GROUPCHAR,
	EMOJI_WHALE,
	EMOJI_DIY,
	EMOJI_TOTAL
}
