package de.solnenex.biwappdev.prefs;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

/**
 * Camera boxes for the area picker's map.
 */
public class BoundsCalculator {

    /**
     * A box centred on center that spans latDistance metres from south to north and lngDistance
     * metres from west to east.
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, double latDistance, double lngDistance) {
        // Half of each distance goes to either side, e.g. latDistance 20 000 gives 10 km north and
        // 10 km south of center.
        double north = SphericalUtil.computeOffset(center, latDistance / 2, 0).latitude;
        double south = SphericalUtil.computeOffset(center, latDistance / 2, 180).latitude;
        // Offsets along the great circle through center, so the width is measured at the centre's
        // latitude.
        double east = SphericalUtil.computeOffset(center, lngDistance / 2, 90).longitude;
        double west = SphericalUtil.computeOffset(center, lngDistance / 2, 270).longitude;
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
