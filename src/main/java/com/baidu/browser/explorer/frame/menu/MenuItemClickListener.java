/*
 * Button ids for the four menu items, and the callback that receives a clicked id.
 */
package com.baidu.browser.explorer.frame.menu;

public interface MenuItemClickListener {
    public static final int ID_SHARE = 1;
    public static final int ID_COPY_URL = 2;
    public static final int ID_OPEN_IN_BROWSER = 3;
    public static final int ID_CLOSE = 4;

    public void onItemClick(int id);
}
