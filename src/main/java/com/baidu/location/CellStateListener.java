/*
 * Passes each non-null cell location change to the collector's updateCellInfo, printing and
 * swallowing any exception so a failed update never escapes the telephony callback.
 */
package com.baidu.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

class CellStateListener extends PhoneStateListener {
    final LocationCollector owner;

    public CellStateListener(LocationCollector collector) {
        owner = collector;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (location != null) {
            try {
                owner.updateCellInfo(location);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
