/*
 * Stand-in for Google Play services' location client (com.google.android.gms.location), a device
 * service that cannot run here: only the members this app calls, doing the work over
 * android.location.LocationManager and answering with the real play-services-tasks Tasks.
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
