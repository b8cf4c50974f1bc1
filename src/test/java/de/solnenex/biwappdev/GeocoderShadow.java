package de.solnenex.biwappdev;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host behaviour Robolectric lacks: its geocoder answer belongs to one Geocoder instance, while
 * the app makes a new Geocoder for each lookup; here every instance gives the host's answer.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static List<Address> answer = new ArrayList<>();

    static void answer(List<Address> addresses) {
        answer = new ArrayList<>(addresses);
    }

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
