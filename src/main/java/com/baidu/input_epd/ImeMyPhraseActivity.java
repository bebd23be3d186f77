/*
 * Manages the user's phrases through three views: a group list, a phrase list within a group, and
 * a checkable delete list. deleteMode and groupMode record which view is on screen. The options
 * menu, the back key and the delete-list title all read these flags, and the init methods switch
 * views by setting them and calling setContentView. Menu labels come from a static array read from
 * the "myci" system file and shared by every live instance; liveCount decides when it is dropped.
 * Stopping the activity always finishes it.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.PrefConfig;
import com.baidu.PhraseDeleteListView;
import com.baidu.PhraseListView;
import com.baidu.PhraseGroupView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;

import java.util.ArrayList;

public final class ImeMyPhraseActivity extends Activity {
    /**
     * Shared by every instance and cleared in onDestroy only when liveCount reaches 0.
     */
    public static String[] labels;
    private PhraseListView phraseView;
    private PhraseDeleteListView deleteView;
    private PhraseGroupView groupView;
    public ArrayList phraseList;
    public ArrayList selectedList;
    public boolean deleteMode;
    public boolean groupMode;
    private boolean menuLogo;
    
    /**
     * Set once back has closed the screen; from then on every key is swallowed.
     */
    private boolean finishing;

    /**
     * Counts instances that passed the key check in onCreate and built their views.
     */
    private static int liveCount;

    /**
     * phraseID is -1 from the group menu and the current group id from the phrase menu. The title
     * follows the view beneath: labels[7] over groups and labels[8] over phrases.
     */
    public final void initDeleteList(int phraseID) {
        closeOptionsMenu();

        if (groupMode) {
            setTitle(labels[7]);
        } else {
            setTitle(labels[8]);
        }
        deleteMode = true;
        deleteView.init(phraseID);
        setContentView(deleteView);
    }

    public final void initGroupList() {
        closeOptionsMenu();
        
        if (labels != null) setTitle(labels[7]);
        groupMode = true;
        deleteMode = false;

        // These guards allow calls before labels or views exist. The first call comes from
        // onCreate after all three views are built.
        if (groupView == null) return;
        groupView.init();

        setContentView(groupView);
    }

    public final void initPhraseList(int phraseID) {
        closeOptionsMenu();
        setTitle(labels[8]);
        groupMode = false;
        deleteMode = false;
        phraseView.init(phraseID);
        setContentView(phraseView);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intents without the key 48424 are closed at once, before any views are built or
        // liveCount is touched.
        if (getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        
        menuLogo = getIntent().getBooleanExtra("menulogo", false);
        labels = SysFileManager.read(this, "myci");
        DeviceInfo.getSysParam(getResources());
        PrefConfig.loadSettings(this, true);
        AppState.updateCoreConfig(false, false);

        phraseView = new PhraseListView(this);
        deleteView = new PhraseDeleteListView(this);
        groupView = new PhraseGroupView(this);
        // Incremented only here, after the views exist. onDestroy decrements only when phraseView
        // is set, so refused launches never change the count.
        liveCount++;
        
        initGroupList();
        
        finishing = false;
    }

    protected final void onDestroy() {
        super.onDestroy();
        AppState.enableHints = true;
        
        if (phraseView != null) {
            phraseView.clean();
            liveCount--;
        }
        phraseView = null;
        
        if (deleteView != null) {
            deleteView.clean();
        }
        deleteView = null;
        
        if (groupView != null) {
            groupView.clean();
        }
        groupView = null;
        
        phraseList = null;
        selectedList = null;
        if (liveCount == 0) {
            labels = null;
        }
        
        // The core is flushed under its lock when the screen goes away.
        synchronized (AppState.core) {
            AppState.core.PlFlush();
        }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks up one level: from the delete list to the view beneath it, from the phrase
        // list to the group list, and from the group list out of the activity.
        if (!finishing) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (deleteMode) {
                    deleteMode = false;
                    if (groupMode) {
                        setContentView(groupView);
                    } else {
                        setContentView(phraseView);
                    }
                } else if (groupMode) {
                    finishing = true;
                    if (menuLogo) {
                        // When launched with menulogo set to true, closing also fires action 13
                        // first.
                        ImeIntentFactory.launchAction(this, (byte) 13, null);
                    }
                    finish();
                } else {
                    initGroupList();
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Item ids match onPrepareOptionsMenu: 11 and 12 for groups, 21 and 22 for phrases, 5 to
        // delete, and 2, 3 and 4 for check modes, which are passed through as-is.
        switch (menuItem.getItemId()) {
        case 12:
            initDeleteList(-1);
            break;
        case 21:
            phraseView.showEditDialog(true);
            break;
        case 2:
            deleteView.applyCheckMode(menuItem.getItemId());
            break;
        case 3:
            deleteView.applyCheckMode(menuItem.getItemId());
            break;
        case 5:
            deleteView.showDeleteDialog();
            break;
        case 4:
            deleteView.applyCheckMode(menuItem.getItemId());
            break;
        case 11:
            groupView.showEditDialog(true);
            break;
        case 22:
            initDeleteList(phraseView.groupId);
        }
        return true;
    }

    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every open because its items depend on the current mode.
        menu.clear();
        if (deleteMode) {
            StringBuilder effect = new StringBuilder();
            effect.append(labels[1]);
            effect.append('(');
            // The delete item's label is labels[1] followed by pruneUnchecked's return value in
            // parentheses, for example "(3)" when it returns 3.
            effect.append(deleteView.pruneUnchecked());
            effect.append(')');
            
            if (groupMode) {
                menu.add(Menu.NONE, 5, Menu.NONE, effect.toString()).setIcon(android.R.drawable.ic_menu_delete);
            } else {
                menu.add(Menu.NONE, 5, Menu.NONE, effect.toString()).setIcon(android.R.drawable.ic_menu_delete);
            }
            
            menu.add(Menu.NONE, 2, Menu.NONE, labels[3]).setIcon(android.R.drawable.ic_menu_agenda);
            menu.add(Menu.NONE, 3, Menu.NONE, labels[5]).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(Menu.NONE, 4, Menu.NONE, labels[4]).setIcon(android.R.drawable.ic_menu_agenda);
        } else {
            if (groupMode) {
                menu.add(Menu.NONE, 11, Menu.NONE, labels[0]).setIcon(android.R.drawable.ic_menu_add);
                menu.add(Menu.NONE, 12, Menu.NONE, labels[1]).setIcon(android.R.drawable.ic_menu_agenda);
            } else {
                menu.add(Menu.NONE, 21, Menu.NONE, labels[0]).setIcon(android.R.drawable.ic_menu_add);
                menu.add(Menu.NONE, 22, Menu.NONE, labels[1]).setIcon(android.R.drawable.ic_menu_agenda);
            }
        }
        return true;
    }
    
    protected void onStop() {
        // Stopping always finishes, so coming back to this screen starts again from the group
        // list.
        super.onStop();
        finish();
    }
}
