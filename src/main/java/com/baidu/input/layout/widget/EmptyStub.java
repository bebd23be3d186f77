/*
 * Package-private class with no members, state or behavior at all.
 */
package com.baidu.input.layout.widget;

class EmptyStub {
}
