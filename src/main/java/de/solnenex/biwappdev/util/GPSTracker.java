package de.solnenex.biwappdev.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import de.solnenex.biwappdev.R;

/**
 * Keeps the phone's position from the LocationManager for the screens (emergency, guardian,
 * splash). Same provider logic as BackgroundGuardianService; latitude and longitude stay 0 while
 * there is no fix.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";

    /**
     * Together with the distance below, an update is delivered at most once a minute and only
     * after moving 10 000 m.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10000;

    // Preferences file and key read by EmergencyFragment and PreferencesFragment before prompting.
    private static final String PREFS_LOCATION_PROMPT = "com.example.app";
    private static final String ASKED_FOR_LOCATION_SERVICES = "askedForLocationServices";

    // An Activity: the alerts are shown with it
    private final Context mContext;

    Location location;
    /**
     * 0 until the first fix; as 0,0 is a valid position, location == null is the test for having
     * none.
     */
    double latitude;
    double longitude;

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        // Registers for updates right away; they continue until stopUsingGPS(), and the
        // LocationManager keeps this listener, with mContext, until then.
        getLocation();
    }

    /**
     * Reads the providers' state, (re)registers for updates and returns the latest known
     * position, or null without a fix. Also restarts the updates after stopUsingGPS().
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Only says a provider is enabled; getLocation() can still return null.
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            if (canGetLocation) {
                Location lastKnown = null;
                // The network provider is registered first; GPS only when the network has no last
                // known location.
                if (isNetworkEnabled) {
                    // This listener overload delivers on the calling thread's Looper, so
                    // getLocation() needs a thread with one, such as the main thread.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "Network");
                    lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // When both providers are registered, each delivers to onLocationChanged and the
                // latest update wins.
                if (isGPSEnabled && lastKnown == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "GPS Enabled");
                    lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                // Without a last known location, the fix from an earlier call stays unchanged.
                if (lastKnown != null) {
                    setLocation(lastKnown);
                }
            }
        } catch (SecurityException e) {
            // No location permission: no updates, the position stays as it was
            Log.e(TAG, "Keine Berechtigung für die Standortbestimmung: " + e.getMessage());
            // Set even when a provider is enabled: without permission canGetLocation() reports
            // false.
            canGetLocation = false;
        }
        return location;
    }

    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    /** Latitude of the last fix, 0 without one. */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /** Longitude of the last fix, 0 without one. */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /** true when the GPS or the network provider is enabled (and permitted). */
    public boolean canGetLocation() {
        // Value from the last getLocation() call; enabling or disabling a provider does not change
        // it until the next call.
        return this.canGetLocation;
    }

    /** Removes the location updates; the last position is kept. */
    public void stopUsingGPS() {
        if (locationManager != null) {
            // Both providers were registered with this listener, so one call removes both.
            locationManager.removeUpdates(this);
        }
    }

    /** Asks the user to enable location services; "Einstellungen" opens the location settings. */
    public void showSettingsAlert() {
        showLocationAlert("Die Standortdienste sind nicht aktiviert. Für die Anzeige Ihres Standorts im Notruf "
                + "werden sie benötigt. Möchten Sie sie in den Einstellungen aktivieren?");
    }

    /** The same prompt for the guardian, which follows the phone's position. */
    public void showGuardianAlert() {
        showLocationAlert("Die Standortdienste sind nicht aktiviert. Der Wächter benötigt Ihren Standort. "
                + "Möchten Sie sie in den Einstellungen aktivieren?");
    }

    private void showLocationAlert(String message) {
        // Recorded when shown, so the screens do not prompt again on their own
        mContext.getSharedPreferences(PREFS_LOCATION_PROMPT, Context.MODE_PRIVATE).edit()
                .putBoolean(ASKED_FOR_LOCATION_SERVICES, true).apply();

        // With an application Context instead of an Activity, show() throws
        // WindowManager.BadTokenException.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Standortdienste");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves the preference set above, so declining also counts as asked.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        setLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
