package com.baidu;

/**
 * Holds an emoji value with its description and code.
 */
class EmojiTextInfo
{
	String mValue;
	String description;
	int code;

	EmojiTextInfo(String value, String desp, int code) {
		mValue = value;
		description = desp;
		this.code = code;
	}
}
