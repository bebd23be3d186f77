/*
 * Common view of a list of cells plus a type code that the search page passes to its header
 * adapter.
 */
package com.baidu;

interface CellSource {

	CellListItem[] getCells();

	int getSourceType();
}
