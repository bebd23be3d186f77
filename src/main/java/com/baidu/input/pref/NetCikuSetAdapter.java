/*
 * Supplies the rows of a single-choice list whose labels come from the networksyn string array,
 * and tracks which row is selected. The selection starts at -1, is reloaded from the CIKUPCIMPORT
 * preference whenever a new row view is inflated, and can be set with setSelectedIndex.
 * CikuImportClickListener reads it back with getSelectedIndex to save it.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

public class NetCikuSetAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * A value of -1 means nothing is chosen yet; getView then shows row 0 as checked.
     */
    private int selectedIndex = -1;

    public NetCikuSetAdapter(Context context) {
        items = context.getResources().getStringArray(R.array.networksyn);
        this.context = context;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position < items.length) {
            return items[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only once; label, hint and check state are set on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (RelativeLayout) inflater.inflate(R.layout.net_ciku_set_item, null);

            // The stored flag selects the first item when true, the second otherwise
            SharedPreferences prfs = AppState.getPrefs(context);
            if (prfs != null) {
                boolean isChecked = prfs.getBoolean("CIKUPCIMPORT", true);
                // This overwrites any value given to setSelectedIndex each time a fresh view is
                // inflated; a missing key counts as true, which selects row 0.
                selectedIndex = isChecked ? 0 : 1;
            }
        }

        ((TextView) convertView.findViewById(R.id.labelTxt)).setText(items[position]);
        // Only the first row shows a hint; other rows clear it because a recycled view may still
        // hold the first row's text.
        if (position == 0)
            ((TextView) convertView.findViewById(R.id.hintTxt)).setText(AppStrings.strings[92]);
        else
            ((TextView) convertView.findViewById(R.id.hintTxt)).setText("");

        // Each row is checked or unchecked to match the current selection.
        ((RadioButton) convertView.findViewById(R.id.radioBtn)).setChecked(
                (position == selectedIndex) || (selectedIndex == -1 && position == 0));
        return convertView;
    }

}
