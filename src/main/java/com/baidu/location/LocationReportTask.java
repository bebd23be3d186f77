/*
 * Periodic report step for Background mode: while running and not paused, a change seen by
 * needsUpdate makes it snapshot the current cell, Wi-Fi and GPS inputs into the last* fields,
 * build the signed string and give it to each ResultListener. It then reposts itself after
 * interval ms.
 */
package com.baidu.location;

class LocationReportTask implements Runnable {
    final LocationCollector owner;

    LocationReportTask(LocationCollector collector) {
        owner = collector;
    }

    public void run() {
        if (!owner.stopped && !owner.paused) {
            if (owner.needsUpdate()) {
                owner.lastLac = owner.lac;
                owner.lastCellId = owner.cellId;
                owner.lastWifiList = owner.wifiList;
                owner.lastLocation = owner.location;

                if (owner.buildRequest() && owner.callbacks != null) {
                    for (int i = 0; i < owner.callbacks.size(); ++i) {
                        ResultListener resultlisener = (ResultListener) owner.callbacks.get(i);
                        resultlisener.onResult(owner.locString);
                    }
                    owner.lastResult = owner.locString;
                }
            }
            owner.handler.postDelayed(owner.reportTask, owner.interval);
        }
    }
}
