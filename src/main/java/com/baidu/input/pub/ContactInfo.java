/*
 * Holds a contact name and up to six word sets indexed by the type byte, which must be 0–5; each
 * set is created on its first addWord.
 */
package com.baidu.input.pub;

import java.util.HashSet;

/**
 * 联系人信息，按类别保存词语
 */
public final class ContactInfo {
	String mName;

	private HashSet[] wordSets = new HashSet[6];

	/*
	 * 根据分拣类别，添加词语
	 */
	public final void addWord(byte type, String word) {
		if (wordSets[type] == null) wordSets[type] = new HashSet();
		wordSets[type].add(word);
	}

	public final String getName() {
		return mName;
	}

	/*
	 * 获取分拣结果词集
	 */
	public final HashSet[] getWordSets() {
		return wordSets;
	}
}
