package de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase;

import android.util.Log;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.model.Category;

import java.util.ArrayList;

/**
 * Static wrappers over CatDataSource using MainActivity.mainActivity as the Context.
 */
public class CatDatabaseManager {

    //Debug
    private static final String LOG_TAG = CatDatabaseManager.class.getSimpleName();

    /*
    * Methode um die einzelnen Kategorien zu speichern
    *               */
    public static void saveSubscription(ArrayList<Category> catTagArray) {

        CatDataSource catDataSource = new CatDataSource(MainActivity.mainActivity);
        catDataSource.open();

        for (Category category : catTagArray) {

                // A failed insert is not reported back here; the log below still says the entry
                // was updated.
                catDataSource.insertCategory(category.getId(), category.getName());

            Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + category.toString());

    }
        catDataSource.close();
    }

        /*
    * Mit Hilfe dieser Methode werden alle Kategorien aus der Datenbank gelöscht
    *               */
        public static void deleteSubscription() {

        CatDataSource catDataSource = new CatDataSource(MainActivity.mainActivity);
        catDataSource.open();

        catDataSource.deleteAllSubscriptions();

        catDataSource.close();
    }

    // Mit Hilfe dieser Methode werden alle aktuell in der Datenbnak gespeicherten Subscriptions über LogCat ausgeben.
    public static void getAllSubscriptionsToLog() {

        // Debug dump; the list is read before closing, so the loop needs no open connection.
        CatDataSource catDataSource = new CatDataSource(MainActivity.mainActivity);

        //Öffnet die DB Verbindung
        catDataSource.open();

        //Speichert in der Variable subscriptionsToLog alle Kategorien aus der Datenbankverbindung.
        ArrayList<Category> subscriptionsToLog = catDataSource.getAllSubscriptionsInDB();

        //Schließt die Datenbankverbindung.
        catDataSource.close();

        //Gibt alle gespeicherten Kategorien über LogCat aus
        for (Category e : subscriptionsToLog) {

            // The bare getter calls have no effect; only the Log.d lines produce output.
            e.getId();
            Log.d("Kategorie ID: ", String.valueOf(e.getId()));

            e.getName();
            Log.d("Kategorie NAME: ", e.getName());
        }
    }


}
