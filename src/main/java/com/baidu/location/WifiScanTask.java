/*
 * While running and not paused, starts a Wi-Fi scan if Wi-Fi is on and reposts itself every
 * locateInterval ms.
 */
package com.baidu.location;

class WifiScanTask implements Runnable {
    final LocationCollector owner;

    WifiScanTask(LocationCollector collector) {
        owner = collector;
    }

    public void run() {
        if (!owner.stopped && !owner.paused) {
            try {
                if (owner.wifiManager.isWifiEnabled()) {
                    if (!owner.wifiManager.startScan());
                }
                owner.handler.postDelayed(owner.wifiScanTask, owner.locateInterval);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Clearing the field ends the cycle until buildLocateResult or start posts a new
                // task.
                owner.wifiScanTask = null;
            }
        }
    }
}
