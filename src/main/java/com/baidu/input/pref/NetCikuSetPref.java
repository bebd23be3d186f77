/*
 * Shows a dialog with a radio list of dictionaries. Tapping a row moves the radio check and
 * records the index in the adapter. The OK button hands off to CikuImportClickListener.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

/**
 * Set the current dictionary's preference class.
 */
public class NetCikuSetPref extends AbsCustPref implements AdapterView.OnItemClickListener {
  /** Current Dialog's list of Items.*/
  private ListView listView;

  /** Dialog's adapter.*/
  BaseAdapter adapter;

  /** Dialog's Context.*/
  Context context;

  /** Set Dictionary.*/
  public NetCikuSetPref(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  /** Set the current dictionary of the Dialog's style and list adapter.*/
  @Override
  protected void handleClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The neutral button has no listener, so it only dismisses the dialog.
    builder.setPositiveButton(android.R.string.ok, new CikuImportClickListener(this));
    builder.setNeutralButton(android.R.string.cancel, null);
    builder.setTitle(AppStrings.texts[91]);

    // A new adapter is made for each click, so the selection starts from the adapter's own initial
    // state.
    adapter = new NetCikuSetAdapter(context);
    listView = new ListView(context);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    builder.setView(listView);
    builder.create().show();
  }

  /** Set the current dictionary for the local dictionary list.*/
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    NetCikuSetAdapter  setAdapter = (NetCikuSetAdapter) adapter;
    int selectedIndex = setAdapter.getSelectedIndex();
    // Tapping the row that is already selected changes nothing.
    if (selectedIndex != position) {
      RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioBtn);
      radioButton.setChecked(true);

      // INVALID_POSITION means no row was selected before, so there is no radio button to uncheck.
      if (selectedIndex != ListView.INVALID_POSITION) {
        // The radio button of the earlier row is unchecked directly in its view rather than by
        // rebinding the list.
        View preSelectedItem = listView.getChildAt(selectedIndex);
        radioButton = (RadioButton) preSelectedItem.findViewById(R.id.radioBtn);
        radioButton.setChecked(false);
      }
      setAdapter.setSelectedIndex(position);
    }
  }
}
