package com.baidu.input.pub;

/**
 * One phrase group as the engine's group calls read and write it; index and summary are the row
 * the settings list shows it in.
 */
public final class PhraseGPInfo {
	public String word;
	public int group_id;
	public int phrase_cnt;
	public boolean is_open;
	/**
	 * index and summary belong to the settings row, not to the engine's group.
	 */
	public int index;
	public String summary;

	public final int getGroup_id() {
		return group_id;
	}
}
