/*
 * Multiple-choice list for deleting phrases, or phrase groups in the activity's group mode. The
 * call order is init(category), then checking through taps or applyCheckMode, then pruneUnchecked,
 * then showDeleteDialog, with onClick running on confirm. Checked positions are used directly as
 * indexes into the activity's phraseList or selectedList, so those lists must stay unchanged from
 * init until the delete. clean dismisses any dialog and drops the activity, so no other call may
 * follow it.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_epd.ImeMyPhraseActivity;
import com.baidu.input_epd.R;

import java.util.ArrayList;

public final class PhraseDeleteListView extends ListView implements
        DialogInterface.OnClickListener {
    private ImeMyPhraseActivity activity;
    private AlertDialog dialog;
    private SparseBooleanArray checked;
    private int category;

    public PhraseDeleteListView(Context context) {
        super(context);
        activity = (ImeMyPhraseActivity) context;
        // 2 is CHOICE_MODE_MULTIPLE.
        setChoiceMode(2);
    }

    public final void clean() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        checked = null;
        activity = null;
    }

    /**
     * 2 checks every row, 4 inverts each row's current state, and any other value unchecks every
     * row.
     */
    public final void applyCheckMode(int checkMode) {
        int count = getCount();
        boolean allChecked = checkMode == 2;

        for (short i = 0; i < count; i++) {
            if (checkMode == 4) {
                allChecked = !isItemChecked(i);
            }
            setItemChecked(i, allChecked);
        }
    }

    public final void init(int category) {
        this.category = category;
        ArrayList<String> phraseStrings = new ArrayList();
        // Group mode lists group words; otherwise each row shows the phrase as "code=word".
        int phraseCount = activity.groupMode ? activity.phraseList.size() :
                activity.selectedList.size();

        for (int i = 0; i < phraseCount; ++i) {
            StringBuilder sb = new StringBuilder();
            if (activity.groupMode)
                sb.append(((PhraseGPInfo) activity.phraseList.get(i)).word);
            else {
                PhraseInfo phraseInfo = (PhraseInfo) activity.selectedList.get(i);
                sb.append(phraseInfo.code);
                sb.append('=');
                sb.append(phraseInfo.word);
            }
            phraseStrings.add(sb.toString());
        }

        setAdapter(new ArrayAdapter<String>(activity, android.R.layout
                .simple_list_item_multiple_choice, phraseStrings));
    }

    /**
     * Keeps only the true entries of the checked positions and returns their count, or 0 when
     * nothing was ever checked. The result is stored in checked for showDeleteDialog and onClick.
     */
    public final int pruneUnchecked() {
        checked = getCheckedItemPositions();
        if ((checked == null) || (checked.size() <= 0)) {
            return 0;
        }
        // Walks backwards because delete shifts the later entries down.
        for (int i = checked.size() - 1; i >= 0; --i) {
            if (checked.valueAt(i))
                continue;
            checked.delete(checked.keyAt(i));
        }
        return checked.size();
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // With nothing checked, the dialog only reports that through label 26 and has a single
        // button.
        if ((this.checked == null) || (this.checked.size() <= 0))
            builder.setMessage(ImeMyPhraseActivity.labels[26])
                    .setNeutralButton(R.string.bt_confirm, null);
        else {
            String confirmation = activity.groupMode ? ImeMyPhraseActivity
                    .labels[28] : ImeMyPhraseActivity.labels[27];
            // '#' in the message is replaced by the number of checked items
            int phr = confirmation.indexOf('#');
            if (phr >= 0) {
                // Only the first '#' is replaced, so "x # y" with 3 checked becomes "x 3 y".
                confirmation = confirmation.substring(0, phr) + checked.size()
                        + confirmation.substring(phr + 1);
            }
            builder.setMessage(confirmation)
                    .setPositiveButton(R.string.bt_confirm, this)
                    .setNegativeButton(R.string.bt_cancel, null);
        }

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int btnID) {
        // -1 is DialogInterface.BUTTON_POSITIVE; cancel has no listener.
        if (btnID == -1) {
            int size = this.checked.size();
            // Edits run under the lock on AppState.core, starting from the highest checked
            // position.
            synchronized (AppState.core) {
                for (int i = size - 1; i >= 0; --i) {
                    int id = checked.keyAt(i);

                    if (activity.groupMode)
                        AppState.core.editPhraseGroup((PhraseGPInfo) activity.phraseList.get(id), (byte) 2);
                    else
                        AppState.core.editPhrase((PhraseInfo) activity.selectedList
                                .get(id), (byte) 2);
                }
            }

            // Reloads the activity's list, which rebuilds this view's content from the new data.
            if (activity.groupMode)
                activity.initGroupList();
            else
                activity.initPhraseList(category);
        }
    }
}
