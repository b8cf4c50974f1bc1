package de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns biwapp_lkcats.db with the lkcats table: which categories are activated for which
 * subscription (remoteid = subscription id, activated = "true"/"false").
 */
public class LKCatDbHelper extends SQLiteOpenHelper {

    // :: DB Informationen :: //
    public static final String DB_NAME = "biwapp_lkcats.db";
    /**
     * onUpgrade does nothing, so raising this version keeps the old table unchanged.
     */
    public static final int DB_VERSION = 1;
    private static final String LOG_TAG = LKCatDbHelper.class.getSimpleName();

    // :: Tabellen Informationen :: //
    public static final String TABLE_LKCATS = "lkcats";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CAT_ID = "catid";
    public static final String COLUMN_REMOTEID = "remoteid";
    /**
     * Stored as TEXT, so a lookup has to compare with the strings "true" and "false", not 1 and 0.
     */
    public static final String COLUMN_ACTIVATED = "activated";

    /**
     * id is INTEGER PRIMARY KEY, so it is the row id that insert() returns and LKCatDataSource
     * reads the new row back by.
     */
    public static String SQL_CREATE = "CREATE TABLE " + TABLE_LKCATS + "("
                                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + COLUMN_CAT_ID + " INTEGER NOT NULL, "
                                        + COLUMN_REMOTEID + " INTEGER NOT NULL, "
                                        + COLUMN_ACTIVATED + " TEXT NOT NULL" + ");";

    /**
     * SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase() or
     * getWritableDatabase() call, not in this constructor.
     */
    public LKCatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(LOG_TAG, "LKCatDbHelper hat die Datenbank: " + this.getDatabaseName() + " erzeugt.");
    }

    /**
     * SQLiteOpenHelper calls this once, when the file does not exist yet; changing SQL_CREATE
     * later has no effect on installed databases.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A failure here is only logged, so later queries fail on the missing table.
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
