// Stand-in for com.google.maps.android.geojson.GeoJsonPolygon (android-maps-utils not served): only a field type in the app.
package com.google.maps.android.geojson;

/** Only used as the type of an unused field; holds nothing. */
public class GeoJsonPolygon {
}
