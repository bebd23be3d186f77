/*
 * Hosts a BdFrameMenu as a bottom-aligned panel over a translucent black backdrop, and turns its
 * item clicks into FrameMenuListener calls carrying the page data passed in last. The menu is
 * built lazily on the first showMemu call from resources looked up by name, and it is reused until
 * release drops it. onMenu toggles between showMemu and closeMenu. The inner menu's open flag is
 * set and cleared together with this layout's visibility, and every item click closes the menu
 * before the listener is told.
 */
package com.baidu.browser.explorer.frame.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BdFrameMenuLayout extends FrameLayout implements MenuItemClickListener {

    /**
     * Created by the first showMemu and kept until release; while it is null, no buttons exist.
     */
    private BdFrameMenu frameMenu;
    /**
     * Overwritten on every showMemu, so clicks report the most recent page.
     */
    private String pageUrl;
    private String pageTitle;
    private FrameMenuListener menuClickListener;

    /**
     * Constructor
     * @param context
     */
    public BdFrameMenuLayout(final Context context) {
        super(context);
        this.setBackgroundColor(0x4C000000);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public BdFrameMenuLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(0x4C000000);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BdFrameMenuLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(0x4C000000);
    }

    /**
     * Fills three parallel lists in which index i of each describes the same button; the order
     * share, copy, browser, close becomes the left-to-right button order.
     */
    private void populateMenuItems(final List iconList, final List idList, final List textList) {
        final Context context = this.getContext();
        // getIdentifier returns 0 when no resource has that name, and the later getDrawable or
        // getString lookup then throws.
        iconList.add(context.getResources().getIdentifier(
                "explorer_icon_frame_menu_share", "drawable",
                context.getPackageName()));
        iconList.add(context.getResources().getIdentifier(
                "explorer_icon_frame_menu_copy", "drawable",
                context.getPackageName()));
        iconList.add(context.getResources().getIdentifier(
                "explorer_icon_frame_menu_browser", "drawable",
                context.getPackageName()));
        iconList.add(context.getResources().getIdentifier(
                "explorer_icon_frame_menu_close", "drawable",
                context.getPackageName()));

        idList.add(MenuItemClickListener.ID_SHARE);
        idList.add(MenuItemClickListener.ID_COPY_URL);
        idList.add(MenuItemClickListener.ID_OPEN_IN_BROWSER);
        idList.add(MenuItemClickListener.ID_CLOSE);

        textList.add(context.getResources().getIdentifier(
                "explorer_frame_menu_share", "string",
                context.getPackageName()));
        textList.add(context.getResources().getIdentifier(
                "explorer_frame_menu_copy_url", "string",
                context.getPackageName()));
        textList.add(context.getResources().getIdentifier(
                "explorer_frame_menu_browser", "string",
                context.getPackageName()));
        textList.add(context.getResources().getIdentifier(
                "explorer_frame_menu_close", "string",
                context.getPackageName()));
    }

    /**
     * Method closeMenu
     */
    public void closeMenu() {
        // Hides the whole overlay, backdrop included, and works even when no menu has been built.
        this.setVisibility(View.GONE);
        if (frameMenu != null) {
            frameMenu.setIsOpen(false);
        }
    }

    /**
     * Method isMenuOpen
     * @return boolean
     */
    public boolean isMenuOpen() {
        return frameMenu != null ? frameMenu.isMenuOpen() : false;
    }

    @Override
    public void onItemClick(final int id) {
        // Because the menu closes first, the listener sees it already hidden with its flag
        // cleared.
        closeMenu();
        if (menuClickListener != null) {
            switch (id) {
                // Copy-URL goes to onMenuTabClick, open-in-browser to onMenuShare and share to
                // reportMenuEvent; unknown ids only close the menu.
                case MenuItemClickListener.ID_COPY_URL:
                    menuClickListener.onMenuTabClick(pageUrl);
                    break;
                case MenuItemClickListener.ID_OPEN_IN_BROWSER:
                    menuClickListener.onMenuShare(pageUrl);
                    break;
                case MenuItemClickListener.ID_SHARE:
                    menuClickListener.reportMenuEvent(pageTitle, pageUrl);
                    break;
                case MenuItemClickListener.ID_CLOSE:
                    menuClickListener.onMenuDismissed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Method onMenu
     * @param title String
     * @param url String
     * @return boolean
     */
    public boolean onMenu(final String title, final String url) {
        // Toggles by the menu's open flag, not by visibility; with no menu built it always shows.
        if (frameMenu != null) {
            if (frameMenu.isMenuOpen()) {
                closeMenu();
            } else {
                showMemu(title, url);
            }
        } else {
            showMemu(title, url);
        }
        // Always reports the event as handled.
        return true;
    }

    /**
     * Frees the menu's bitmaps and forgets it, so the next showMemu builds a fresh one.
     */
    public void release() {
        if (frameMenu != null) {
            frameMenu.release();
            frameMenu = null;
        }
    }

    public void setMenuItemClickLisener(final FrameMenuListener listener) {
        menuClickListener = listener;
    }

    /**
     * 显示menu
     * @param title String
     * @param url String
     */
    public void showMemu(final String title, final String url) {

        pageUrl = url;
        pageTitle = title;
        if (frameMenu == null) {
            List list = null;
            list = new ArrayList();
            List iconList = null;
            iconList = new ArrayList();
            List idList = null;
            idList = new ArrayList();
            List textList = null;
            textList = new ArrayList();
            populateMenuItems(iconList, idList, textList);
            if (iconList == null || idList == null || textList == null) {
                return;
            }
            // Builds one FrameMenuItem per icon, turning each label id into its string at build
            // time.
            final int size = iconList.size();
            for (int i = 0; i < size; i++) {
                final FrameMenuItem item = new FrameMenuItem();
                item.iconRes = (Integer) iconList.get(i);
                item.buttonId = (Integer) idList.get(i);
                item.text = getContext().getString((Integer) textList.get(i));
                list.add(item);
            }
            frameMenu = new BdFrameMenu(getContext(), list);
            frameMenu.setListener(this);
            if (this.indexOfChild(frameMenu) == -1) {
                final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Bottom gravity with wrap-content height pins the panel to the bottom edge while
                // the backdrop fills the rest.
                lp.gravity = Gravity.BOTTOM;
                this.addView(frameMenu, lp);
            }
            // The open flag is set only when the overlay switches from hidden to visible.
            if (this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
                frameMenu.setIsOpen(true);
            }

        } else {
            // Reuses the built menu; only visibility and the open flag change.
            if (this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
                frameMenu.setIsOpen(true);
            }
        }
    }
}
