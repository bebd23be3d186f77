/*
 * Confirms deletion in the detail view. On the positive button it finds the shown record in the
 * shared queue by its key, removes it, and returns the notification center activity to its list.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeNotiCenterActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final NotiDetailView owner;

    DeleteConfirmListener(NotiDetailView notiDetailView) {
        owner = notiDetailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int index = AppState.sharedQueue.indexOfKey(owner.notiInfo.key);
            AppState.sharedQueue.removeAt(index);
            ((ImeNotiCenterActivity)owner.getContext()).showList();
        }
    }
}
