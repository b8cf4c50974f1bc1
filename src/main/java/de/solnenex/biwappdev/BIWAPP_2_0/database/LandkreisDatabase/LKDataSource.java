/*
 * Stores and reads district rows in one SQLite table through an LKDbHelper. open() puts a writable
 * database into lkDatabase, and every query and update method uses it, so open() must come first
 * and close() last. Writes find rows by the name column rather than by _id, and each write reads
 * the row back through one of three cursor mappers. The mappers differ only in whether they also
 * fill shape or the activated flag. New rows start with activated set to "true", and cleanUp
 * deletes each stored name that the caller's list lacks.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.solnenex.biwappdev.model.Landkreis;

import java.util.ArrayList;

public class LKDataSource {
    private static final String LOG_TAG = LKDataSource.class.getSimpleName();
    /**
     * Null until open() runs; every method except the constructor and close() uses it, so calling
     * them earlier throws a NullPointerException.
     */
    private SQLiteDatabase lkDatabase;
    private LKDbHelper lkDbHelper;
    /**
     * Shared projection for every row query except getAllLandkreisNames. The mappers look columns
     * up by name, so reordering this array changes nothing, but a dropped column makes
     * getColumnIndex return -1 for it.
     */
    private String[] columns = {LKDbHelper.COLUMN_ID, LKDbHelper.COLUMN_LK_REMOTEID, LKDbHelper.COLUMN_LK_NAME, LKDbHelper.COLUMN_LK_LAT, LKDbHelper.COLUMN_LK_LNG, LKDbHelper.COLUMN_LK_RADIUS, LKDbHelper.COLUMN_LK_SHAPE, LKDbHelper.COLUMN_LK_ACTIVATED};

    public LKDataSource(Context context) {
        Log.d(LOG_TAG, "LKDataSource erzeugt jetzt einen DBHelper.");
        lkDbHelper = new LKDbHelper(context);
    }

    public void open() {
        Log.d(LOG_TAG, "Eine Referenz auf der Datenbank wird jetzt angefragt.");
        // On first use getWritableDatabase runs LKDbHelper.onCreate, so the table exists before
        // any query here.
        lkDatabase = lkDbHelper.getWritableDatabase();
        Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: " + lkDatabase.getPath());
    }

    public void close() {
        // Closing the helper closes the database it handed out, but lkDatabase still points at it,
        // so call open() again before reusing this instance.
        lkDbHelper.close();
        Log.d(LOG_TAG, "Datenbank mit Hilfe des LKDbHelpers geschlossen.");
    }

    /**
     * Adds a row without checking whether the name already exists, then reads it back by the _id
     * that insert returned. The result comes from cursorToLandkreis, so neither shape nor
     * activated is read into it.
     */
    public Landkreis insertLandkreis(int remoteId, String name, double lat, double lng, int radius) {
        long insertId;
        ContentValues values = new ContentValues();

        values.put(LKDbHelper.COLUMN_LK_REMOTEID, remoteId);
        values.put(LKDbHelper.COLUMN_LK_NAME, name);
        values.put(LKDbHelper.COLUMN_LK_LAT, lat);
        values.put(LKDbHelper.COLUMN_LK_LNG, lng);
        values.put(LKDbHelper.COLUMN_LK_RADIUS, radius);
        //--> Activated- Flag gesetzt
        values.put(LKDbHelper.COLUMN_LK_ACTIVATED, "true");

        // insert returns the new _id, or -1 when SQLite rejects the row, for example when a NOT
        // NULL column such as name gets null.
        insertId = lkDatabase.insert(LKDbHelper.TABLE_BIWAPP_LKS, null, values);

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, LKDbHelper.COLUMN_ID + "=" + insertId, null, null, null, null);
        cursor.moveToFirst();
        Landkreis newLandkreis = cursorToLandkreis(cursor);
        cursor.close();

        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + insertId + " Inhalt: " + values);

        return newLandkreis;
    }

    /**
     * Names are not unique in the schema, so this removes every row with the name; an unknown name
     * deletes nothing.
     */
    public void deleteLandkreis(String name) {
        lkDatabase.delete(LKDbHelper.TABLE_BIWAPP_LKS, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)});
        Log.d(LOG_TAG, "Eintrag gelöscht! Landkreis: " + name);
    }

    /**
     * Writes the given text into activated for every row with this name, then reads the first such
     * row back for the log line with its _id. The method returns its argument. Later reads treat
     * only exactly "true" as activated, so any other non-empty text, such as "false" or "1", reads
     * back as not activated.
     */
    public String landkreisActivated(String activated, String name) {
        ContentValues value = new ContentValues();

        value.put(LKDbHelper.COLUMN_LK_ACTIVATED, activated);

        lkDatabase.update(LKDbHelper.TABLE_BIWAPP_LKS, value, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)});

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
        // With no matching row, moveToFirst returns false and the reads that follow throw, so the
        // name must already be stored.
        cursor.moveToFirst();
        cursorToLandkreisWithActivated(cursor);
        long landkreisId = cursor.getLong(cursor.getColumnIndex(LKDbHelper.COLUMN_ID));
        cursor.close();

        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreisId + " Inhalt: " + value);
        return activated;
    }

    /**
     * Only updates an existing row with this name; it never inserts. If no row matches, reading
     * the cursor throws.
     */
    public String updateShape(String shape, String name) {
        ContentValues value = new ContentValues();

        value.put(LKDbHelper.COLUMN_LK_SHAPE, shape);

        lkDatabase.update(LKDbHelper.TABLE_BIWAPP_LKS, value, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)});

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
        cursor.moveToFirst();
        cursorToLandkreis(cursor);
        // Unlike the other update methods, this logs the row's remoteid, not its _id.
        long landkreisId = cursor.getLong(cursor.getColumnIndex(LKDbHelper.COLUMN_LK_REMOTEID));
        cursor.close();

        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreisId + " Inhalt: " + name + " " + value);
        return shape;
    }

    /**
     * Overwrites remoteid, coordinates and radius of every row with this name. shape and activated
     * are not in values, so they keep their stored text, and because name is also the WHERE key it
     * cannot be changed here.
     */
    public Landkreis updateLandkreis(int remoteId, String name, double lat, double lng, int radius) {
        ContentValues values = new ContentValues();

        values.put(LKDbHelper.COLUMN_LK_REMOTEID, remoteId);
        values.put(LKDbHelper.COLUMN_LK_NAME, name);
        values.put(LKDbHelper.COLUMN_LK_LAT, lat);
        values.put(LKDbHelper.COLUMN_LK_LNG, lng);
        values.put(LKDbHelper.COLUMN_LK_RADIUS, radius);

        lkDatabase.update(LKDbHelper.TABLE_BIWAPP_LKS, values, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)});

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
        cursor.moveToFirst();
        Landkreis newLandkreis = cursorToLandkreis(cursor);
        long landkreisId = cursor.getLong(cursor.getColumnIndex(LKDbHelper.COLUMN_ID));
        cursor.close();

        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + landkreisId + " Inhalt: " + values);

        return newLandkreis;
    }

    /**
     * Builds a Landkreis from remoteid, name, lat, lng and radius of the row the cursor is on; the
     * Landkreis id is therefore the remote id, not the local _id.
     */
    private Landkreis cursorToLandkreis(Cursor cursor) {
        int id = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_REMOTEID);
        int name = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_NAME);
        int lat = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LAT);
        int lng = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LNG);
        int radius = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_RADIUS);

        int remoteid = cursor.getInt(id);
        String landkreis = cursor.getString(name);
        double latitude = cursor.getDouble(lat);
        double longitude = cursor.getDouble(lng);
        int _radius = cursor.getInt(radius);

        return new Landkreis(remoteid, landkreis, latitude, longitude, _radius);
    }

    /**
     * Same as cursorToLandkreis plus shape, which is null for rows that updateShape never touched,
     * since insertLandkreis does not set it.
     */
    private Landkreis cursorToLandkreisWithShape(Cursor cursor) {
        int id = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_REMOTEID);
        int name = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_NAME);
        int lat = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LAT);
        int lng = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LNG);
        int radius = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_RADIUS);
        int shape = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_SHAPE);

        int remoteid = cursor.getInt(id);
        String landkreis = cursor.getString(name);
        double latitude = cursor.getDouble(lat);
        double longitude = cursor.getDouble(lng);
        int _radius = cursor.getInt(radius);
        String _shape = cursor.getString(shape);

        return new Landkreis(remoteid, landkreis, latitude, longitude, _radius, _shape);
    }

    /**
     * Decodes the activated text into a Boolean. Traced: "true" gives true; "false" is neither
     * "true" nor empty, so false; "TRUE" also becomes false, because equals is case-sensitive.
     */
    private Landkreis cursorToLandkreisWithActivated(Cursor cursor) {

        int id = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_REMOTEID);
        int name = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_NAME);
        int lat = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LAT);
        int lng = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_LNG);
        int radius = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_RADIUS);
        int status = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_ACTIVATED);

        int remoteid = cursor.getInt(id);
        String landkreis = cursor.getString(name);
        double latitude = cursor.getDouble(lat);
        double longitude = cursor.getDouble(lng);
        int _radius = cursor.getInt(radius);
        String _status = cursor.getString(status);
        // an empty status counts as activated
        Boolean activated = true;

        boolean statusTrue = _status.equals("true");
        if (statusTrue) {
            activated = true;
        }

        if (!statusTrue && !_status.isEmpty()) {
            activated = false;
        }

        return new Landkreis(remoteid, landkreis, latitude, longitude, activated, _radius);
    }

    /**
     * On an empty table isAfterLast is already true after moveToFirst, so the loop is skipped and
     * the list stays empty.
     */
    public ArrayList<Landkreis> getAllLandkreiseWithShape() {
        Landkreis kreis;
        ArrayList<Landkreis> landkreisArrayList = new ArrayList<>();

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            kreis = cursorToLandkreisWithShape(cursor);
            landkreisArrayList.add(kreis);
            Log.d(LOG_TAG, "ID: " + kreis.getId() + " ,Inhalt: " + kreis.toString());
            cursor.moveToNext();
        }
        cursor.close();
        return landkreisArrayList;
    }

    /**
     * Returns every row with its decoded activated flag, in no defined order, since no ORDER BY is
     * given.
     */
    public ArrayList<Landkreis> getAllLandkreise() {

        Landkreis kreis;
        ArrayList<Landkreis> landkreisArrayList = new ArrayList<>();

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            kreis = cursorToLandkreisWithActivated(cursor);
            landkreisArrayList.add(kreis);
            Log.d(LOG_TAG, "ID: " + kreis.getId() + " ,Inhalt: " + kreis.toString());
            cursor.moveToNext();
        }
        cursor.close();

        return landkreisArrayList;
    }

    /**
     * Filters in SQL on the literal column name "activated" rather than
     * LKDbHelper.COLUMN_LK_ACTIVATED, so renaming that constant does not change this selection.
     */
    public ArrayList<Landkreis> getAllActivatedLandkreise() {
        Landkreis kreis;
        ArrayList<Landkreis> landkreisArrayList = new ArrayList<>();

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns,
                "activated = 'true' OR activated IS NULL", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            kreis = cursorToLandkreisWithActivated(cursor);
            landkreisArrayList.add(kreis);
            Log.d(LOG_TAG, "ID: " + kreis.getId() + " ,Inhalt: " + kreis.toString());
            cursor.moveToNext();
        }
        cursor.close();
        return landkreisArrayList;
    }

    /**
     * getCount runs the query by itself, so no cursor move is needed; several rows with the same
     * name still give just true.
     */
    public boolean checkIfExists(String landkreis) {
        boolean exists = false;

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, columns,
                LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(landkreis)}, null, null, null);
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * contains compares with String.equals, so names that differ only in case count as different.
     * Example: stored A, B, C and list [B, D] deletes A and C, and D is not added here. An empty
     * list deletes every row.
     */
    public void cleanUp(ArrayList<String> landkreisliste) {
        ArrayList<String> datenbankListe = getAllLandkreisNames();
        for (String s : datenbankListe) {
            if (!landkreisliste.contains(s)) {
                lkDatabase.delete(LKDbHelper.TABLE_BIWAPP_LKS, LKDbHelper.COLUMN_LK_NAME + "=?", new String[]{String.valueOf(s)});
                Log.d(LOG_TAG, "Eintrag wurde gelöscht: " + s);
            }
        }
    }

    /**
     * Projects only the name column, so names shared by several rows appear once per row.
     */
    public ArrayList<String> getAllLandkreisNames() {
        String landkreisname = "";
        ArrayList<String> landkreislist = new ArrayList<>();

        Cursor cursor = lkDatabase.query(LKDbHelper.TABLE_BIWAPP_LKS, new String[]{LKDbHelper.COLUMN_LK_NAME}, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int name = cursor.getColumnIndex(LKDbHelper.COLUMN_LK_NAME);
            landkreisname = cursor.getString(name);
            landkreislist.add(landkreisname);
            Log.d(LOG_TAG, "ID: " + landkreisname);
            cursor.moveToNext();
        }
        cursor.close();

        return landkreislist;
    }
}
