package de.solnenex.biwappdev.BIWAPP_2_0.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * DBHelper.java (BIWAPP)
 * <p/>
 * Diese Klasse stellt eine Hilfe-Klasse zum Erzeugen und Aktualisieren der Datenbank dar.
 * <p/>
 * This class provides a Helper class to create and upgrade the Database.
 *
 * @see SQLiteOpenHelper
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Used to identify this class in LogCat
     */
    private static final String LOG_TAG = DBHelper.class.getSimpleName();

    /**
     * SQLiteOpenHelper that creates the news table and upgrades it with SQL scripts from the
     * assets.
     */
    public static final String DB_NAME = "biwapp_news.db";
    public static final int DB_VERSION = 2;


    public static final String TABLE_BIWAPP_NEWS = "biwapp_news";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NEWS_ID = "id";
    public static final String COLUMN_NEWS_TITLE = "title";
    public static final String COLUMN_DETAILS = "details";
    public static final String COLUMN_SHORT_DESCRIPTION = "shortdescription";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_VALID_FROM = "valid_from";
    public static final String COLUMN_VALID_UNTIL = "valid_until";
    public static final String COLUMN_AREA = "area";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_CATEGORY_ICON = "categoryIcon";
    public static final String COLUMN_IS_CATASTROPHY = "isCatastrophy";
    public static final String COLUMN_IS_NEWS_DELETED = "isNewsDeleted";
    public static final String COLUMN_NEWS_ANSWER = "answer";



    private final Context context;

    /**
     * Diese Variable beinhaltet den erzeugen Befehl der Anwendung.
     */
    /**
     * This variable represents the create statement.
     */
    public static String SQL_CREATE = "CREATE TABLE " + TABLE_BIWAPP_NEWS +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_NEWS_ID + " INTEGER NOT NULL, " +
            COLUMN_NEWS_TITLE + " TEXT NOT NULL, " +
            COLUMN_DETAILS + " TEXT NOT NULL, " +
            COLUMN_SHORT_DESCRIPTION + " TEXT NOT NULL, " +
            COLUMN_CATEGORY + " INTEGER NOT NULL, " +
            COLUMN_VALID_FROM + " TEXT NOT NULL, " +
            COLUMN_VALID_UNTIL + " TEXT NOT NULL, " +
            COLUMN_AREA + " TEXT NOT NULL, " +
            COLUMN_LOCATION + " TEXT NOT NULL, " +
            COLUMN_SENDER + " TEXT NOT NULL, " +
            COLUMN_CATEGORY_ICON + " TEXT NOT NULL, " +
            COLUMN_IS_CATASTROPHY + " TEXT NOT NULL, " +
            COLUMN_IS_NEWS_DELETED + " TEXT, " +
            COLUMN_NEWS_ANSWER + " TEXT " +
            ");";

    /**
     * Konstruktor
     *
     * @param context This variable represents the context
     */
    public DBHelper(Context context) {
        // Raising this version makes onUpgrade look for an asset script for each step, such as
        // from_2_to_3.sql.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        Log.d(LOG_TAG,
                "DbHelper hat die Datenbank: " + getDatabaseName() + " erzeugt.");
    }

    /**
     * Bei der Erzeugung der Datenbank wird diese Methode aufgerufen
     * und erzeugt die Tabelle.
     */
    /**
     * If someone creates the database this method creates the table.
     *
     * @param database This variable represents the database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // A failure is only logged, so the database may be left without the table and later
        // queries will fail.
        try {
            Log.d(LOG_TAG,
                    "Die Tabelle wird mit SQL-Befehl: " + SQL_CREATE
                            + " angelegt."
            );
            database.execSQL(SQL_CREATE);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " +
                    ex.getMessage()
            );
        }
    }

    /**
     * If the database has to be updated this method is called
     * and runs the migration scripts for each version step.
     *
     * @param database   This variable represents the database.
     * @param oldVersion This variable represents the old version.
     * @param newVersion This variable represents the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        Log.d(LOG_TAG, "Updating table from " + oldVersion + " to " + newVersion);

        // Executes the migration script from the assets for every version step.
        while(oldVersion < newVersion) {
            try {
                // The second argument increments oldVersion after the first has been read, which
                // both names the step and moves the loop forward.
                String fileName = String.format("from_%d_to_%d.sql", oldVersion, ++oldVersion);
                Log.d(LOG_TAG, "Looking fpr migration file: " + fileName);

                // If the asset is missing, the IOException is caught inside the script reader. It
                // does not reach this catch, so the loop moves on to the next step.
                readAndExecuteSQLScript(database, this.context, fileName);
            } catch (Exception exception) {
                Log.e(LOG_TAG, "Exception running upgrade script: ", exception);
                // Rethrown so the upgrade's transaction is rolled back and the version kept; the
                // next open runs the upgrade again.
                throw exception;
            }
        }

    }

    /**
     * Opens the named asset and runs its statements on db. An empty name is skipped, and I/O
     * errors are logged instead of thrown.
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Log.d(LOG_TAG, "SQL script file name is empty");
            return;
        }

        Log.d(LOG_TAG, "Script found. Executing...");
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;

        try {
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: ", e);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException: ", e);
                }
            }

        }
    }

    /**
     * A statement runs once a line ends with ";". Lines are kept with their newlines so that
     * multi-line statements work. Text after the last ";" is never run, and a ";" in the middle of
     * a line does not split.
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader)
            throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");

            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }

    }

    /**
     * Overridden so that a lower stored version does not throw in the base class. The schema is
     * left unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No downgrade handling
    }
}
