/*
 * Shows a short toast whose text is chosen from the button's updateResult after a plugin download
 * completes.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.input_epd.R;

class UpdateResultHandler extends Handler {

    final OfflineVoicePluginStatusButton owner;

    UpdateResultHandler(OfflineVoicePluginStatusButton button) {
        super();
        owner = button;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // For a value outside 0 to 2, toastText keeps its previous value, which starts out empty.
        switch (owner.updateResult)
        {
            case 0:
                owner.toastText = owner.getResources().getString(R.string.offlinevoice_update_success);
                break;

            case 1:
                owner.toastText = owner.getResources().getString(R.string.offlinevoice_switch_to_lowversion_success);
                break;

            case 2:
                owner.toastText = owner.getResources().getString(R.string.offlinevoice_switch_to_highversion_success);
                break;
        }
        Toast.makeText(owner.context, owner.toastText, Toast.LENGTH_SHORT).show();
    }
}
