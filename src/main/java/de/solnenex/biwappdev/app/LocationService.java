/*
 * Background service that tracks the device location and broadcasts new coordinates. onStart
 * registers one listener with both the network and GPS providers. Each fix is passed through
 * isBetterLocation against the last broadcast fix. An accepted fix is stored and sent as a
 * "LocationAction" broadcast with latitude, longitude and provider extras. onDestroy unregisters
 * the listener, so it relies on onStart having run first.
 */
package de.solnenex.biwappdev.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

@SuppressLint("NewApi")
public class LocationService extends Service {

    /**
     * Created once in onCreate and reused for every broadcast, so each send overwrites the same
     * three extras.
     */
    Intent intent;
    public static final String BROADCAST_ACTION = "LocationAction";
    public LocationManager locationManager;
    public MyLocationListener listener;
    /**
     * The last fix broadcast; each new fix is compared against it by isBetterLocation.
     */
    public Location previousBestLocation = null;

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A repeated start keeps the one listener, whose requests below then replace the earlier
        // ones, so onDestroy removes them all.
        if (listener == null) {
            listener = new MyLocationListener();
        }
        // Both providers are asked for updates at most every 4000 ms with a minimum distance of 0,
        // so movement alone never suppresses an update.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 0, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(final Location loc) {
            Log.i("***", "LOCATION CHANGED");
            // With no previous best fix, isBetterLocation returns true, so the first fix is broadcast.
            if (isBetterLocation(loc, previousBestLocation)) {
                previousBestLocation = loc;
                loc.getLatitude();
                loc.getLongitude();
                intent.putExtra("Latitude", loc.getLatitude());
                intent.putExtra("Longitude", loc.getLongitude());
                intent.putExtra("Provider", loc.getProvider());
                sendBroadcast(intent);
            }
        }

        public void onProviderDisabled(String provider) {
            Toast.makeText(getApplicationContext(), "GPS Disabled", Toast.LENGTH_SHORT).show();
        }

        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "GPS Enabled", Toast.LENGTH_SHORT).show();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000), the age gap beyond which a fix wins or
     * loses on time alone.
     */
    private static final int TIME_MINUTES = 1000 * 60 * 2;
    private static final int MIN = 1000 * 60;

    /**
     * Decides on time first and then on accuracy. Example: a fix 30 s newer from the same provider
     * with accuracy 50 against 20 gives accuracyDelta 30. It is less accurate, so the second
     * branch fails. 30 is not above 200, so the third branch returns true. A fix 3 minutes older
     * returns false before accuracy is checked.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TIME_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // The float difference is truncated toward zero by the cast, so a gap under 1 m counts as
        // equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // True only when the new fix is worse by more than 200. The third branch below needs it
        // false, which caps how much worse a newer same-provider fix may be.
        boolean isNotVeryInaccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isNotVeryInaccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same, and a null against a non-null provider does not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("STOP_SERVICE", "DONE");
        locationManager.removeUpdates(listener);
    }

    /**
     * Starts the thread before returning it, so callers get a thread that is already running.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };

        t.start();
        return t;
    }
}
