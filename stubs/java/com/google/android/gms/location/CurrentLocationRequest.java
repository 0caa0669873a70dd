/*
 * Stand-in for Google Play services' location client (com.google.android.gms.location), a device
 * service that cannot run here: only the members this app calls, doing the work over
 * android.location.LocationManager and answering with the real play-services-tasks Tasks.
 */
package com.google.android.gms.location;

/** One fix: a last one no older than maxUpdateAgeMillis, else the first new one within durationMillis. */
public final class CurrentLocationRequest {
    final long durationMillis;
    final long maxUpdateAgeMillis;

    private CurrentLocationRequest(long durationMillis, long maxUpdateAgeMillis) {
        this.durationMillis = durationMillis;
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
    }

    public static final class Builder {
        private long durationMillis = Long.MAX_VALUE;
        private long maxUpdateAgeMillis = 60000;

        public Builder setDurationMillis(long millis) {
            durationMillis = millis;
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long millis) {
            maxUpdateAgeMillis = millis;
            return this;
        }

        /** The providers' fixes are handed on as they are, as fine as the permission gave them. */
        public Builder setGranularity(int granularity) {
            return this;
        }

        /** Only high accuracy is asked for here: every provider that is on is used. */
        public Builder setPriority(int priority) {
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(durationMillis, maxUpdateAgeMillis);
        }
    }
}
