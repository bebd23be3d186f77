/*
 * Tracks how many satellites take part in the current GPS fix and when that count fell below
 * three, for needsUpdate's 15 s expiry and for hasFix. Status code 2 clears the location; code 4
 * refreshes the GpsStatus snapshot and counts satellites with usedInFix. Nothing runs once stop
 * has nulled locationManager.
 */
package com.baidu.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;

class GpsStatusListener implements GpsStatus.Listener {
    final LocationCollector owner;   

    GpsStatusListener(LocationCollector collector) {
        owner = collector;
    }

    public void onGpsStatusChanged(int code) {
        if (owner.locationManager != null) {
            switch (code) {
                case 2:
                    owner.location = null;
                    break;
                case 4:
                    // The first status event allocates the snapshot; later events refill the same
                    // object in place.
                    if (owner.gpsStatus == null) {
                        owner.gpsStatus = owner.locationManager.getGpsStatus(null);
                    } else {
                        owner.locationManager.getGpsStatus(owner.gpsStatus);
                    }
                    int gpsCount = 0;
                    for (GpsSatellite satellite : owner.gpsStatus.getSatellites()) {
                        if (satellite.usedInFix()) {
                            gpsCount++;
                        }
                    }
                    // remember when the fix was lost
                    if (gpsCount < 3 && owner.gpsSatelliteCount >= 3) {
                        owner.gpsLostTime = System.currentTimeMillis();
                    }
                    owner.gpsSatelliteCount = gpsCount;		
            }
        }
    }
}
