/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.baidu.voicerecognition.android;

class EmptyPlaceholder {
}
