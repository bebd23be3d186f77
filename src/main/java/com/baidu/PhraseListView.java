/*
 * Lists the phrases of one group as "code=word" rows and edits them through dialogs that write
 * back to AppState.core. init fills the activity's selectedList and the adapter rows in one loop,
 * so an adapter position indexes selectedList directly. A click opens the edit dialog for that
 * row, a long click asks to delete it, and showEditDialog(true) opens an empty dialog for a new
 * phrase. Each confirm returns to onClick, which uses deleteMode and isNew to choose delete, add
 * or modify, validates the fields and reloads the group after a successful change.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_epd.ImeMyPhraseActivity;
import com.baidu.input_epd.R;

import java.util.ArrayList;

public final class PhraseListView
  extends ListView
  implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  private AlertDialog dialog;
  /**
   * Set by onItemClick or onItemLongClick; each read checks it against selectedList's size first.
   */
  private int selectedIndex;
  private EditText codeEdit;
  private EditText wordEdit;
  private EditText posEdit;
  /**
   * Kept so onClick can reload the same group and so new phrases are added to it.
   */
  public int groupId;
  private boolean isNew;
  /**
   * Set only by onItemLongClick and cleared by showEditDialog, so a confirm deletes only after the
   * delete prompt.
   */
  private boolean deleteMode;
  private ImeMyPhraseActivity activity;
  
  public PhraseListView(Context context)
  {
    super(context);
    activity = ((ImeMyPhraseActivity)context);
    setOnItemClickListener(this);
    setOnItemLongClickListener(this);
    // 2 is CHOICE_MODE_MULTIPLE.
    setChoiceMode(2);
  }
  
  public final void showEditDialog(boolean isNew)
  {
    deleteMode = false;
    this.isNew = isNew;
    TextView codeLabel = new TextView(activity);
    codeLabel.setTextSize(AppState.dialogFont - 1);
    codeLabel.setText(ImeMyPhraseActivity.labels[12]);
    TextView wordLabel = new TextView(activity);
    wordLabel.setTextSize(AppState.dialogFont - 1);
    wordLabel.setText(ImeMyPhraseActivity.labels[13]);
    TextView posLabel = new TextView(activity);
    posLabel.setTextSize(AppState.dialogFont - 1);
    posLabel.setText(ImeMyPhraseActivity.labels[30]);
    codeEdit = new EditText(activity);
    // 145 combines TYPE_CLASS_TEXT (1) with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144).
    codeEdit.setInputType(145);
    codeEdit.setTextSize(AppState.dialogFont);
    wordEdit = new EditText(activity);
    wordEdit.setMaxHeight((int)(100.0F * AppState.sysScale));
    wordEdit.setTextSize(AppState.dialogFont);
    posEdit = new EditText(activity);
    // 2 is TYPE_CLASS_NUMBER and the filter keeps one character, so the position typed is a single
    // digit from 0 to 9.
    posEdit.setInputType(2);
    posEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
    posEdit.setTextSize(AppState.dialogFont);
    if (!isNew)
    {
      // If the index no longer fits the list, the fields are left empty.
      if (selectedIndex < activity.selectedList.size())
      {
        PhraseInfo info = (PhraseInfo)activity.selectedList.get(selectedIndex);
        codeEdit.setText(info.code);
        wordEdit.setText(info.word);
        posEdit.setText(String.valueOf(info.pos));
      }
    }
    else {
      // A new phrase starts at position 0.
      posEdit.setText(String.valueOf(0));
    }
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(1);
    layout.setPadding(AppState.dialogPadding, 0, AppState.dialogPadding, 0);
    layout.addView(codeLabel);
    layout.addView(codeEdit);
    layout.addView(wordLabel);
    layout.addView(wordEdit);
    layout.addView(posLabel);
    layout.addView(posEdit);
    ScrollView scrollView = new ScrollView(activity);
    scrollView.addView(layout);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setIcon(R.drawable.noti);
    int titleIndex;
    if (isNew) {
      titleIndex = 10;
    } else {
      titleIndex = 8;
    }
    builder.setTitle(ImeMyPhraseActivity.labels[titleIndex]);
    builder.setView(scrollView);
    builder.setPositiveButton(R.string.bt_confirm, this);
    builder.setNegativeButton(R.string.bt_cancel, null);
    dialog = builder.create();
    dialog.show();
  }
  
  public final void clean()
  {
    if (dialog != null)
    {
      dialog.dismiss();
      dialog = null;
    }
    codeEdit = null;
    wordEdit = null;
    posEdit = null;
    activity = null;
  }
  
  public final void init(int groupId)
  {
    // selectedList and the row texts are built in the same loop, so row i shows entry i.
    this.groupId = groupId;
    activity.selectedList = new ArrayList();
    ArrayList items = new ArrayList();
    int count = AppState.core.PlPhraseGetCount(groupId);
    synchronized (AppState.core)
    {
      for (int i = 0; i < count; i++)
      {
        PhraseInfo info = new PhraseInfo();
        AppState.core.PlPhraseGetInfo(info, i);
        activity.selectedList.add(info);
        // Row text joins code and word with "=", so code "hi" and word "hello" show "hi=hello".
        items.add(info.code + "=" + info.word);
      }
    }
    setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    // Index into the labels used as error message; negative means the input is valid
    int error = 16;
    if (which == -1)
    {
      if (deleteMode)
      {
        // A stale index ends the delete silently, with no message and no reload.
        if (selectedIndex < activity.selectedList.size())
        {
          // 2 = delete
          AppState.core.editPhrase((PhraseInfo)activity.selectedList.get(selectedIndex), (byte)2);
          init(groupId);
        }
      }
      else
      {
        // The code is lower-cased before validation, so "AB1" is checked and stored as "ab1".
        String code = codeEdit.getText().toString().toLowerCase().trim();
        String word = wordEdit.getText().toString().trim();
        String posText = posEdit.getText().toString().trim();
        if (code.length() > 0)
        {
          if (word.length() <= 0)
          {
            error = 17;
          }
          else if ((posText.length() > 0) && (posText.matches("\\d*")))
          {
            int codeLength = code.length();
            if (codeLength != 0)
            {
              if (codeLength <= 63)
              {
                // The code may only hold digits and lower-case letters
                error = -1;
                for (int i = 0; i < codeLength; i++)
                {
                  char ch = code.charAt(i);
                  // Only digits and lower-case letters pass: "ab1" is accepted, "a_b" stops at '_'
                  // with label 16, and more than 63 characters gives label 18.
                  if ((ch == '\n') || (((ch < '0') || (ch > '9')) && ((ch < 'a') || (ch > 'z'))))
                  {
                    error = 16;
                    break;
                  }
                }
              }
              else
              {
                error = 18;
              }
            }
            if (error < 0)
            {
              int wordLength = word.length();
              if (wordLength == 0)
              {
                error = 17;
              }
              else if (wordLength <= 63)
              {
                // The word must be 1 to 63 characters with no inner newline (label 17); a longer
                // word gives label 19.
                for (int i = 0; i < wordLength; i++)
                {
                  if (word.charAt(i) == '\n')
                  {
                    error = 17;
                    break;
                  }
                }
              }
              else
              {
                error = 19;
              }
            }
          }
          else
          {
            error = 31;
          }
        }
        if (error < 0)
        {
          PhraseInfo info;
          int operation;
          if (isNew)
          {
            info = new PhraseInfo();
            info.group_id = groupId;
            // 3 = add
            operation = 3;
          }
          else
          {
            // A stale index ends the modify without message or change.
            if (selectedIndex >= activity.selectedList.size()) {
              return;
            }
            info = (PhraseInfo)activity.selectedList.get(selectedIndex);
            // 1 = modify
            operation = 1;
            // An edit that changes nothing returns without calling the core or reloading.
            if ((info.code.equals(code)) && (info.word.equals(word)) && (info.pos == Integer.parseInt(posText))) {
              return;
            }
          }
          info.code = code;
          info.word = word;
          // parseInt gets a non-empty, all-digit string here, and the field holds a single
          // character.
          info.pos = Integer.parseInt(posText);
          int result = AppState.core.editPhrase(info, (byte)operation);
          // A rejected edit reloads the list so that the cached entry matches the core again.
          if ((result < 0) && (operation == 1)) {
            init(groupId);
          }
          // Code -10012 has its own message (34) for either operation; other failures report 32
          // for an add and 21 for a modify.
          if (result >= 0)
          {
            init(groupId);
          }
          else if (result == -10012)
          {
            error = 34;
          }
          else if (operation == 3)
          {
            error = 32;
          }
          else
          {
            error = 21;
          }
        }
        if (error >= 0)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(ImeMyPhraseActivity.labels[error]);
          builder.setNeutralButton(R.string.bt_confirm, null);
          dialog = builder.create();
          dialog.show();
        }
      }
    }
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    selectedIndex = position;
    // showEditDialog checks the index itself before prefilling the fields.
    showEditDialog(false);
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    // Out-of-range rows are ignored, but true is still returned, consuming the long click so no
    // normal click follows.
    if (position < activity.selectedList.size())
    {
      selectedIndex = position;
      deleteMode = true;
      String prompt = ImeMyPhraseActivity.labels[15];
      PhraseInfo info = (PhraseInfo)activity.selectedList.get(position);
      String code = info.code;
      String word = info.word;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // The prompt is followed on a new line by the row as code=word.
      builder.setMessage(prompt + "\n" + code + "=" + word);
      builder.setPositiveButton(R.string.bt_confirm, this);
      builder.setNegativeButton(R.string.bt_cancel, null);
      dialog = builder.create();
      dialog.show();
    }
    return true;
  }
}
