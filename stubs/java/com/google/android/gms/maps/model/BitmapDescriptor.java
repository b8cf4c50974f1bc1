// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps not served): a marker image, here only its hue.
package com.google.android.gms.maps.model;

/** A marker image; this stand-in keeps only the hue of a default marker. */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The hue (0-360) of the default marker this describes. */
    public float getHue() {
        return hue;
    }
}
