/*
 * Stand-in for Google Play services' location client (com.google.android.gms.location), a device
 * service that cannot run here: only the members this app calls, doing the work over
 * android.location.LocationManager and answering with the real play-services-tasks Tasks.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    /** Every request here needs the same thing: location turned on. */
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
