/*
 * Holds a mode byte, a start and end position, and a count for a session.
 */
package com.baidu;

class PositionInfo {
    final CandidateManager owner;
	
	byte mode;
	int start, end;
	int count;

	public PositionInfo(CandidateManager session, byte mode, int start, int end, int code) {
		owner = session;
		this.mode = mode;
		this.start = start;
		this.end = end;
		// The constructor's code argument is stored as count.
		this.count = code;
	}
}
