/*
 * Empty class with no members or behavior.
 */
package com.baidu;

class CellPlaceholder {
}
