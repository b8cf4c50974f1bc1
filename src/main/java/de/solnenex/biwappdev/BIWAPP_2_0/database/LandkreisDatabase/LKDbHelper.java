/*
 * Defines the district table's name, columns and CREATE statement, and opens the database file
 * through SQLiteOpenHelper, which runs onCreate when the file does not exist yet. LKDataSource
 * uses these column constants for every query and ContentValues key.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LKDbHelper extends SQLiteOpenHelper {

    // :: DB Informationen :: //
    public static final String DB_NAME = "biwapp_lks.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this exceeds the stored version; since onUpgrade
     * does nothing, raising it alone leaves an existing table's columns unchanged.
     */
    public static final int DB_VERSION = 1;
    private static final String LOG_TAG = LKDbHelper.class.getSimpleName();


    // :: Tabellen Informationen :: //
    public static final String TABLE_BIWAPP_LKS = "biwapp_lks";
    /**
     * AUTOINCREMENT stops _id values from being reused after deletes.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LK_NAME = "name";
    public static final String COLUMN_LK_REMOTEID = "remoteid";
    public static final String COLUMN_LK_LAT = "lat";
    public static final String COLUMN_LK_LNG = "lng";
    public static final String COLUMN_LK_RADIUS = "radius";
    public static final String COLUMN_LK_SHAPE = "shape";
    public static final String COLUMN_LK_ACTIVATED = "activated";

    // :: SQL Create-Befehl :: //
    public static String SQL_CREATE = "CREATE TABLE " + TABLE_BIWAPP_LKS + "("
                                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + COLUMN_LK_REMOTEID + " INTEGER NOT NULL, "
                                        + COLUMN_LK_NAME + " TEXT NOT NULL, "
                                        + COLUMN_LK_LAT + " DOUBLE NOT NULL, "
                                        + COLUMN_LK_LNG + " DOUBLE NOT NULL, "
                                        + COLUMN_LK_RADIUS + " INTEGER NOT NULL, "
                                        + COLUMN_LK_SHAPE + " TEXT, "
                                        + COLUMN_LK_ACTIVATED + " TEXT NOT NULL" + ");";


    public LKDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(LOG_TAG, "LKDbHelper hat die Datenbank: " + this.getDatabaseName() + " erzeugt.");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // A failing CREATE is only logged, not rethrown, so getWritableDatabase still returns
        // normally.
        try {
            Log.d(LOG_TAG, "Die Tabelle wurde mit dem SQL-Befehl: " + SQL_CREATE + " angelegt.");
            sqLiteDatabase.execSQL(SQL_CREATE);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " + e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
