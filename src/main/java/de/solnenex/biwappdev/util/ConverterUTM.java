package de.solnenex.biwappdev.util;

import java.util.Locale;

/**
 * Converts WGS84 latitude/longitude in decimal degrees to UTM, shown on the emergency screen as
 * zone and latitude band, easting and northing in metres, e.g. "32U 389000 5820000".
 * Transverse Mercator by Krüger's series in n (third order, accurate to well below a metre in the
 * zone), with the Norway and Svalbard zone exceptions.
 */
public class ConverterUTM {

    // WGS84 ellipsoid
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    // UTM scale factor on the central meridian, false easting, false northing south of the equator
    private static final double K0 = 0.9996;
    private static final double FALSE_EASTING = 500000.0;
    private static final double FALSE_NORTHING_SOUTH = 10000000.0;
    // Latitude bands of 8° from 80°S; X covers 72°N to 84°N
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

    /**
     * Returns "<zone><band> <easting> <northing>" in whole metres; UTM covers 80°S to 84°N, outside
     * it (or for invalid input) the result is empty.
     */
    public String Deg2UTM(double latitude, double longitude) {
        // NaN is tested first, since every comparison with NaN is false; -80 and 84 themselves are
        // converted.
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || latitude < -80 || latitude > 84) {
            return "";
        }
        // Longitude into [-180, 180)
        double lon = ((longitude + 180) % 360 + 360) % 360 - 180;
        // e.g. lon 8.0 gives floor(188 / 6) + 1 = 32; lon -180 gives zone 1.
        int zone = (int) Math.floor((lon + 180) / 6) + 1;
        // Exceptions: zone 32V is widened for south-west Norway, Svalbard uses 31X, 33X, 35X, 37X
        if (latitude >= 56 && latitude < 64 && lon >= 3 && lon < 12) {
            zone = 32;
        }
        if (latitude >= 72 && lon >= 0 && lon < 42) {
            zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
        }
        // e.g. 52° gives index floor(132 / 8) = 16, band U; 84° would give 20, clamped to X.
        char band = BANDS.charAt(Math.min((int) Math.floor((latitude + 80) / 8), BANDS.length() - 1));

        // e.g. zone 32: 31 * 6 - 180 + 3 = 9°.
        double centralMeridian = (zone - 1) * 6 - 180 + 3;
        double dLon = Math.toRadians(lon - centralMeridian);
        // Across the 180th meridian (zone 60 / zone 1)
        if (dLon > Math.PI) {
            dLon -= 2 * Math.PI;
        } else if (dLon < -Math.PI) {
            dLon += 2 * Math.PI;
        }
        double phi = Math.toRadians(latitude);

        // Third flattening, about 0.00168 for WGS84.
        double n = F / (2 - F);
        // Rectifying radius
        double rectifyingRadius = A / (1 + n) * (1 + n * n / 4 + n * n * n * n / 64);
        double[] alpha = {
                n / 2 - 2 * n * n / 3 + 5 * n * n * n / 16,
                13 * n * n / 48 - 3 * n * n * n / 5,
                61 * n * n * n / 240};

        // Conformal latitude (as tan) and the Gauss-Schreiber coordinates xi', eta'
        double c = 2 * Math.sqrt(n) / (1 + n);
        double t = Math.sinh(atanh(Math.sin(phi)) - c * atanh(c * Math.sin(phi)));
        double xiPrime = Math.atan2(t, Math.cos(dLon));
        double etaPrime = atanh(Math.sin(dLon) / Math.sqrt(1 + t * t));

        double xi = xiPrime;
        double eta = etaPrime;
        for (int j = 1; j <= 3; j++) {
            xi += alpha[j - 1] * Math.sin(2 * j * xiPrime) * Math.cosh(2 * j * etaPrime);
            eta += alpha[j - 1] * Math.cos(2 * j * xiPrime) * Math.sinh(2 * j * etaPrime);
        }
        double easting = FALSE_EASTING + K0 * rectifyingRadius * eta;
        double northing = K0 * rectifyingRadius * xi;
        // South of the equator xi, and so northing, is negative before this offset.
        if (latitude < 0) {
            northing += FALSE_NORTHING_SOUTH;
        }
        return String.format(Locale.GERMANY, "%d%c %d %d", zone, band, Math.round(easting), Math.round(northing));
    }

    private static double atanh(double x) {
        // Infinite at ±1; latitude is at most 84°, so sin(phi) stays below 1.
        return 0.5 * Math.log((1 + x) / (1 - x));
    }
}
