// Stand-in for com.google.maps.android.PolyUtil (android-maps-utils not served): point-to-segment distance and point in polygon.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {

    private PolyUtil() {
    }

    /**
     * Distance in metres on the sphere from p to the great-circle segment from start to end: the
     * cross-track distance when p's foot point lies on the segment, else the distance to the
     * nearer end.
     */
    public static double distanceToLine(LatLng p, LatLng start, LatLng end) {
        // The real method projects onto the segment in plain degrees, so results differ slightly.
        double[] a = unit(start);
        double[] b = unit(end);
        double[] q = unit(p);
        double[] n = cross(a, b);
        double nLength = length(n);
        if (nLength < 1e-12) {
            // start and end coincide (or are antipodal): distance to start.
            return angle(q, a) * SphericalUtil.EARTH_RADIUS;
        }
        n = scale(n, 1 / nLength);
        double qn = dot(q, n);
        double[] foot = new double[] {q[0] - qn * n[0], q[1] - qn * n[1], q[2] - qn * n[2]};
        if (length(foot) > 1e-12 && dot(cross(a, foot), n) >= 0 && dot(cross(foot, b), n) >= 0) {
            return Math.abs(Math.asin(Math.max(-1, Math.min(1, qn)))) * SphericalUtil.EARTH_RADIUS;
        }
        return Math.min(angle(q, a), angle(q, b)) * SphericalUtil.EARTH_RADIUS;
    }

    /**
     * Whether point lies inside the polygon (closed implicitly from the last point back to the
     * first), by ray casting in plain latitude/longitude. The same test is used for geodesic true.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        // Edges are straight in degrees here; the real PolyUtil follows great circles when
        // geodesic is true.
        int size = polygon.size();
        if (size == 0) {
            return false;
        }
        double x = point.longitude;
        double y = point.latitude;
        boolean inside = false;
        for (int i = 0, j = size - 1; i < size; j = i++) {
            LatLng vi = polygon.get(i);
            LatLng vj = polygon.get(j);
            if ((vi.latitude > y) != (vj.latitude > y)) {
                double crossingX = vj.longitude + (y - vj.latitude)
                        * (vi.longitude - vj.longitude) / (vi.latitude - vj.latitude);
                if (x < crossingX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private static double[] unit(LatLng p) {
        double lat = Math.toRadians(p.latitude);
        double lng = Math.toRadians(p.longitude);
        return new double[] {Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }

    private static double[] cross(double[] u, double[] v) {
        return new double[] {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    private static double length(double[] u) {
        return Math.sqrt(dot(u, u));
    }

    private static double[] scale(double[] u, double f) {
        return new double[] {u[0] * f, u[1] * f, u[2] * f};
    }

    /** Angle in radians between two unit vectors. */
    private static double angle(double[] u, double[] v) {
        return Math.atan2(length(cross(u, v)), dot(u, v));
    }
}
