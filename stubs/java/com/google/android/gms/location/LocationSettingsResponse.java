/*
 * Stand-in for Google Play services' location client (com.google.android.gms.location), a device
 * service that cannot run here: only the members this app calls, doing the work over
 * android.location.LocationManager and answering with the real play-services-tasks Tasks.
 */
package com.google.android.gms.location;

/** The answer of a settings check that passed. */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
