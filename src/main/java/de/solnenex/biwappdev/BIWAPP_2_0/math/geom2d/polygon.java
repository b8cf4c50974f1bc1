package de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geojson.GeoJsonPolygon;

import java.util.ArrayList;

public class polygon {
    private static final String LOG_TAG = polygon.class.getSimpleName();

    GeoJsonPolygon polygon ;

    /*
        Prüft ob pos_one innerhalb von nRadius (km) der ersten Kante liegt oder sich die 2 Polygone überschneiden
    */
    public static boolean intersection(ArrayList<LatLng> bounds_one, ArrayList<LatLng> bound_two , LatLng pos_one, int nRadius){
        // nRadius is in kilometres and distanceToLine returns metres, hence the factor 1000; only
        // the segment between the first two points is checked, so bounds_one needs at least two
        // points.
        if( nRadius * 1000 >= PolyUtil.distanceToLine(pos_one,bounds_one.get(0),bounds_one.get(1))){
            return true;
        }
        // A vertex of one polygon inside the other counts as overlap; crossing edges with no
        // vertex inside either polygon are not detected.
        for( LatLng point: bounds_one){
            if(PolyUtil.containsLocation(point,bound_two,false)){
                return true;
            }
        }
        for( LatLng point: bound_two){
            if(PolyUtil.containsLocation(point,bounds_one,false)){
                return true;
            }
        }

        return false;
    }

    public static ArrayList<LatLng> getCircleCoordinates( LatLng pos_one, int nRadius ){
        // nRadius is in kilometres, as in intersection; computeOffset expects metres
        double radius = nRadius * 1000;
        // Radius um 10% vergrößern
        radius =  radius * 1.1;
        ArrayList<LatLng> bounds_one = new ArrayList<>();
        // Eight points 45 degrees apart, bearings 0 to 315, e.g. 20 gives about 22 km.
        for( int i = 0; i < 8; i++){
            bounds_one.add(SphericalUtil.computeOffset(pos_one,radius,i*45));
        }

        return bounds_one;
    }
}
