/*
 * Package-private class holding no state; its constructor does nothing.
 */
package com.baidu.input.pub;

class ReservedHolder {
    ReservedHolder(){
    }
}
