/*
 * Hosts a popup menu built from a WebView HitTestResult and turns menu taps into PopMenuListener
 * calls. showMemu keeps the hit result, has buildMenuItems fill three parallel lists of icon,
 * button id and label resource, and turns them into a BdPopMenu added centred in this frame, which
 * then becomes visible. Hit types that get no buttons go straight to the listener as phone, geo or
 * email calls. A tap hides the frame and releases the menu before the listener receives the hit
 * result's extra string, so the next hit builds a fresh menu.
 */
package com.baidu.browser.explorer.frame.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView.HitTestResult;
import android.widget.FrameLayout;

import com.baidu.browser.explorer.frame.menu.FrameMenuItem;
import com.baidu.browser.explorer.frame.menu.MenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BdPopMenuLayout extends FrameLayout implements MenuItemClickListener {

    /**
     * Ids given to the menu buttons and matched again in onItemClick; an id not listed there is
     * ignored.
     */
    private static final int BUTTON_ID_OPEN_NEW_WINDOW = 1;

    private static final int BUTTON_ID_COPY_LINK = 2;

    private static final int BUTTON_ID_SAVE_IMAGE = 4;

    private static final int BUTTON_ID_OPEN_URL = 5;

    /**
     * The menu now shown; null before the first showMemu and after release.
     */
    private BdPopMenu popMenu;

    private PopMenuListener listener;

    /**
     * Kept from the last showMemu so onItemClick can read its extra string after the menu is gone.
     */
    private HitTestResult hitResult;

    /**
     * True when the last hit was an image; passed to onCopyLink as isImageUrl.
     */
    private boolean imageHit = false;

    public BdPopMenuLayout(Context context) {
        super(context);
    }

    public BdPopMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BdPopMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the three lists in the same order, so index i of each describes one button: image hits
     * give copy link, open new window and save image, anchor hits give the first two, and other
     * types leave all lists empty. Each call records the result and resets imageHit.
     */
    private void buildMenuItems(HitTestResult result, List<Integer> drawables,
            List<Integer> buttonIds, List<Integer> strings) {
        hitResult = result;
        imageHit = false;

        String packageName = getContext().getPackageName();
        Context context = getContext();

        switch (result.getType()) {
        case HitTestResult.IMAGE_TYPE:
        case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
            // extra is image url
            imageHit = true;
            // getIdentifier searches the app's own package and returns 0 for a missing name, so
            // these drawables and strings must exist there; a 0 string id makes getString in
            // showMemu throw.
            drawables.add(context.getResources().getIdentifier("explorer_icon_menu_copy_link",
                    "drawable", packageName));
            drawables.add(context.getResources().getIdentifier("explorer_icon_menu_open_new_window",
                    "drawable", packageName));
            drawables.add(context.getResources().getIdentifier("explorer_icon_menu_save_pic",
                    "drawable", packageName));
            buttonIds.add(BUTTON_ID_COPY_LINK);
            buttonIds.add(BUTTON_ID_OPEN_NEW_WINDOW);
            buttonIds.add(BUTTON_ID_SAVE_IMAGE);
            strings.add(context.getResources().getIdentifier("explorer_menu_copy_link", "string",
                    packageName));
            strings.add(context.getResources().getIdentifier("explorer_menu_open_url", "string",
                    packageName));
            strings.add(context.getResources().getIdentifier("explorer_menu_save_pic", "string",
                    packageName));
            break;
        case HitTestResult.ANCHOR_TYPE:
            // extra is www anchor url
            drawables.add(context.getResources().getIdentifier("explorer_icon_menu_copy_link",
                    "drawable", packageName));
            drawables.add(context.getResources().getIdentifier("explorer_icon_menu_open_new_window",
                    "drawable", packageName));
            buttonIds.add(BUTTON_ID_COPY_LINK);
            buttonIds.add(BUTTON_ID_OPEN_NEW_WINDOW);
            strings.add(context.getResources().getIdentifier("explorer_menu_copy_link", "string",
                    packageName));
            strings.add(context.getResources().getIdentifier("explorer_menu_open_url", "string",
                    packageName));
            break;
        default:
            break;

        }
    }

    /**
     * Returns true only when it hid the frame; a frame already GONE is left alone and no release
     * runs.
     */
    public boolean closeMenu() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            release();
            return true;
        }
        return false;
    }

    /**
     * return true if menu is open
     * 
     */
    public boolean isMenuOpen() {
        // With no menu, as after release, it reports closed.
        if (popMenu != null) {
            return popMenu.isMenuOpen();
        }
        return false;
    }

    @Override
    public void onItemClick(int buttonId) {
        // Closing first removes the menu, but hitResult and imageHit stay set, so the extra can
        // still be read below.
        closeMenu();
        if (listener != null && hitResult != null) {
            String url = hitResult.getExtra();

            switch (buttonId) {
            case BUTTON_ID_COPY_LINK:
                listener.onCopyLink(imageHit, url);
                break;
            case BUTTON_ID_OPEN_URL:
                listener.onOpenUrl(url);
                break;
            case BUTTON_ID_OPEN_NEW_WINDOW:
                listener.onOpenNewWindow(url);
                break;
            case BUTTON_ID_SAVE_IMAGE:
                listener.onSavePic(url);
                break;
            default:
                break;
            }
        }
    }

    /**
     * release menu items and remove the menu view
     */
    public void release() {
        // The menu recycles its button bitmaps before it is taken out of this frame and dropped.
        if (popMenu != null) {
            popMenu.release();
            removeView(popMenu);
            popMenu = null;
        }
    }

    public void setMenuItemClickLisener(PopMenuListener listener) {
        this.listener = listener;
    }

    /**
     * A null result does nothing; every other call builds a new BdPopMenu from freshly filled
     * lists.
     */
    public void showMemu(HitTestResult result) {
        if (result != null) {
            List<FrameMenuItem> items = new ArrayList<FrameMenuItem>();
            List<Integer> drawables = new ArrayList<Integer>();
            List<Integer> buttonIds = new ArrayList<Integer>();
            List<Integer> strings = new ArrayList<Integer>();

            buildMenuItems(result, drawables, buttonIds, strings);
            // Only hit types that added buttons build a popup; the others go to the listener.
            if (!drawables.isEmpty()) {
                // build pop menu items
                int size = drawables.size();
                // Example: an anchor hit gives size 2, so the first item pairs the copy-link icon,
                // id 2 and its label, and the second the new-window icon, id 1 and its label.
                for (int i = 0; i < size; i++) {
                    FrameMenuItem item = new FrameMenuItem();
                    item.iconRes = drawables.get(i);
                    item.buttonId = buttonIds.get(i);
                    item.text = getContext().getString(strings.get(i));

                    items.add(item);
                }

                // set pop menu items
                popMenu = new BdPopMenu(getContext(), items);
                // This frame receives the tapped button id through its onItemClick.
                popMenu.setListener(this);
                if (indexOfChild(popMenu) == -1) {
                    // Full width, wrapped height, centred by FrameLayout gravity.
                    final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;

                    addView(popMenu, layoutParams);
                }

                // The menu is marked open on the change to visible, the opposite step of closeMenu
                // setting GONE.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                    popMenu.setIsOpen(true);
                }
            } else {
                // Any other hit type, such as UNKNOWN_TYPE or EDIT_TEXT_TYPE, gives neither a menu
                // nor a callback.
                switch (result.getType()) {
                case HitTestResult.PHONE_TYPE:
                    if (listener != null) {
                        listener.onPhone(result.getExtra());
                    }
                    break;
                case HitTestResult.GEO_TYPE:
                    if (listener != null) {
                        listener.onGeo(result.getExtra());
                    }
                    break;
                case HitTestResult.EMAIL_TYPE:
                    if (listener != null) {
                        listener.onEmail(result.getExtra());
                    }
                    break;
                }
            }
        }
    }
}
