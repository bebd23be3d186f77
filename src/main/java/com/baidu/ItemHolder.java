/*
 * Plain holder of a start and end index and an untyped list, with no behaviour of its own.
 */
package com.baidu;

import java.util.List;

class ItemHolder {
	int start, end;
	List items;
}
