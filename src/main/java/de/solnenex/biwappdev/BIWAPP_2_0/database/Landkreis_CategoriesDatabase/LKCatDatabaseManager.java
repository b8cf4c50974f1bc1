package de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase;

import android.util.Log;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.model.LandkreisCategories;

import java.util.ArrayList;

/** Verwaltet individuelle Aktionen des LKCAT Models */
public class LKCatDatabaseManager {
    /**
     * Each static method opens and closes its own data source, so no connection is held between
     * calls.
     */
    private static final String LOG_TAG = LKCatDatabaseManager.class.getSimpleName();

    /** Individuelle LKCAT Daten in der Datenbank speichern */
    public static void saveLkCategories(int catId, int subId, String activated) {
        // Uses the static MainActivity.mainActivity as context, so it must be set before any call
        // here.
        LKCatDataSource dataSource = new LKCatDataSource(MainActivity.mainActivity);
        dataSource.open();
        dataSource.insertLkCat(catId, subId, activated);
        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: "+catId+ " "+subId+ " "+activated);
        // The connection is closed after every single insert. Bulk saves pay one open/close per
        // row.
        dataSource.close();
    }

    /** Alle LKCAT Objekte einer Nachricht löschen.
     *  @param subId Männlein-Nummer. Identifikation einer Nachricht. */
    public static void deleteLkCategories(int subId){
        LKCatDataSource dataSource = new LKCatDataSource(MainActivity.mainActivity);
        dataSource.open();
        // Deletes all rows for this subId in one statement, regardless of their activated value.
        dataSource.deleteAll(subId);
        dataSource.close();
    }

    /** Alle LKCAT Objekte in die Log Datei schreiben */
    public static void getAllLkCatsToLog() {
        LKCatDataSource dataSource = new LKCatDataSource(MainActivity.mainActivity);
        dataSource.open();
        ArrayList<LandkreisCategories> lkcats = dataSource.getAllLKCatsInDB();
        // Closing before logging is fine because the list has already been built from the cursor.
        dataSource.close();

        for(LandkreisCategories lkcat: lkcats){
            String cat_id = String.valueOf(lkcat.getCat_id());
                    Log.d("LkCats CAT_ID: ", cat_id);
            String sub_id = String.valueOf(lkcat.getSub_id());
                    Log.d("LkCats SUB_ID: ", sub_id);
            String activated = lkcat.getActivated();
                    Log.d("LkCats ACTIVATED: ", activated);
        }
    }


    /** Alle aktivierten Landkreise einer bestimmten Nachricht zurückgeben
     *  @param subId Männlein-Nummer. Identifikation einer Nachricht.
     *  @return Liste von Objekten (LKCATS) */
    public static ArrayList<LandkreisCategories> getActivatedLkCategoriesForSubId(int subId) {
        LKCatDataSource dataSource = new LKCatDataSource(MainActivity.mainActivity);
        dataSource.open();
        // The returned objects are plain models, so they stay usable after close().
        ArrayList<LandkreisCategories> lkcats = dataSource.getLkCategoriesForSubId(subId);
        dataSource.close();
        return lkcats;
    }

}
