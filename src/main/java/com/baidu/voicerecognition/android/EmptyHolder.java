/*
 * Declares a package-private class with no fields, methods or behaviour.
 */
package com.baidu.voicerecognition.android;

class EmptyHolder {

}
