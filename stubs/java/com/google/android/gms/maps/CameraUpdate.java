// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps not served): a camera move, worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: to a position, to a point and zoom, or to fit a box
 * into the map's view (Web Mercator: the world is 256 * 2^zoom dp wide).
 */
public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, from the current one and the view's size in pixels. */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        double availableWidth = Math.max(1, widthPx - 2 * padding);
        double availableHeight = Math.max(1, heightPx - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double ySouth = GoogleMap.mercatorY(bounds.southwest.latitude);
        double yNorth = GoogleMap.mercatorY(bounds.northeast.latitude);
        double fitZoom = GoogleMap.MAX_ZOOM;
        if (lngSpan > 0) {
            fitZoom = Math.min(fitZoom,
                    log2(availableWidth * 360.0 / (lngSpan * GoogleMap.TILE_DP * density)));
        }
        if (yNorth - ySouth > 0) {
            fitZoom = Math.min(fitZoom,
                    log2(availableHeight * 2 * Math.PI / ((yNorth - ySouth) * GoogleMap.TILE_DP * density)));
        }
        LatLng centre = new LatLng(GoogleMap.latitudeOfMercatorY((ySouth + yNorth) / 2),
                bounds.southwest.longitude + lngSpan / 2);
        return new CameraPosition(centre, (float) fitZoom, current.tilt, current.bearing);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
