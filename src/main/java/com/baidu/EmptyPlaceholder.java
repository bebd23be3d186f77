/*
 * Declares an empty package-private class with no members.
 */
package com.baidu;

class EmptyPlaceholder {

}
