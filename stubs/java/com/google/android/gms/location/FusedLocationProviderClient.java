/*
 * Stand-in for Google Play services' location client (com.google.android.gms.location), a device
 * service that cannot run here: only the members this app calls, doing the work over
 * android.location.LocationManager and answering with the real play-services-tasks Tasks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Fuses every enabled provider of LocationManager but the passive one. */
public final class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = context.getSystemService(LocationManager.class);
    }

    /** The newest fix that any provider holds, or null. */
    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }

    /** A last fix young enough, else the first new fix; null when none comes within the duration. */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        // The cancellation token is ignored in this stub, unlike Play services, which cancels the
        // pending request when the token is cancelled.
        Location last = getLastLocation().getResult();
        if (last != null && System.currentTimeMillis() - last.getTime() <= request.maxUpdateAgeMillis) {
            return Tasks.forResult(last);
        }
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        Handler handler = new Handler(Looper.getMainLooper());
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                source.trySetResult(location);
            }
        };
        requestFromActiveProviders(0, listener, Looper.getMainLooper());
        handler.postDelayed(() -> {
            manager.removeUpdates(listener);
            source.trySetResult(null);
        }, request.durationMillis);
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        requestFromActiveProviders(request.minUpdateIntervalMillis, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private void requestFromActiveProviders(long minTimeMillis, LocationListener listener, Looper looper) {
        for (String provider : manager.getProviders(true)) {
            // The passive provider is left out, so only providers that produce fixes of their own
            // are asked for updates.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, minTimeMillis, 0, listener, looper);
            }
        }
    }
}
