/*
 * Package-private class with no members.
 */
package com.baidu;

class EmptyHelper {
}
