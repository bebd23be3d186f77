/*
 * Presenter for the key selector in CandidateManageView. loadItems lists the saved keys as
 * checked, then the missing default keys as unchecked, and fills selectedIds along the way. Each
 * toggle rebuilds selectedIds from the checked flags, keeps key 3848 second, enables sorting only
 * when something is selected and writes the keys back. onShown schedules a one-time tip through
 * DelayedTipTask, which calls showTip.
 */
package com.baidu;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.KeySequence;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.util.ArrayList;

/**
 * Shows the selectable keys for the candidate manage view. It saves the checked set, in list
 * order, to AppState.keySequence as the session keys.
 */
class SelectorPresenter implements SortPresenterContract {
    final CandidateManageView host;
    /**
     * Ids of checked items in list order; both loadItems and setItemSelected fill it.
     */
    private ArrayList selectedIds;

    SelectorPresenter(CandidateManageView candidateManageView) {
        this.host = candidateManageView;
        this.selectedIds = new ArrayList();
    }

    @Override
    public boolean canDrag(int position) {
        return true;
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        ((ResourceItem) this.host.itemList.get(position)).checked = !selected;
        this.selectedIds = new ArrayList();
        for (int i = 0; i < this.host.itemList.size(); i++) {
            if (((ResourceItem) this.host.itemList.get(i)).checked) {
                this.selectedIds.add(Short.valueOf((short) ((ResourceItem) this.host.itemList.get(i)).id));
            }
        }
        // Key 3848 is always kept in the second slot
        for (int i = 0; i < this.selectedIds.size(); i++) {
            // Needs at least two ids: [3845,3849,3848] becomes [3845,3848,3849]. If 3848 is first,
            // it moves to index 1 and stays there on the next pass.
            if (((Short) this.selectedIds.get(i)).shortValue() == 3848 && this.selectedIds.size() != 1 && this.selectedIds.size() >= 2) {
                this.selectedIds.remove(i);
                this.selectedIds.add(1, Short.valueOf((short) 3848));
            }
        }
        // Sorting is offered only while at least one key is selected.
        this.host.notifySortEnabled(this.selectedIds.size() != 0);
        short[] keys = new short[this.selectedIds.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ((Short) this.selectedIds.get(i)).shortValue();
        }
        AppState.keySequence.setKeys(keys);
    }

    @Override
    public void loadItems() {
        // Candidates appended, unchecked, after the saved keys whenever they are not already
        // selected.
        short[] defaultKeys = {3845, 3848, 3849, 3843, 3846};
        String[] texts = SysFileManager.read(this.host.getContext(), "fl_selector");
        short[] keys = AppState.keySequence.getKeys();
        byte[] keyCodes = KeySequence.keyCodes;
        this.host.itemList = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            // Same text layout as the sortable list: key 3845 has index 5, so its name is
            // texts[10] and its label texts[11].
            int index = keys[i] & 255;
            // When the second key is 3841, it and the key after it are skipped.
            if (i == 1 && keys[i] == 3841) {
                // Together with the loop's own increment this skips keys[1] and keys[2].
                i++;
                continue;
            }
            if (index >= 0 && index < keyCodes.length) {
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.size = keyCodes[index];
                resourceItem.name = texts[(((index - 3) * 3) + 1) + 3];
                resourceItem.label = texts[(((index - 3) * 3) + 2) + 3];
                resourceItem.checked = true;
                resourceItem.id = keys[i];
                this.selectedIds.add(Short.valueOf(keys[i]));
                this.host.itemList.add(resourceItem);
            }
        }
        // Append the default keys that are not selected yet, unchecked
        for (int i = 0; i < defaultKeys.length; i++) {
            int index = defaultKeys[i] & 255;
            // Keys already in selectedIds are not listed twice.
            if (!this.selectedIds.contains(Short.valueOf(defaultKeys[i])) && index >= 0 && index < keyCodes.length) {
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.size = keyCodes[index];
                resourceItem.name = texts[((((index - 3) * 3) + 1) + 3)];
                resourceItem.label = texts[(((index - 3) * 3) + 2) + 3];
                resourceItem.checked = false;
                resourceItem.id = defaultKeys[i];
                this.host.itemList.add(resourceItem);
            }
        }
    }

    @Override
    public void onShown() {
        // Flag 2478 is set by showTip, so the tip is scheduled only until it has been shown once.
        if (!AppState.prefs.getFlag(2478)) {
            new Handler().postDelayed(new DelayedTipTask(this), 200);
        }
        this.host.notifySortEnabled(this.selectedIds.size() != 0);
    }

    public void showTip() {
        // A tip is not built while another popup is still showing.
        if (this.host.popupWindow == null || !this.host.popupWindow.isShowing()) {
            LinearLayout linearLayout = new LinearLayout(this.host.getContext());
            linearLayout.setPadding(DeviceInfo.dip2px(this.host.getContext(), 51.0f), 0, DeviceInfo.dip2px(this.host.getContext(), 51.0f), 0);
            TextView textView = new TextView(this.host.getContext());
            textView.setBackgroundResource(R.drawable.flaunch_manager_use_not_bg);
            textView.setText(R.string.flaunch_use_noti);
            textView.setTextSize(2, 12.0f);
            textView.setGravity(1);
            textView.setTextColor(-868007101);
            textView.setPadding(DeviceInfo.dip2px(this.host.getContext(), 8.0f), DeviceInfo.dip2px(this.host.getContext(), 44.0f), DeviceInfo.dip2px(this.host.getContext(), 8.0f), 0);
            linearLayout.addView(textView, new RelativeLayout.LayoutParams(-1, DeviceInfo.dip2px(this.host.getContext(), 89.0f)));
            linearLayout.setOnTouchListener(this.host);
            // The popup covers the whole screen and sends touches to the host, both through the
            // tip layout's listener and through the touch interceptor.
            this.host.popupWindow = new PopupWindow(linearLayout, -1, -1);
            this.host.popupWindow.setOutsideTouchable(true);
            this.host.popupWindow.setTouchInterceptor(this.host);
            this.host.popupWindow.showAsDropDown(this.host, 0, DeviceInfo.dip2px(this.host.getContext(), 360.0f));
            this.host.popupWindow.setTouchable(true);
            // Recording the flag stops onShown from scheduling the tip again.
            AppState.prefs.setFlag(2478, true);
        }
    }
}
