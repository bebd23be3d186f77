/*
 * The two resting positions a RotateButton records once each rotation finishes.
 */
package com.baidu.input.ime.front;

enum RotateState {
    CLOSE, OPEN
}
