/*
 * Per-row holder that keeps the label view so a recycled row can be updated without looking it up
 * again.
 */
package com.baidu.input.theme;

import android.widget.TextView;

class ItemHolder {
	TextView label;
}
