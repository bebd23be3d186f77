/*
 * Callbacks a ListItemView makes with its row index for a long press, a button tap and a panel
 * tap.
 */
package com.baidu.input.pref;

public interface ItemListener {
public void onLongClick(final int index);
public void onClickButton(final int index);
public void onClickPanel(final int index);
}
