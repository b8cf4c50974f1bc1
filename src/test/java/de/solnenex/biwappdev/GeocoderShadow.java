package de.solnenex.biwappdev;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host behaviour for AppHost.geocoder: one answer for every Geocoder the app creates (Robolectric's
 * own ShadowGeocoder keeps its answer per instance, and the app makes a new Geocoder per lookup).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static List<Address> answer = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }

    @Resetter
    public static void reset() {
        answer = new ArrayList<>();
    }
}
