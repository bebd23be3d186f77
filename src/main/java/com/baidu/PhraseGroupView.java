/*
 * Shows the phrase groups held by AppState.core as a scrolling list and lets the user add, rename,
 * delete, open, close and enter groups through dialogs and row callbacks. init rebuilds the
 * activity's phraseList and one ListItemView per group, and each successful edit calls init again
 * so the rows match the core. A long click stores selectedIndex and offers edit or delete. Both
 * choices and both confirmations come back to onClick, where deleteMode separates a delete
 * confirmation from a name dialog. Only the latest dialog is kept, and clean dismisses it before
 * dropping the activity.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.pref.ItemListener;
import com.baidu.input.pref.ListItemView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input_epd.ImeMyPhraseActivity;
import com.baidu.input_epd.R;

import java.util.ArrayList;

public final class PhraseGroupView
  extends ScrollView
  implements DialogInterface.OnClickListener, ItemListener
{
  /**
   * Each new dialog replaces the previous reference, so clean can dismiss only the one shown last.
   */
  private AlertDialog dialog;
  /**
   * Set by showEditDialog; onClick reads it to choose between adding a group and renaming the
   * group at selectedIndex.
   */
  private boolean isNew;
  /**
   * Set when the delete item is picked and cleared by showEditDialog, so a positive click deletes
   * only after the delete prompt.
   */
  private boolean deleteMode;
  private EditText nameEdit;
  /**
   * Recorded by onLongClick and read by the edit and delete paths, so a long click must come
   * before either.
   */
  private int selectedIndex;
  private ImeMyPhraseActivity activity;
  
  public PhraseGroupView(Context context)
  {
    super(context);
    activity = ((ImeMyPhraseActivity)context);
    // -1 is MATCH_PARENT, so the view fills its parent in both directions.
    setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
  }
  
  public final void showEditDialog(boolean isNew)
  {
    this.isNew = isNew;
    deleteMode = false;
    TextView nameLabel = new TextView(activity);
    nameLabel.setTextSize(AppState.dialogFont);
    nameLabel.setText(ImeMyPhraseActivity.labels[11]);
    nameEdit = new EditText(activity);
    nameEdit.setTextSize(AppState.dialogFont);
    // Renaming prefills the field with the current name of the group at selectedIndex.
    if (!isNew) {
      nameEdit.setText(((PhraseGPInfo)activity.phraseList.get(selectedIndex)).word);
    }
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(1);
    // Top and bottom padding is fontOS shifted left by two, four times fontOS; for example 3 gives
    // 12.
    layout.setPadding(AppState.dialogPadding, AppState.fontOS << 2, AppState.dialogPadding, AppState.fontOS << 2);
    layout.addView(nameLabel);
    layout.addView(nameEdit);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    int titleIndex;
    if (isNew) {
      titleIndex = 9;
    } else {
      titleIndex = 7;
    }
    builder.setTitle(ImeMyPhraseActivity.labels[titleIndex]);
    builder.setView(layout);
    // Confirm returns to onClick with which -1 while deleteMode is false, where the name is
    // validated.
    builder.setPositiveButton(R.string.bt_confirm, this);
    builder.setNegativeButton(R.string.bt_cancel, null);
    dialog = builder.create();
    dialog.show();
  }
  
  /**
   * After this the view holds no activity, so init and the click handlers must not run again.
   */
  public final void clean()
  {
    if (dialog != null)
    {
      dialog.dismiss();
      dialog = null;
    }
    nameEdit = null;
    activity = null;
  }
  
  public final void init()
  {
    removeAllViews();
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(1);
    layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    // The list and the rows are rebuilt together, so row i and phraseList entry i both come from
    // PlPhraseGPGetInfo with index i.
    activity.phraseList = new ArrayList();
    int count = AppState.core.PlPhraseGPGetCount();
    // With no groups nothing is added and the scroll view stays empty.
    if (count > 0)
    {
      synchronized (AppState.core)
      {
        for (int i = 0; i < count; i = (short)(i + 1))
        {
          PhraseGPInfo info = new PhraseGPInfo();
          AppState.core.PlPhraseGPGetInfo(info, i);
          info.index = i;
          // The summary is label 20 followed by the phrase count; a group with 5 phrases shows
          // that label plus "5".
          info.summary = (ImeMyPhraseActivity.labels[20] + info.phrase_cnt);
          activity.phraseList.add(info);
          ListItemView itemView = new ListItemView(activity, info);
          itemView.listener = this;
          itemView.enableLongClick();
          layout.addView(itemView);
        }
      }
      addView(layout);
    }
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    AlertDialog.Builder builder = null;
    // -1 is the positive button; 0 and 1 are the positions of the two items offered in
    // onLongClick.
    if (which == -1)
    {
      if (deleteMode)
      {
        PhraseGPInfo info = (PhraseGPInfo)activity.phraseList.get(selectedIndex);
        // 2 = delete
        AppState.core.editPhraseGroup(info, (byte)2);
        init();
      }
      else
      {
        String name = nameEdit.getText().toString().trim();
        // Index into the labels used as error message; negative means the input is valid
        int error = -1;
        if (name == null)
        {
          error = 23;
        }
        else
        {
          // The name was trimmed, so only inner newlines reach the loop; "  Work " becomes "Work",
          // length 4, and is accepted, while an 11-character name gives label 22.
          int length = name.length();
          if (length == 0)
          {
            error = 23;
          }
          else if (length <= 10)
          {
            for (int i = 0; i < length; i++)
            {
              if (name.charAt(i) == '\n')
              {
                error = 24;
                break;
              }
            }
          }
          else
          {
            error = 22;
          }
        }
        if (error < 0)
        {
          PhraseGPInfo info;
          int operation;
          if (isNew)
          {
            info = new PhraseGPInfo();
            info.word = name;
            info.is_open = true;
            // 3 = add
            operation = 3;
          }
          else
          {
            info = (PhraseGPInfo)activity.phraseList.get(selectedIndex);
            info.word = name;
            // 1 = modify
            operation = 1;
          }
          // A negative result means the core refused the edit; a failed add reports label 33 and a
          // failed rename label 25.
          if (AppState.core.editPhraseGroup(info, (byte)operation) >= 0)
          {
            init();
          }
          else if (operation == 3)
          {
            error = 33;
          }
          else
          {
            error = 25;
          }
        }
        // Validation and core failures share one message dialog, shown by the common code at the
        // end.
        if (error >= 0)
        {
          builder = new AlertDialog.Builder(activity);
          builder.setMessage(ImeMyPhraseActivity.labels[error]);
          builder.setNeutralButton(R.string.bt_confirm, null);
        }
      }
    }
    else if (which == 0)
    {
      showEditDialog(false);
    }
    else if (which == 1)
    {
      // The confirmation's yes button comes back as which -1 with deleteMode set, which performs
      // the delete.
      deleteMode = true;
      builder = new AlertDialog.Builder(activity);
      builder.setMessage(ImeMyPhraseActivity.labels[14]);
      builder.setPositiveButton(R.string.bt_yes, this);
      builder.setNegativeButton(R.string.bt_no, null);
    }
    if (builder != null)
    {
      dialog = builder.create();
      dialog.show();
    }
  }
  
  @Override
  public final void onClickButton(int index)
  {
    PhraseGPInfo info = (PhraseGPInfo)activity.phraseList.get(index);
    // The open state is flipped, saved as a modify, and the list reloaded to show it.
    info.is_open = !info.is_open;
    AppState.core.editPhraseGroup(info, (byte)1);
    init();
  }
  
  @Override
  public final void onClickPanel(int index)
  {
    PhraseGPInfo info = (PhraseGPInfo)activity.phraseList.get(index);
    // Hands the group id to the activity, which then shows that group's phrases.
    activity.initPhraseList(info.getGroup_id());
  }
  
  @Override
  public final void onLongClick(int index)
  {
    selectedIndex = index;
    // Position 0 leads to the edit dialog and position 1 to the delete prompt, matching the which
    // values handled in onClick.
    CharSequence[] items = new CharSequence[2];
    items[0] = ImeMyPhraseActivity.labels[2];
    items[1] = ImeMyPhraseActivity.labels[1];
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setItems(items, this);
    dialog = builder.create();
    dialog.show();
  }
}
