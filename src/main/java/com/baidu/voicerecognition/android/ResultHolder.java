/*
 * Holds a label and an untyped list of items in public mutable fields.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;

class ResultHolder {
    public String label;
    public ArrayList items;
}
