/*
 * Holds one fuzzy-match item of a session: its index, length, symbol and kind.
 */
package com.baidu;

class FuzzyItem {
    final CandidateManager owner;
    
    public int index;
	public int length;
	public char symbol;
	public byte kind;

	FuzzyItem(CandidateManager session, int index, int length, char symbol, byte kind) {
		owner = session;
		this.index = index;
		this.length = length;
		this.symbol = symbol;
		this.kind = kind;
	}

	/**
	 * Joins the four fields with '#' after a fixed prefix, e.g. index 3, length 2, 'a', kind 1
	 * gives "...:3#2#a#1".
	 */
	@Override
	public String toString() {
		return "@KpMohuStrItem:" + index + "#" + length + "#" + symbol + "#"
				+ kind;
	}
}
