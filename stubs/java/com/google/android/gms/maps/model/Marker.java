// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps not served): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; remove() takes it off the map's list. */
public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;

    /** Made by the stand-in GoogleMap, which passes its live marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Does nothing here; the real Marker opens its info window.
     */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
