/*
 * Runs the long-press dialogs for one input candidate inside the IME window: an action menu, a
 * delete confirmation, a contact-group list and a contact checklist. setTarget copies the
 * candidate and groups its contacts, then showCandidateMenu builds the menu. onClick and
 * onItemClick move between dialogs by the shared mode field, and each path ends in finishAction,
 * which updates the input controller and closes. dialogTexts must be loaded through
 * loadDialogTexts before any label or message is read from it. Engine calls are made while holding
 * the AppState.core lock.
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.UserWordStore;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class CandidateActionDialog implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Shared instance; getInstance replaces it when called with a different service.
     */
    private static CandidateActionDialog instance = null;
    /**
     * Currently shown dialog; package-visible because DialogFocusListener reads it in onShow, and
     * showDialog assigns it before show() so it is set by then.
     */
    AlertDialog dialog;
    private ImeService_EPD service;
    /**
     * Which dialog is open; changed through setMode so AppState.dialogShown follows it, and reset
     * to 0 by close.
     */
    private byte mode;
    private CoreString target;
    /**
     * Strings indexed by action codes for menu rows, by 6 and 7 for delete messages, and by the
     * state digit in parseLabels.
     */
    private String[] dialogTexts;
    /**
     * Runs parallel to checkedItems, one slot per checklist row; onClick in mode 3 commits the
     * labels whose flag is set.
     */
    private String[] itemLabels;
    private boolean[] checkedItems;
    /**
     * Action code behind each menu row, in the same order as the labels collectLabels returned.
     */
    private byte[] actionCodes;
    /**
     * Group names in the order they were listed, so a row position in the group list maps back to
     * its key.
     */
    private String[] groupKeys;
    private String selectedGroup;
    private String currentWord;
    /**
     * Group name to an ArrayList of "name : value" strings; null when the target has no contacts.
     */
    private HashMap groupedEntries;
    /**
     * Result of engine query 21 for the target; chooses between codes 8 and 9 and between commands
     * 45 and 46.
     */
    private boolean queryFlag;

    private CandidateActionDialog(ImeService_EPD service) {
        this.service = service;
        setMode((byte) 0);
    }

    /**
     * An input method service has no activity window, so the dialog borrows the keyboard view's
     * window token as an attached dialog; the attributes must be set before show().
     */
    private void showDialog(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.setOnShowListener(new DialogFocusListener(this));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.token = service.keyboardView.getWindowToken();
        wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * Each entry must start with a one-digit state: 0 or 1 pre-checks the row, and the rest is
     * prefixed with dialogTexts[state]. For example, "1A : 1" becomes a checked row labelled
     * dialogTexts[1] + "A : 1". The list is rewritten in place. A non-digit first character
     * empties the whole list, so showList then shows nothing.
     */
    private void parseLabels(ArrayList labels) {
        checkedItems = new boolean[labels.size()];
        itemLabels = new String[labels.size()];
        for (int i = 0; i < checkedItems.length; ++i) {
            String data = (String) labels.get(i);
            String index = data.substring(0, 1);
            String word = data.substring(1);
            int state;
            try {
                state = Integer.parseInt(index);
            } catch (Exception e) {
                labels.clear();
                return;
            }
            if (state == 0 || state == 1) {
                checkedItems[i] = true;
            }
            data = dialogTexts[0 + state] + word;
            itemLabels[i] = data;
            labels.set(i, data);
        }
    }

    /**
     * Mode 4 shows a plain tappable list with Cancel. Any other mode shows a multi-choice list
     * seeded from checkedItems, with Yes/No buttons and no back-key cancel. For null or empty data
     * nothing is shown, although the mode has already been set.
     */
    private void showList(ArrayList data, byte mode) {
        setMode(mode);
        if (mode == 3) {
            parseLabels(data);
        }
        if (data != null && data.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(service);
            ListView list = new ListView(service);
            int resId;
            if (mode == 4) {
                resId = android.R.layout.simple_list_item_1;
            } else {
                resId = android.R.layout.simple_list_item_multiple_choice;
            }
            ColorTextAdapter la = new ColorTextAdapter(this, service, resId, data);
            list.clearChoices();
            if (list.getAdapter() == null) {
                list.setAdapter(la);
            }
            list.setOnItemClickListener(this);
            list.setItemsCanFocus(false);
            if (mode == 4) {
                list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                builder.setTitle(currentWord);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.bt_cancel, this);
            } else {
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; i < checkedItems.length; ++i) {
                    list.setItemChecked(i, checkedItems[i]);
                }
                builder.setTitle(selectedGroup);
                builder.setPositiveButton(R.string.bt_yes, this);
                builder.setNegativeButton(R.string.bt_no, this);
                builder.setCancelable(false);
            }
            list.setDivider(new ColorDrawable(Color.LTGRAY));
            list.setDividerHeight(1);
            builder.setView(list);
            showDialog(builder);
            // The list has a parent only after show(), so the white background is applied last.
            FrameLayout parent = (FrameLayout) list.getParent();
            parent.setBackgroundColor(Color.WHITE);
        }
    }

    public static final CandidateActionDialog getInstance(ImeService_EPD service) {
        if (instance == null || instance.service != service) {
            instance = new CandidateActionDialog(service);
        }
        return instance;
    }

    public static final void clearDialogTexts() {
        if (instance != null) {
            instance.loadDialogTexts(null);
        }
    }

    /**
     * Only flag-1 candidates have contacts. The engine returns names in the first half of the
     * array and values in the second, and a value may carry a group name after "``". Example:
     * {"A","B","1","2``W"} gives "A : 1" under currentWord and "B : 2" under "W".
     */
    private void buildContactGroups() {
        if (!target.hasFlag((short) 1)) {
            return;
        }
        currentWord = target.value;
        String[] source = null;
        synchronized (AppState.core) {
            int id = AppState.core.getCtCount(target);
            if (id != -1) {
                source = AppState.core.PlCtGetContact(id);
            }
        }
        if (source == null) {
            groupedEntries = null;
            return;
        }
        // Halving rounds down, so an odd trailing element is not read.
        int half = source.length >> 1;
        itemLabels = new String[half];
        checkedItems = new boolean[half];
        groupedEntries = new HashMap();
        int pos;
        for (int i = 0; i < half; ++i) {
            pos = source[half + i].indexOf("``");
            if (pos == -1) {
                String contact = source[i] + " : " + source[half + i];
                if (groupedEntries.containsKey(currentWord)) {
                    ((ArrayList) groupedEntries.get(currentWord)).add(contact);
                } else {
                    ArrayList list = new ArrayList();
                    list.add(contact);
                    groupedEntries.put(currentWord, list);
                }
            } else {
                String group = source[half + i].substring(pos + 2);
                String contact = source[i] + " : " + source[half + i].subSequence(0, pos);
                if (groupedEntries.containsKey(group)) {
                    ((ArrayList) groupedEntries.get(group)).add(contact);
                } else {
                    ArrayList list = new ArrayList();
                    list.add(contact);
                    groupedEntries.put(group, list);
                }
            }
        }
    }

    /**
     * In netMode 1 the session is marked dirty before the input update; close then resets the mode
     * and drops the target.
     */
    private void finishAction() {
        if (AppState.netMode == 1) {
            service.sessionState.dirty = true;
        }
        service.inputController.update();
        close();
    }

    /**
     * For English entries the text to store is fetched again from the engine by index with
     * selector 3; other entries use the candidate's value. The word is added and the store saved
     * at once.
     */
    private void saveWord(CoreString entry) {
        if (entry != null) {
            String word;
            if (entry.isEn()) {
                CoreString temp = new CoreString();
                AppState.core.PlGetStr(temp, entry.index, 3);
                word = temp.value;
            } else {
                word = entry.value;
            }
            if (word != null) {
                UserWordStore.getInstance().addWord(word);
                UserWordStore.getInstance().save();
            }
        }
    }

    /**
     * Negative codes mark empty slots and are dropped, and actionCodes is rebuilt alongside so a
     * menu row index maps to its code. Example: {-1,10,11} yields labels dialogTexts[10] and
     * dialogTexts[11] with codes {10,11}. Returns null, with actionCodes null, when no slot is
     * set.
     */
    private String[] collectLabels(byte[] actions) {
        String[] contentLabels = null;
        actionCodes = null;
        if (actions != null) {
            int i, e;
            int count = 0;
            for (i = 0, e = actions.length; i < e; ++i) {
                if (actions[i] >= 0) {
                    count += 1;
                }
            }
            if (count > 0) {
                contentLabels = new String[count];
                actionCodes = new byte[count];
                for (i = 0, count = 0, e = actions.length; i < e; ++i) {
                    if (actions[i] >= 0) {
                        contentLabels[count] = dialogTexts[actions[i]];
                        actionCodes[count] = actions[i];
                        count += 1;
                    }
                }
            }
        }
        return contentLabels;
    }

    /**
     * Code 8 shows message 7 and any other code message 6; the Yes/No answer comes back to onClick
     * under mode 2.
     */
    private void showDeleteConfirm(byte code) {
        setMode((byte) 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(service);
        int dialogIndex = (code == 8) ? 7 : 6;
        builder.setMessage(dialogTexts[dialogIndex]);
        builder.setTitle(target.value);
        builder.setPositiveButton(R.string.bt_yes, this);
        builder.setNegativeButton(R.string.bt_no, this);
        builder.setCancelable(false);
        showDialog(builder);
    }

    /**
     * Any mode above 0 marks a dialog as shown in AppState.
     */
    private void setMode(byte mode) {
        AppState.dialogShown = (mode > 0);
        this.mode = mode;
    }

    /**
     * Works with no dialog open. Because it also drops the target, setTarget must be called again
     * before the menu can show.
     */
    public final void close() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        this.mode = 0;
        target = null;
        AppState.dialogShown = false;
    }

    public final void setTarget(CoreString entry) {
        if (entry == null) {
            target = null;
        } else {
            target = new CoreString();
            target.copy(entry);
            buildContactGroups();
        }
    }

    /**
     * Fills up to three slots. Slot 0 is delete (8 when queryFlag is set, else 9), but only when
     * configFlags[4] is set and the target can be deleted. Flag-1 targets get 10 in slot 1 and 11
     * in slot 2. A flag-1 target with queryFlag false that cannot be deleted gets 9 in slot 0
     * instead of 11 in slot 2.
     */
    public final void showCandidateMenu() {
        if (target != null) {
            loadDialogTexts(service);
            synchronized (AppState.core) {
                queryFlag = (AppState.core
                        .PlQueryCmd(target.index, 21) > 0);
            }
            byte[] actions = new byte[3];
            Arrays.fill(actions, (byte) -1);
            if (AppState.configFlags[4]) {
                if (target.canDel()) {
                    actions[0] = (queryFlag)
                            ? (byte) 8 : (byte) 9;
                }
            }
            if (target.hasFlag((short) 1)) {
                actions[1] = 10;
                if (queryFlag) {
                    actions[2] = 11;
                } else {
                    if (target.canDel()) {
                        actions[2] = 11;
                    } else {
                        actions[0] = 9;
                    }
                }
            }
            String[] list = collectLabels(actions);
            if (list != null) {
                // Set before the dialog shows, so onClick reads row taps and Cancel as menu input.
                setMode((byte) 1);
                if (service.inputController != null) {
                    service.inputController.dismissPart();
                    service.inputController.clearHint();
                }
                refreshInput();
                AlertDialog.Builder builder = new AlertDialog.Builder(service);
                builder.setTitle(target.value);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.bt_cancel, this);
                builder.setItems(list, this);
                showDialog(builder);
            }
        }
    }

    /**
     * The enabled state is read before resetInput, and update runs only if it was enabled then.
     */
    public final void refreshInput() {
        AppState.needRefresh = true;
        final boolean correctMode = service.inputCore.isInputEnabled();
        service.inputController.resetInput();
        if (correctMode) {
            service.inputController.update();
        }
    }

    /**
     * A single group skips the group list and opens its checklist, several groups open the group
     * list, and an empty map shows nothing.
     */
    public final void showContactGroups() {
        if (groupedEntries != null) {
            loadDialogTexts(service);
            int i = 0;
            final int e = groupedEntries.size();
            groupKeys = new String[e];
            Iterator iterator = groupedEntries.keySet().iterator();
            if (e == 1) {
                String key = (String) iterator.next();
                groupKeys[0] = key;
                ArrayList items = (ArrayList) groupedEntries.get(key);
                selectedGroup = key;
                showList(items, (byte) 3);
            } else if (e > 1) {
                ArrayList items = new ArrayList();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    groupKeys[i++] = key;
                    items.add(key);
                }
                showList(items, (byte) 4);
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        byte code;
        switch (mode) {
            case 1:   // candidate action menu
                // Menu item clicks that open a dialog return without finishAction so it can take over. A
                // negative `which` means the Cancel button.
                if (actionCodes != null && which >= 0 && which < actionCodes.length) {
                    code = actionCodes[which];
                    switch (code) {
                        case 8:
                        case 9:
                            showDeleteConfirm(code);
                            break;
                        case 11:
                            synchronized (AppState.core) {
                                AppState.core
                                        .PlQueryCmd(target.index, 44);
                            }
                            saveWord(target);
                            finishAction();
                            break;
                        case 10:
                            showContactGroups();
                            // Mode is still 1 when neither a group list nor a checklist opened, so
                            // the menu's work ends here.
                            if (mode == 1) {
                                finishAction();
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    finishAction();
                }
                break;
            case 2:   // delete confirmation
                // Flag-1 targets run command 45 or 46 by queryFlag and keep the word in the user
                // store; other targets run command 4. Either button then finishes.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (target.hasFlag((short) 1)) {
                        synchronized (AppState.core) {
                            if (queryFlag) {
                                AppState.core.PlQueryCmd(target.index, 45);
                            } else {
                                AppState.core.PlQueryCmd(target.index, 46);
                            }
                        }
                        saveWord(target);
                    } else {
                        synchronized (AppState.core) {
                            AppState.core.PlQueryCmd(target.index, 4);
                        }
                    }
                }
                finishAction();
                break;
            case 4:   // group selection
                finishAction();
                break;
            case 3: // select contacts of a group
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String[] labels = null;
                    boolean same = false;
                    StringBuilder word;
                    InputConnection connection =
                            service.getCurrentInputConnection();
                    // When the text just before the cursor already equals currentWord, the prefix
                    // is left out so the word is not committed twice.
                    if (connection != null) {
                        CharSequence text =
                                connection.getTextBeforeCursor(currentWord.length(), 0);
                        if (text != null && currentWord.equals(text)) {
                            same = true;
                        }
                    }
                    if (same) {
                        word = new StringBuilder();
                    } else {
                        word = new StringBuilder(selectedGroup != null ? selectedGroup
                                : currentWord);
                    }
                    word.append(':');
                    // Each checked label loses its first colon, so "A : 1" appends " A  1". labels
                    // only records that something was appended.
                    for (int i = 0; i < checkedItems.length; ++i) {
                        if (checkedItems[i]) {
                            int pos = itemLabels[i].indexOf(':');
                            if (pos != -1) {
                                String key = itemLabels[i].substring(0, pos);
                                word.append(" " + key + itemLabels[i].substring(pos + 1));
                                labels = new String[1];
                            }
                        }
                    }
                    if (labels != null) {
                        service.inputController.commitString(word.toString());
                        // Counter 226 is bumped only when a string was committed.
                        AppState.prefs.addCount((short) 226);
                    }
                }
                finishAction();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        switch (mode) {
            case 4:
                if (groupKeys != null && groupKeys.length > 1) {
                    ArrayList items = (ArrayList) groupedEntries.get(groupKeys[position]);
                    dialog.dismiss();
                    selectedGroup = groupKeys[position];
                    showList(items, (byte) 3);
                }
                break;
            case 3:
                if (v instanceof CheckedTextView) {
                    checkedItems[position] = !checkedItems[position];
                    ((CheckedTextView) v).setChecked(checkedItems[position]);
                }
                break;
        }
    }

    /**
     * A null context clears the texts; clearDialogTexts relies on this.
     */
    public final void loadDialogTexts(Context context) {
        if (context == null) {
            dialogTexts = null;
        } else {
            dialogTexts = SysFileManager.read(context, "deldialog");
        }
    }

}
