/*
 * Stores and reads rows of the SQLite table "lkcats", each linking a category id, a remote id
 * (called subid or sub_id by callers) and an "activated" string. open() must run before any
 * insert, delete or query method, because only open() sets the database field; close() closes
 * through the helper. Query results are turned into LandkreisCategories objects by
 * cursorToLandkreisCategories, which every read method uses.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.solnenex.biwappdev.model.LandkreisCategories;

import java.util.ArrayList;

/** Datenbank Verbindung zur SQLite Datenbank */
public class LKCatDataSource {
    private static final String LOG_TAG = LKCatDataSource.class.getSimpleName();
    /**
     * Null until open() runs, and not cleared by close(), so a closed source needs open() again
     * before further use.
     */
    private SQLiteDatabase lkcatDatabase;
    private LKCatDbHelper lkcatDbHelper;
    /**
     * Projection for every query; cursorToLandkreisCategories finds columns by name, so each
     * column it reads must appear here, in any order.
     */
    private String[] columns = { "id", "catid",
            "remoteid", "activated"};

    public LKCatDataSource(Context context) {
        Log.d(LOG_TAG, "LKCatDataSource erzeugt jetzt einen DbHelper.");
        lkcatDbHelper = new LKCatDbHelper(context);
    }

    /** Zugriff auf Datenbank mit Hilfe des DbHelpers */
    public void open() {
        Log.d(LOG_TAG, "Eine Referenz auf der Datenbank wird jetzt angefragt.");
        // The reference is kept in a field so all later calls share this one connection until
        // close().
        lkcatDatabase = lkcatDbHelper.getWritableDatabase();
        Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: " + lkcatDatabase.getPath());
    }
    /** Datenbankverbindung schließen */
    public void close() {
        lkcatDbHelper.close();
        Log.d(LOG_TAG, "Datenbank mit Hilfe des LKCatDbHelpers geschlossen.");
    }

    /** Fügt einen neuen Wert in die Datenbank ein */
    public void insertLkCat(int catid, int subid, String activated) {
        ContentValues values = new ContentValues();
        values.put("catid", catid);
        // The subid goes into the remoteid column, which is the key that deleteAll and
        // getLkCategoriesForSubId filter on.
        values.put("remoteid", subid);
        values.put("activated", activated);
        // insert returns the new row id, which the following query uses to read the same row back
        // through the id column.
        long insertId = lkcatDatabase.insert("lkcats", null, values);
        Cursor cursor = lkcatDatabase.query("lkcats",
                columns, "id=" + insertId, null, null, null, null);
        cursor.moveToFirst();
        cursorToLandkreisCategories(cursor);
        cursor.close();
        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + insertId + " Inhalt: " + values);
    }

    /** Löscht alle Einträge einer Männlein-Nummer.
     *  @param subid Männlein-Nummer: Identifizierung einer Nachricht */
    public void deleteAll(int subid) {
        // Removes every row for this subid in one statement; if no row matches, nothing is deleted
        // and no error is raised.
        lkcatDatabase.delete("lkcats", "remoteid= '" + subid + "'", null);
        Log.d(LOG_TAG, "Alle LKCAT Einträge für SUB_ID " + subid + " wurden gelöscht!");
    }

    /**
     * Reads only the row the cursor currently points at, so callers must first move the cursor
     * onto a valid row; column indices are looked up by name on each call.
     */
    private LandkreisCategories cursorToLandkreisCategories(Cursor cursor) {
        int idCatId = cursor.getColumnIndex("catid");
        int idSubId = cursor.getColumnIndex("remoteid");
        int idNotify = cursor.getColumnIndex("activated");
        int cat_id = cursor.getInt(idCatId);
        int sub_id = cursor.getInt(idSubId);
        String activated = cursor.getString(idNotify);
        return new LandkreisCategories(cat_id, sub_id, activated);
    }

    /** Alle Einträge der Datenbank zurückgeben */
    public ArrayList<LandkreisCategories> getAllLKCatsInDB() {
        ArrayList<LandkreisCategories> lkcatList = new ArrayList<>();
        Cursor cursor = lkcatDatabase.query("lkcats",
                columns, null, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop runs
        // zero times and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LandkreisCategories lkcats = cursorToLandkreisCategories(cursor);
            lkcatList.add(lkcats);
            Log.d(LOG_TAG, "ID: " + lkcats.getCat_id() + " " + lkcats.getSub_id()+ " ,Inhalt: " + lkcats.toString());
            cursor.moveToNext();
        }
        // Cursor wird am Ende geschlossen.
        cursor.close();
        return lkcatList;
    }

    /** Alle aktvierten Landkreise einer Nachricht zurückgeben
     *  @param sub_id Männlein-Nummer. Identifikation einer Nachricht */
    public ArrayList<LandkreisCategories> getLkCategoriesForSubId(int sub_id) {
        ArrayList<LandkreisCategories> list = new ArrayList<LandkreisCategories>();
        Cursor cursor = lkcatDatabase.query("lkcats",
                columns, "remoteid=" + sub_id + " AND activated='true'", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LandkreisCategories lkcats = cursorToLandkreisCategories(cursor);
            list.add(lkcats);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

}
