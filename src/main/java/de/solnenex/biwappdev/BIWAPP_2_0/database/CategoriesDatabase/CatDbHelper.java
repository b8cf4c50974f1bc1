/*
 * Defines the categories.db schema, one table with an integer key id and a non-null name, and
 * passes the database name and version to SQLiteOpenHelper. That class runs onCreate once, when
 * the file is first opened. CatDataSource uses the table and column constants.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CatDbHelper extends SQLiteOpenHelper {

    /*
    * Konstanten
     * */

    private static final String LOG_TAG = CatDbHelper.class.getSimpleName();
    public static final String DB_NAME = "categories.db";
    /**
     * Raising this number makes the framework call onUpgrade with the old and new versions.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_CATEGORIES = "categories";
    public static final String COLUMN_CAT_ID = "id";
    public static final String COLUMN_CAT_NAME = "name";

    /**
     * Builds CREATE TABLE categories(id INTEGER PRIMARY KEY, name TEXT NOT NULL ); so inserting a
     * null name fails.
     */
    public static String SQL_CREATE = "CREATE TABLE "
        + TABLE_CATEGORIES + "("
        + COLUMN_CAT_ID
        + " INTEGER PRIMARY KEY, "
        + COLUMN_CAT_NAME + " TEXT NOT NULL "
        + ");";



    public CatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(LOG_TAG, "CatDbHelper hat die Datenbank: " + getDatabaseName() + " erzeigt.");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            Log.d(LOG_TAG, "Die Tabelle wurde mit dem SQL-Befehl: " + SQL_CREATE + " angelegt.");
            database.execSQL(SQL_CREATE);
        } catch (Exception e) {
            // The error is only logged, so getWritableDatabase still returns a database even if
            // creating the table failed.
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
