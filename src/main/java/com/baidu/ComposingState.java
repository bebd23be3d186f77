/*
 * Holds the current composing text, its hint and its start and end positions, all public for
 * direct access.
 */
package com.baidu;

public class ComposingState {
    final CandidateManager owner;
	
    public String text;
	public String hint;
	public int startPos;
	public int endPos;
	
	ComposingState(CandidateManager session) {
		owner = session;
		text = null;
		hint = null;
		// Both positions start at -1 and the strings at null until a caller fills them in.
		startPos = -1;
		endPos = -1;
	}

}
