package de.solnenex.biwappdev.BIWAPP_2_0.converter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Static helpers that convert between coordinate lists, WKT style polygon strings and boolean
 * strings.
 */
public class converter {
    private static final String LOG_TAG = converter.class.getSimpleName();

    /**
     * Writes each point as "lat lng", with ", " between points and nothing after the last, so two
     * points give "1.0 2.0, 3.0 4.0". An empty list gives "".
     */
    public static String convertLatLngListToString(
            ArrayList<LatLng> coordinatesList){
        StringBuilder polyString = new StringBuilder();
        int i=0;
        for(LatLng cor : coordinatesList){
            polyString.append(cor.latitude + " " +cor.longitude
                    +"");
            // The pre-increment counts the point just appended, so the separator is skipped only
            // after the last element.
            if (++i == coordinatesList.size()){
            }else {
                polyString.append(", ");}}


        return polyString.toString();
    }

    /**
     * Each "#" separated part turns into one polygon, and each point is read as "lat lng". A token
     * that is not two numbers split by one space throws NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    public static ArrayList<ArrayList<LatLng>> convertMultipolygonStringToMultiList
            (String polyString){
        ArrayList<ArrayList<LatLng>> polys= new ArrayList<ArrayList<LatLng>>();
        polyString = replaceMultipolygonComponents(polyString);
        for (String part : polyString.split("#")) {
            ArrayList<LatLng> subPoly = new ArrayList<LatLng>();
            String strings[] = part.split(", ");
            for (String string : strings) {
                String korArr[] = string.split(" ");
                subPoly.add(new LatLng(Double.parseDouble(korArr[0]), Double.parseDouble(korArr[1])));
            }
            polys.add(subPoly);
        }
        return polys;
    }

    /**
     * Same parsing as the method above, but the token is read as "lng lat", so "7.1 50.7" becomes
     * latitude 50.7, longitude 7.1.
     */
    public static ArrayList<ArrayList<LatLng>> convertMultipolygonStringToMultiListForTwistedLatLng
            (String polyString){
        ArrayList<ArrayList<LatLng>> polys= new ArrayList<ArrayList<LatLng>>();
        polyString = replaceMultipolygonComponents(polyString);

        for (String part : polyString.split("#")) {
            ArrayList<LatLng> subPoly = new ArrayList<LatLng>();
            String strings[] = part.split(", ");
            for (String string : strings) {
                String korArr[] = string.split(" ");
                // The index order is swapped compared with convertMultipolygonStringToMultiList,
                // and this is the only difference between the two methods.
                LatLng cor = new LatLng(Double.parseDouble(korArr[1]), Double.parseDouble(korArr[0]));
                subPoly.add(cor);

            }
            polys.add(subPoly);
        }
        return polys;
    }

    /**
     * Strips the WKT wrapper so that only "x y, x y" lists are left, with "#" between polygons.
     * Inner rings are joined into their outer polygon's list rather than kept apart.
     */
    private static String replaceMultipolygonComponents(String polyString){
        // if the String contains MULTIPOLYGON the Stringcomponents would be removed as follows,
        //else it will be assumed it is only POLYGON
        if(polyString.contains("MULTIPOLYGON")){
            // Substrings which shall be removed in the String
            String[] expressions ={"MULTIPOLYGON (((" , ")))" ,")), (("};
            // The order matters: ")), ((" must be replaced before "), (", because the shorter
            // pattern is contained in the longer one and would otherwise swallow the polygon
            // boundary.
            return polyString.replace(// replace the part with MULTIPOLYGON infront to delete it
                    expressions[0], "")
                    .replace( // delete ")))" to delete the part behind the polygon
                            expressions[1], "")
                    .replace(  // replace the part ")), ((" with # to seperate all polygons from each other
                            expressions[2],   "#")
                    .replace( //replace the part "), (" with ", " to seperate all lat,lng connections
                            "), (", ", ")
            ;


        } else {
            // Substrings which shall be removed in the String, the last one is replaced by ", "
            String[] expressions={ "POLYGON ((", "))", "), ("};
            // Only the first two expressions are deleted here. The third is handled below because
            // it is replaced by a separator, not removed.
            for (int i = 0; i < 2; i++) {
                polyString = polyString.replace(expressions[i], "");
            }
            // This joins the rings of one polygon into a single list, so the POLYGON branch never
            // produces "#".
            polyString = polyString.replace(expressions[2], ", ");
            return polyString; } }


    public static String convertBooleanToString (Boolean category){
        return category.toString();
    }

    public static boolean convertStringToBoolean (String category){
        // Anything other than exactly "true" gives false, including "TRUE" and "True". A null
        // argument throws NullPointerException.
        if( category.equals("true") ){
            return true;}
        else {
            return false;}
    }

}
