/*
 * Stores and reads Category rows in a SQLite categories table through CatDbHelper. The constructor
 * only builds the helper. open() must run before insertCategory, deleteAllSubscriptions or
 * getAllSubscriptionsInDB, because they use the catDatabase field that open() sets. close() closes
 * it through the helper. Rows become Category objects through cursorToSubscription, using the
 * shared columns projection.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.solnenex.biwappdev.model.Category;

import java.util.ArrayList;

public class CatDataSource {

    // Debug
    private static final String LOG_TAG = CatDataSource.class.getSimpleName();

    // Referenzen
    private SQLiteDatabase catDatabase;
    private CatDbHelper catDbHelper;

    /**
     * Projection for every query here; cursorToSubscription finds columns by name, so their order
     * here does not matter.
     */
    private String[] columns = {CatDbHelper.COLUMN_CAT_ID, CatDbHelper.COLUMN_CAT_NAME};



    public CatDataSource(Context context) {
        Log.d(LOG_TAG, "CatDataSource erzeugt jetzt einen DBHelper.");
        catDbHelper = new CatDbHelper(context);
    }

    public void open() {
        Log.d(LOG_TAG, "Eine Referenz auf der Datenbank wird jetzt angefragt.");
        // On the first call this may create categories.db, which makes the helper run its
        // onCreate.
        catDatabase = catDbHelper.getWritableDatabase();
        Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: " + catDatabase.getPath());
    }

    public void close() {
        catDbHelper.close();
        Log.d(LOG_TAG, "Datenbank mit Hilfe des CatDbHelpers geschlossen.");
    }

    // Insert
    public void insertCategory(int id, String name)
    {
        //Setzt spaltenweise die erhaltenen Parameter in die CategoryValues

        ContentValues categoryValues = new ContentValues();

        categoryValues.put(CatDbHelper.COLUMN_CAT_ID,id);
        categoryValues.put(CatDbHelper.COLUMN_CAT_NAME,name);

        // Erzeugt einen neuen Eintrag in der Datenbank. Das Ergebnis (id/-1) wird in insertId gespeichert.
        long insertId = catDatabase.insert(CatDbHelper.TABLE_CATEGORIES, null,
                categoryValues);



        // Because id is INTEGER PRIMARY KEY, insert returns the given id itself; a duplicate id
        // fails with -1, so inserting id 5 twice makes the second query look for id=-1.
        Cursor cursor = catDatabase.query(CatDbHelper.TABLE_CATEGORIES,
                columns, CatDbHelper.COLUMN_CAT_ID + "=" + insertId, null,
                null, null, null);

        // Bei fehlgeschlagenem Einfügen ist der Cursor leer
        if (cursor.moveToFirst()) {
            cursorToSubscription(cursor);
        }
        cursor.close();
        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + insertId + " Inhalt: " + categoryValues);
    }

    public void deleteAllSubscriptions() {

        // A null where clause removes every row of the table.
        catDatabase.delete(CatDbHelper.TABLE_CATEGORIES, null, null);

        Log.d(LOG_TAG, "Alle Einträge wurden gelöscht!");
    }


    // Liest die aktuelle Zeile des Cursors aus und erzeugt ein Category-Objekt

    private Category cursorToSubscription(Cursor cursor) {
        // Both indexes are found because both columns are in the columns projection.
        int idIndex = cursor.getColumnIndex(CatDbHelper.COLUMN_CAT_ID);
        int nameIndex = cursor.getColumnIndex(CatDbHelper.COLUMN_CAT_NAME);


        int id = cursor.getInt(idIndex);
        String name = cursor.getString(nameIndex);
        return new Category(id, name);
    }

    public ArrayList<Category> getAllSubscriptionsInDB(){

        ArrayList<Category> subscriptions = new ArrayList<>();

        Cursor cursor = catDatabase.query(CatDbHelper.TABLE_CATEGORIES,
                columns, null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        Category subscription;

        while(!cursor.isAfterLast()) {
            subscription = cursorToSubscription(cursor);
            subscriptions.add(subscription);
            //Gibt bei LogCat alle aktuellen Einträge aus
            Log.d(LOG_TAG, "ID: " + subscription.getId() + " ,Inhalt: " + subscription.toString());
            cursor.moveToNext();
        }
        // Schliesst den Cursor
        cursor.close();
        return subscriptions;
    }
}
