/*
 * Keeps the collector's location equal to the latest non-null GPS fix and clears it when the
 * provider is disabled or reports out of service, so needsUpdate and hasFix stop using a fix once
 * the provider is gone. Enabling the provider changes nothing; the next fix refills the field.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsLocationListener implements LocationListener {
    final LocationCollector owner;

    GpsLocationListener(LocationCollector collector) {
        owner = collector;
    }

    public void onLocationChanged(Location location) {
        if (location != null) {
            owner.location = location;
        }
    }

    public void onProviderDisabled(String provider) {
        owner.location = null;
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
            owner.location = null;
            break;
        }
    }
}
