/*
 * Delivers one location to a callback. It checks location permission, then takes the best
 * last-known fix from the network and GPS providers. If neither has a cached fix, it requests a
 * single update from each enabled provider on the main looper. lastLocation is instance state
 * shared by all calls and listeners, and isBetterLocation decides each time whether a new fix
 * replaces it. CallbackHolder makes sure the caller's callback fires at most once per request,
 * even when two providers answer.
 */
package app.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public class LocationFetcher {

    /**
     * Best fix seen so far by this instance; it persists across calls, so a later call can answer
     * from it at once.
     */
    private Location lastLocation;

    public void requestLocation(Context context, ResultCallback<Location> callback) {
        CallbackHolder holder = new CallbackHolder(callback);
        // Either fine or coarse permission is enough; with neither, the callback gets null at
        // once.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            holder.accept(null);
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            holder.accept(null);
            return;
        }

        // The network fix is considered before GPS, and each replaces lastLocation only if
        // isBetterLocation accepts it.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null && isBetterLocation(location, lastLocation)) {
                lastLocation = location;
            }
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null && isBetterLocation(location, lastLocation)) {
                lastLocation = location;
            }
        }

        // With no cached fix and both providers disabled, the callback gets null.
        Location loc = lastLocation;
        if (loc == null) {
            // provider ends up as the last enabled provider; when both are enabled, both get a
            // single-update request that shares the same holder.
            String provider = null;
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
                requestUpdate(locationManager, provider, holder);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
                requestUpdate(locationManager, provider, holder);
            }
            if (provider == null) {
                holder.accept(null);
            }
        } else {
            holder.accept(loc);
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUpdate(final LocationManager locationManager, final String provider, final CallbackHolder holder) {
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                if (isBetterLocation(location, lastLocation)) {
                    lastLocation = location;
                    if (holder != null) {
                        holder.accept(location);
                    }
                }
                final LocationListener listener = this;
                CommonUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        locationManager.removeUpdates(listener);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * With no current fix, any fix wins. From the same provider, a fix that is not older wins
     * (timeDelta >= 0). From different providers, one more than two minutes newer wins and one
     * more than two minutes older loses. Within that window, the smaller accuracy radius wins: a
     * GPS fix 60 s newer with accuracy 10 against a network fix of 50 gives accuracyDelta -40, so
     * true.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (isSameProvider(location.getProvider(), currentBestLocation.getProvider())) {
            if (timeDelta < 0) {
                return false;
            }

            return true;
        }

        // more than two minutes newer
        if (timeDelta > 2 * 60 * 1000) {
            return true;
        }
        // more than two minutes older
        else if (timeDelta < -2 * 60 * 1000) {
            return false;
        }

        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        return accuracyDelta < 0;
    }

    /**
     * Null-safe equality; two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Clears its reference after the first accept, so later results are ignored; an accept(null)
     * also uses up the callback.
     */
    private static class CallbackHolder implements ResultCallback<Location> {
        CallbackHolder(ResultCallback<Location> cb) {
            this.callback = cb;
        }

        ResultCallback<Location> callback;

        @Override
        public void accept(Location param) {
            if (callback != null) {
                callback.accept(param);
                callback = null;
            }
        }
    }
}
