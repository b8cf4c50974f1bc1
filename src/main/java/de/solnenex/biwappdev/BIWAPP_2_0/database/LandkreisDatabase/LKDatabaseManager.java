/*
 * Static one-shot operations on the district table: each builds a new LKDataSource with
 * MainActivity.mainActivity as context, opens it, does its work and closes it, so no connection
 * stays open between calls. The list sync adds or updates each district by name, then deletes
 * stored names missing from the list, while the single-row methods leave other rows alone. Every
 * method returning boolean returns true once its calls complete, so failures only show as
 * exceptions.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase;

import android.util.Log;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.model.Landkreis;

import java.util.ArrayList;

public class LKDatabaseManager {
    private static final String LOG_TAG = LKDatabaseManager.class.getSimpleName();

    /**
     * converter.convertBooleanToString decides the stored text, and reads count only exactly
     * "true" as activated, so that conversion decides how the flag reads back.
     */
    public static boolean updateLandkreisActivated(boolean activated, String landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();
        String datenbankActivated = converter.convertBooleanToString(activated);

        lkDataSource.landkreisActivated(datenbankActivated, landkreis);
        Log.d(LOG_TAG, "Es wurde ein Eintrag aktualisiert: " + landkreis + " ,activiert: " + datenbankActivated);
        lkDataSource.close();
        return true;
    }

    /**
     * updateShape only updates an existing row, so the district must already be saved.
     */
    public static boolean saveOrUpdateShape(String shape, String landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();

        lkDataSource.updateShape(shape, landkreis);

        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + shape);
        lkDataSource.close();
        return true;
    }

    /**
     * Example: stored A, B, C and list [B, D]. B is updated and keeps its shape and activated, D
     * is inserted with activated "true", then cleanUp deletes A and C.
     */
    public static boolean saveOrUpdateLandkreisList(ArrayList<Landkreis> landkreislist) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();
        ArrayList<String> listeMitNamen = new ArrayList<>();

        for (Landkreis landkreis : landkreislist) {
            listeMitNamen.add(landkreis.getName());
            //gibt es den Landkreis schon in der Datenbank?
            boolean exists = lkDataSource.checkIfExists(landkreis.getName());

            if (exists) {
                lkDataSource.updateLandkreis(landkreis.getId(), landkreis.getName(),
                        landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());
                Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreis.toString());
            } else {
                lkDataSource.insertLandkreis(landkreis.getId(), landkreis.getName(),
                        landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());

                Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + landkreis.toString());
            }
        }
        lkDataSource.cleanUp(listeMitNamen);
        lkDataSource.getAllLandkreise();
        listeMitNamen.clear();

        lkDataSource.close();

        return true;
    }

    /**
     * Updates or inserts this one row by name; the other stored rows stay.
     */
    public static boolean saveOrUpdateLandkreis(Landkreis landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();
        //gibt es den Landkreis schon in der Datenbank?
        boolean exists = lkDataSource.checkIfExists(landkreis.getName());

        if (exists) {
            lkDataSource.updateLandkreis(landkreis.getId(), landkreis.getName(),
                    landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());
            Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreis.toString());
        } else {
            lkDataSource.insertLandkreis(landkreis.getId(), landkreis.getName(),
                    landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());

            Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + landkreis.toString());
        }

        lkDataSource.close();

        return true;
    }

    /**
     * Inserts without checking, so calling it for a stored name adds a second row with that name;
     * saveOrUpdateLandkreis checks first.
     */
    public static boolean saveLK(Landkreis landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();

        lkDataSource.insertLandkreis(landkreis.getId(), landkreis.getName(),
                landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());

        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + landkreis.toString());
        lkDataSource.close();

        return true;
    }

    /**
     * Needs an existing row with this name, because updateLandkreis reads the updated row back.
     */
    public static boolean updateLK(Landkreis landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();

        lkDataSource.updateLandkreis(landkreis.getId(), landkreis.getName(),
                landkreis.getLat(), landkreis.getLng(), landkreis.getRadius());

        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreis.toString());
        lkDataSource.close();

        return true;
    }


    /**
     * Deletes every row with this name, not only the first.
     */
    public static boolean deleteLK(String landkreis) {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();

        lkDataSource.deleteLandkreis(landkreis);
        Log.d(LOG_TAG, "Ein Inhalt wurde aus der Datenbank gelöscht: " + landkreis);

        lkDataSource.close();

        return true;
    }

    public static ArrayList<Landkreis> getAllLandkreiseFromDatabase() {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();
        ArrayList<Landkreis> list = lkDataSource.getAllLandkreise();

        lkDataSource.close();
        return list;
    }

    public static void allLandkreiseToLog() {
        LKDataSource lkDataSource = new LKDataSource(MainActivity.mainActivity);
        lkDataSource.open();
        // The list is fully built before close(), so the loop below reads only Landkreis objects
        // and needs no open database.
        ArrayList<Landkreis> landkreisArrayList = lkDataSource.getAllLandkreiseWithShape();
        lkDataSource.close();

        for (Landkreis landkreis : landkreisArrayList) {
            int id = landkreis.getId();
            Log.d("Landkreis ID: ", String.valueOf(id));

            String name = landkreis.getName();
            Log.d("Landkreis NAME: ", name);

            double lat = landkreis.getLat();
            Log.d("Landkreis LAT: ", String.valueOf(lat));

            double lng = landkreis.getLng();
            Log.d("Landkreis LNG: ", String.valueOf(lng));

            int radius = landkreis.getRadius();
            Log.d("Landkreis RADIUS: ", String.valueOf(radius));

            String shape = landkreis.getShape();
            Log.d("Landkreis SHAPE: ", shape);
        }

    }

}
