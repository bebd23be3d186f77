package com.baidu.location;

/**
 * One cell the phone stayed in. time holds the moment the cell was entered while it is the
 * newest record, and the time spent in it (ms) once a newer cell replaced it.
 */
class CellRecord {
	int mcc;
	int mnc;
	int lac;
	int cellId;
	/**
	 * Read it as an entry moment only for the newest record; older ones hold durations.
	 */
	long time;
}
