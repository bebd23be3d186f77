/*
 * Array adapter for the candidate dialog lists that draws every row's text in black, whether the
 * layout gives a multiple-choice row or a plain one. ArrayAdapter still builds and reuses the
 * rows, so only the colour is changed here.
 */
package com.baidu.input.ime.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

class ColorTextAdapter extends ArrayAdapter {

    final CandidateActionDialog owner;

    ColorTextAdapter(CandidateActionDialog owner,
            Context context, int resource, List objects) {
        super(context, resource, objects);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setTextColor(Color.BLACK);
            } else {
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
        return view;
    }
}
