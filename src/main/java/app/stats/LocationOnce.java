/*
 * Location listener that stores the first reported latitude and longitude in PrefsStore, then
 * unregisters itself from the LocationManager it was built with, so each registration records at
 * most one fix. The status and provider callbacks do nothing.
 */
package app.stats;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

public final class LocationOnce implements LocationListener {
    public final LocationManager locationManager;

    public LocationOnce(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Coordinates are narrowed to float so PrefsStore stores them, since it skips Double
        // values; this drops precision beyond about seven significant digits.
        PrefsStore.putValue("Latitude", (float) location.getLatitude());
        PrefsStore.putValue("Longitude", (float) location.getLongitude());
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(@NonNull String s) {
    }

    @Override
    public void onProviderDisabled(@NonNull String s) {
    }

}
