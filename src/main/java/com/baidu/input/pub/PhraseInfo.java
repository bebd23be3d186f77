package com.baidu.input.pub;

/**
 * One phrase of a phrase group, as the engine's phrase calls read and write it: the code typed,
 * the phrase, and its position among the candidates of that code.
 */
public final class PhraseInfo {
	public String code;
	public String word;
	public int pos;
	/**
	 * This links the phrase to the PhraseGPInfo with the same group_id.
	 */
	public int group_id;
}
