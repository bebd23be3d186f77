/*
 * Hosts the notification list, an empty-state text and a bottom bar for deleting selected records.
 * setData builds an adapter only when the center has records, and with no adapter, setMode and
 * setAllChecked do nothing and refreshView shows the empty text. Mode 1 turns on check mode with
 * this view as the selection listener, so the delete button and the activity's check-all state
 * follow the selection count. Mode 0 returns to the normal list and hides the bar.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeNotiCenterActivity;
import com.baidu.input_epd.R;

public final class NotiListView extends FrameLayout implements View.OnClickListener, SelectionListener {
    private NotiListAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    private LinearLayout bottomBar;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * 0 means normal and 1 means check mode; setMode stores any other value but changes nothing
     * else.
     */
    private byte mode;

    public NotiListView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout root = (RelativeLayout)mInflater.inflate(R.layout.noti_list, null);
        listView = (ListView)root.findViewById(R.id.noti_list);
        listView.setDividerHeight(0);
        emptyView = (TextView)root.findViewById(R.id.noti_list_empty);
        bottomBar = (LinearLayout)root.findViewById(R.id.noti_list_bottom);
        deleteButton = (Button)root.findViewById(R.id.noti_list_delete);
        cancelButton = (Button)root.findViewById(R.id.noti_list_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addView(root);
      }

    /**
     * A null or empty center leaves no adapter, so the list shows the empty text and mode changes
     * are ignored.
     */
    public void setData(NotificationCenter cache) {
        if (cache == null || cache.getCount() <= 0) {
            adapter = null;
        } else {
            adapter = new NotiListAdapter(getContext(), cache);
        }
        listView.setAdapter(adapter);
        refreshView();
    }

    public void setAllChecked(boolean checked) {
        if (mode == 1 && adapter != null) {
            adapter.setAllChecked(checked);
        }
    }

    // SelectionListener
    @Override
    public void onSelectionCountChanged(int selectionCount) {
        // With nothing selected, delete is disabled. The activity's check-all state is on only
        // when every record in the shared queue is selected.
        if (selectionCount == 0) {
            deleteButton.setEnabled(false);
            ((ImeNotiCenterActivity)getContext()).setCheckOn(false);
        } else {
            deleteButton.setEnabled(true);
            ((ImeNotiCenterActivity)getContext()).setCheckOn(selectionCount == AppState.sharedQueue.getCount());
        }
    }

    public byte getMode() {
        return mode;
    }

    @Override
    public void onClick(View v) {
        // Both buttons end check mode through the activity's setSelect(false); only delete removes
        // the marked records first.
        switch (v.getId()) {
            case R.id.noti_list_delete:
                adapter.delete();
                refreshView();
                break;
            case R.id.noti_list_cancel:
                break;
        }
        ((ImeNotiCenterActivity)getContext()).setSelect(false);
    }

    public void refreshView() {
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // The background colour follows whether the row count is even; for example, 4 rows
            // pick list_even and 3 rows pick list_odd.
            if (adapter.getCount() % 2 == 0) {
                listView.setBackgroundResource(R.color.list_even);
            } else {
                listView.setBackgroundResource(R.color.list_odd);
            }
        }
    }

    public void setMode(byte newMode) {
        // Returns without a change when there is no adapter or the mode is the same, so repeating
        // a mode keeps the current selection.
        if (adapter == null || newMode == mode) {
            return;
        }
        mode = newMode;
        switch (newMode) {
            case 1: // check mode
                adapter.setCheckMode(true, this);
                bottomBar.setVisibility(View.VISIBLE);
                // Delete starts disabled because entering check mode clears every selection.
                deleteButton.setEnabled(false);
                break;
            case 0: // normal mode
                adapter.setCheckMode(false, null);
                bottomBar.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        requestLayout();
    }
}
