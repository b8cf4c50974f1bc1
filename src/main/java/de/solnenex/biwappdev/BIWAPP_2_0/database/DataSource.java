package de.solnenex.biwappdev.BIWAPP_2_0.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * DataSource.java (BIWAPP)
 *
 * Diese Klasse stellt die Possibility dar Aufrufe auf die DB zu starten und dann wieder schließen.
 *
 * This class provides a possibility to call the database and close the database again.
 *
 * @see DBHelper
 */
public class DataSource {
    /**
     * Used to identify this class in LogCat
     */
    private static final String LOG_TAG = DataSource.class.getSimpleName();

    /**
     * This variable represents the database in which the queries will be
     * executed.
     */
    private SQLiteDatabase database;


    /**
     * This variable represents an instance of the DBHelper class.
     */
    private DBHelper dbhelper;

    /**
     * This variable represents all columns of the entity.
     */
    private String[] columns = {DBHelper.COLUMN_ID,
            DBHelper.COLUMN_NEWS_ID,
            DBHelper.COLUMN_NEWS_TITLE,
            DBHelper.COLUMN_DETAILS,
            DBHelper.COLUMN_SHORT_DESCRIPTION,
            DBHelper.COLUMN_CATEGORY,
            DBHelper.COLUMN_VALID_FROM,
            DBHelper.COLUMN_VALID_UNTIL,
            DBHelper.COLUMN_AREA,
            DBHelper.COLUMN_LOCATION,
            DBHelper.COLUMN_SENDER,
            DBHelper.COLUMN_CATEGORY_ICON,
            DBHelper.COLUMN_IS_CATASTROPHY,
            DBHelper.COLUMN_IS_NEWS_DELETED,
            DBHelper.COLUMN_NEWS_ANSWER
    };



    /**
     * Konstruktor
     *
     * Erzeugt einen Datenbankhelfer übergibt den Kontext.
     *
     * @param context
     *            Kontext der Anwendung
     */
    /**
     * Constructor.
     * Creates a new database helper and give the context.
     *
     * @param context This variable represents the context we are currently in.
     */
    public DataSource(Context context) {
        // Creating the helper does not open the database. open() must be called before any query,
        // or database stays null.
        Log.d(LOG_TAG, "DataSource erzeugt jetzt einen DBHelper.");
        dbhelper = new DBHelper(context);
    }

    /**
     * Öffnet die Datenbank.
     *
     * @throws SQLException
     *             SQL fehlgeschlagen
     */
    /**
     * Open the database
     *
     * @throws SQLException SQL cancelled
     */
    public void open() {
        Log.d(LOG_TAG, "Eine Referenz auf der Datenbank wird jetzt angefragt.");
        // Opening the database writable is what can trigger onCreate or onUpgrade.
        database = dbhelper.getWritableDatabase();
        Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: " +
                database.getPath());
    }

    /**
     * Schließt die Datenbank.
     */
    /**
     * Close the database.
     */
    public void close() {
        // After this, database still holds the closed reference. Call open() again before the next
        // use.
        dbhelper.close();
        Log.d(LOG_TAG, "Datenbank mit Hilfe des DBHelpers geschlossen.");
    }

    /**
     * Fügt eine neue News zur Datenbank hinzu.
     *
     * @param newsId
     *            ID der News
     * @param title
     *            Titel der News
     * @return Objekt der eingefügten News in Datenbank
     */
    /**
     * Insert a news in the database.
     *
     * @param newsId , The id of the news.
     * @param title , The title of the news.
     * @param details , The details of the news.
     * @param shortdescription , The shortdescription of the news.
     * @param valid_from , The valid_from date of the news.
     * @param valid_until , The valid_until date of the news.
     * @param category , The category of the news.
     * @param location , The location of the news.
     * @param area , The area of the news.
     * @param sender , The sender of the news.
     * @param categoryIcon , The name of the icon of the category.
     * @param isCatastrophy , The information if it is a disaster or not.
     * @param answer , The answer of the news.
     * @return The inserted news object
     */
    public News insertNews(long newsId, String title, String details,
                           String shortdescription, String valid_from,
                           String valid_until, int category, String location, String area,
                           String sender, String categoryIcon, Boolean isCatastrophy, String answer) {
        // The deleted flag is not set here, so a new row is not marked deleted.
        ContentValues values = new ContentValues();

        values.put(DBHelper.COLUMN_NEWS_ID, newsId);
        values.put(DBHelper.COLUMN_NEWS_TITLE, title);
        values.put(DBHelper.COLUMN_DETAILS, details);
        values.put(DBHelper.COLUMN_SHORT_DESCRIPTION, shortdescription);
        values.put(DBHelper.COLUMN_CATEGORY, category);
        values.put(DBHelper.COLUMN_VALID_FROM, valid_from);
        values.put(DBHelper.COLUMN_VALID_UNTIL, valid_until);
        values.put(DBHelper.COLUMN_AREA, area);
        values.put(DBHelper.COLUMN_LOCATION, location);
        values.put(DBHelper.COLUMN_SENDER, sender);
        values.put(DBHelper.COLUMN_CATEGORY_ICON, categoryIcon);
        // Stored as the text "true"/"false", as updateNews does; cursorToNews counts only "true".
        values.put(DBHelper.COLUMN_IS_CATASTROPHY, String.valueOf(isCatastrophy));
        values.put(DBHelper.COLUMN_NEWS_ANSWER, answer);



        // insert returns -1 on failure. The query below would then find no row, and cursorToNews
        // would fail on the empty cursor.
        long insertId = database
                .insert(DBHelper.TABLE_BIWAPP_NEWS, null, values);

        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_ID + "=" + insertId, null, null, null, null);
        cursor.moveToFirst();
        News news = cursorToNews(cursor);
        cursor.close();
        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + insertId
                + " Inhalt: " + values);
        return news;
    }



    /**
     * In this method the News will be deleted from
     * the database.
     *
     * @param news the news which has to be deleted.
     */
    /**
     * Deletes an entry of the database.
     * @param news the entry that has to be deleted.
     */
    public void deleteNews(News news) {
        long id = news.getId();
        // The match is on the news id column, not the _id row key, so every row with that news id
        // is removed.
        database.delete(DBHelper.TABLE_BIWAPP_NEWS, DBHelper.COLUMN_NEWS_ID
                + "=" + id, null);
        Log.d(LOG_TAG, "Eintrag gelöscht! ID: " + id + " Inhalt: "
                + news.toString());
    }





    /**
     * Mark an entry as deleted in our database by setting the deleted String.
     * @param deleted the String that is stored as deletion mark.
     * @param newsId the id of the news.
     * @return the given deleted String.
     */
    /**
     * Mark a news as deleted.
     *
     * @param newsId :The ID of the news
     * @return the given deleted String
     */
    public String newsDeleted(String deleted, int newsId) {
        // Any non-null value, including "false", counts as deleted in cursorToNews, because only
        // null means not deleted.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_IS_NEWS_DELETED, deleted);
        database.update(DBHelper.TABLE_BIWAPP_NEWS, values,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null);

        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null, null, null, null);
        // If no row has this newsId, moveToFirst fails and the reads that follow throw.
        cursor.moveToFirst();
        cursorToNews(cursor);
        long id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NEWS_ID));
        cursor.close();
        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: "
                + id + " Gelöscht: " + values);
        return deleted;
    }

    /**
     * Mark an entry as answered in our database by setting the answer String.
     * @param answer the answer that is stored for the entry.
     * @param newsId the id of the news.
     * @return the given answer String.
     */
    /**
     * Store the answer of a news.
     *
     * @param newsId :The ID of the news
     * @return the given answer String
     */
    public String newsAnswered(String answer, int newsId) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_NEWS_ANSWER, answer);
        database.update(DBHelper.TABLE_BIWAPP_NEWS, values,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null);

        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null, null, null, null);
        cursor.moveToFirst();
        News news = cursorToNews(cursor);
        long id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NEWS_ID));
        cursor.close();
        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: "
                + id + " ,Gelöscht: " + values + " ,News: " + news);
        return answer;
    }
    /**
     * Mark an entry as not deleted in our database by setting
     * the deleted Object to null.
     * @param newsId the id of the news.
     */
    public Boolean newsNotDeleted(int newsId) {
        ContentValues values = new ContentValues();
        // Writing null is what clears the deleted mark, as checkIfNotDeleted tests for "is null".
        values.putNull(DBHelper.COLUMN_IS_NEWS_DELETED);
        database.update(DBHelper.TABLE_BIWAPP_NEWS, values,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null);

        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null, null, null, null);
        cursor.moveToFirst();
        cursorToNews(cursor);
        long id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NEWS_ID));
        cursor.close();
        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: "
                + id + " Gelöscht: " + values);
        return true;
    }

    /**
     * In this method the News will be updated in
     * the database.
     *
     * @param newsId , The id of the news.
     * @param title , The title of the disaster.
     * @param details , The details of the disaster.
     * @param shortdescription , The shortdescription of the disaster.
     * @param valid_from , The valid_from date of the disaster.
     * @param valid_until , The valid_until date of the disaster.
     * @param area , The area of the disaster.
     * @param location , The location of the disaster.
     * @param sender , The sender of the disaster.
     * @param categoryIcon , The name of the icon of the category.
     * @param isCatastrophy , The information if it is a disaster or not.
     * @param answer , The answer of the news.
     * @return The updated news object
     */
    /**
     * Updates an entry of the database.
     *
     * @param newsId , The id of the news.
     * @param title , The title of the news.
     * @param details , The details of the news.
     * @param shortdescription , The shortdescription of the news.
     * @param valid_from , The valid_from date of the news.
     * @param valid_until , The valid_until date of the news.
     * @param area , The area of the news.
     * @param location , The location of the news.
     * @param sender , The sender of the news.
     * @param categoryIcon , The name of the icon of the category.
     * @param isCatastrophy , The information if it is a disaster or not.
     * @param answer , The answer of the news.
     * @return the updated entry.
     */
    public News updateNews(long newsId, String title, String details,
                           String shortdescription, String valid_from,
                           String valid_until, String location, String area,
                           int category, String sender, String categoryIcon, String isCatastrophy, String answer
    ){
        // This overwrites every column except isNewsDeleted, so a deletion mark survives the
        // update.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_NEWS_ID, newsId);
        values.put(DBHelper.COLUMN_NEWS_TITLE, title);
        values.put(DBHelper.COLUMN_DETAILS, details);
        values.put(DBHelper.COLUMN_SHORT_DESCRIPTION, shortdescription);
        values.put(DBHelper.COLUMN_CATEGORY, category);
        values.put(DBHelper.COLUMN_VALID_FROM, valid_from);
        values.put(DBHelper.COLUMN_VALID_UNTIL, valid_until);
        values.put(DBHelper.COLUMN_AREA, area);
        values.put(DBHelper.COLUMN_LOCATION, location);
        values.put(DBHelper.COLUMN_SENDER, sender);
        values.put(DBHelper.COLUMN_CATEGORY_ICON, categoryIcon);
        // Only the stored text "true" reads back as a catastrophe.
        values.put(DBHelper.COLUMN_IS_CATASTROPHY, isCatastrophy);
        values.put(DBHelper.COLUMN_NEWS_ANSWER, answer);


        database.update(DBHelper.TABLE_BIWAPP_NEWS, values,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null);

        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null, null, null, null);
        cursor.moveToFirst();
        News news = cursorToNews(cursor);
        // This reads the _id row key, while the other update methods log the news id.
        long id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_ID));
        cursor.close();

        Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: "
                + id + " Inhalt: " + values);
        return news;
    }


    /**
     * Diese Methode wandelt ein Cursor-Objekt in eine News um.
     *
     * @param cursor
     *            Cursor-Objekt, das umgewandelt werden soll
     * @return umgewandelte News
     */
    /**
     * This method converts a cursor into a News.
     *
     * @param cursor This variable represents the cursor which has to be converted.
     * @return News.
     */
    private News cursorToNews(Cursor cursor) {
        // Turns the cursor's current row into a News. The cursor has to be positioned on a row
        // that holds the columns of this class.
        int rowId = cursor.getColumnIndex(DBHelper.COLUMN_ID);
        int newsId = cursor.getColumnIndex(DBHelper.COLUMN_NEWS_ID);
        int titleIndex = cursor.getColumnIndex(DBHelper.COLUMN_NEWS_TITLE);
        int detailsIndex = cursor.getColumnIndex(DBHelper.COLUMN_DETAILS);
        int shortdescrIndex = cursor.getColumnIndex(
                DBHelper.COLUMN_SHORT_DESCRIPTION);
        int categoryIndex = cursor.getColumnIndex(DBHelper.COLUMN_CATEGORY);

        int validFromIndex = cursor.getColumnIndex(DBHelper.COLUMN_VALID_FROM);
        int validUntilIndex = cursor.getColumnIndex(DBHelper.COLUMN_VALID_UNTIL);
        int areaIndex = cursor.getColumnIndex(DBHelper.COLUMN_AREA);
        int locationIndex = cursor.getColumnIndex(DBHelper.COLUMN_LOCATION);
        int senderIndex = cursor.getColumnIndex(DBHelper.COLUMN_SENDER);
        int categoryIconIndex = cursor.getColumnIndex(DBHelper.COLUMN_CATEGORY_ICON);
        int isCatastrophyIndex = cursor.getColumnIndex(DBHelper.COLUMN_IS_CATASTROPHY);
        int isNewsDeleted = cursor.getColumnIndex(DBHelper.COLUMN_IS_NEWS_DELETED);
        int answerIndex = cursor.getColumnIndex(DBHelper.COLUMN_NEWS_ANSWER);


        cursor.getLong(rowId);
        int param_newsIdinProgramm = cursor.getInt(newsId);
        String param_title = cursor.getString(titleIndex);
        String param_details = cursor.getString(detailsIndex);
        String param_shortdescr = cursor.getString(shortdescrIndex);
        int param_category = cursor.getInt(categoryIndex);

        String param_valid_from = cursor.getString(validFromIndex);
        // The date stays null if parsing fails, so News may receive null dates.
        Date param_validFromDate = null;
        try {
            param_validFromDate = Util.stringToDateDB(param_valid_from);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String param_valid_until = cursor.getString(validUntilIndex);
        Date param_validUntilDate = null;
        try {
            param_validUntilDate = Util.stringToDateDB(param_valid_until);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String param_area = cursor.getString(areaIndex);
        String param_location = cursor.getString(locationIndex);
        String param_sender = cursor.getString(senderIndex);
        String param_categoryIcon = cursor.getString(categoryIconIndex);
        String param_isCatastrophy = cursor.getString(isCatastrophyIndex);
        // Log.d throws when given a null message, so this column must never be null. The schema's
        // NOT NULL constraint ensures that.
        Log.d("NEWS IS CATASTROPHY: ",param_isCatastrophy);
        Boolean is_catastrophe;
        if (param_isCatastrophy.equals("true")){
             is_catastrophe = true;
        }
        else {
             is_catastrophe = false;
        }
        Boolean is_deleted;
        // Only null counts as not deleted, whatever text is stored in the column.
        if (cursor.getString(isNewsDeleted)== null) {
             is_deleted = false;
        }
        else{
             is_deleted = true;
        }
        String param_answer = cursor.getString(answerIndex);

        News news = new News(
                param_title,
                param_details,
                param_shortdescr,
                param_category,
                param_newsIdinProgramm,

                param_validFromDate,
                param_validUntilDate,

                param_area,
                param_location,
                param_sender,
                param_categoryIcon,
                is_catastrophe,
                is_deleted,
                param_answer    );



        return news;
    }


    /**
     * Fetch all news from the database.
     *
     * @return the fetched news.
     */
    /**
     * Get all entries from the database.
     * @return the entries.
     */
    public ArrayList<News> getAllNews() {
        // Returns every row, deleted or not. An empty table gives an empty list.
        ArrayList<News> newsList = new ArrayList<News>();
        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS,
                columns, null, null, null, null, null);
        cursor.moveToFirst();
        News news = null;
        while (!cursor.isAfterLast()) {
            news = cursorToNews(cursor);
            newsList.add(news);
            cursor.moveToNext();
        }
        cursor.close();
        return newsList;
    }
    /**
     * Fetch all News not marked as deleted from the database.
     *
     * @return the fetched News.
     */
    public ArrayList<News> getAllNotDeletedNews() {
        // Only rows without a deletion mark, as cursorToNews counts any non-null mark as deleted.
        ArrayList<News> newsList = new ArrayList<News>();
        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS,
                columns, DBHelper.COLUMN_IS_NEWS_DELETED + " is null", null, null, null, null);
        cursor.moveToFirst();
        News news = null;
        while (!cursor.isAfterLast()) {
            news = cursorToNews(cursor);
            newsList.add(news);
            cursor.moveToNext();
        }
        cursor.close();
        return newsList;
    }

    /**
     * Fetch all disasters not marked as deleted from the database.
     *
     * @return the fetched disasters.
     */
    public ArrayList<News> getAllNotDeletedDisasters() {
        // Only catastrophe rows without a deletion mark.
        ArrayList<News> newsList = new ArrayList<News>();
        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS,
                columns, DBHelper.COLUMN_IS_CATASTROPHY + "=? AND " + DBHelper.COLUMN_IS_NEWS_DELETED + " is null",
                new String[]{"true"}, null, null, null);
        cursor.moveToFirst();
        News news = null;
        while (!cursor.isAfterLast()) {
            news = cursorToNews(cursor);
            newsList.add(news);
            cursor.moveToNext();
        }
        cursor.close();
        return newsList;
    }

    /**
     * Fetch all disasters from the database.
     *
     * @return the fetched disasters.
     */
    /**
     * Get all disaster entries from the database.
     * @return the entries.
     */
    public ArrayList<News> getAllDisasters() {
        // Every catastrophe row, deleted or not; ordinary news are left out.
        ArrayList<News> newsList = new ArrayList<News>();
        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS,
                columns, DBHelper.COLUMN_IS_CATASTROPHY + "=?", new String[]{"true"}, null, null, null);
        cursor.moveToFirst();
        News news = null;
        while (!cursor.isAfterLast()) {
            news = cursorToNews(cursor);
            newsList.add(news);
            cursor.moveToNext();
        }
        cursor.close();
        return newsList;
    }

    /**
     * Check if a news exists in our database.
     *
     * @param newsId the id of the news.
     * @return True - the news exists,
     *         False - the news does not exist.
     */

    public boolean checkIfExists(int newsId) {
        Cursor cursor;

        cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId, null, null, null, null);

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }



    /**
     * Check if a news exists and is not marked as deleted.
     *
     * @param newsId :The ID of the news
     * @return true if the news exists and is not marked as deleted, otherwise false
     */
    public boolean checkIfNotDeleted(int newsId){
        Cursor cursor;
        //Untersuche ob der Eintrag vorhanden und nicht als gelöscht markiert ist
        cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "=" + newsId + " AND "+ DBHelper.COLUMN_IS_NEWS_DELETED + " is null", null, null, null, null);
        boolean notDeleted = cursor.getCount() > 0 ;
        cursor.close();
        return notDeleted;
    }


    /**
     * This method is used to query the news by
     * the unique newsID from the database.
     *
     * @param newsId :The ID of the news
     * @return the news or null if it does not exist
     */
    /**
     * Get an Object of News for a newsId.
     *
     * @param newsId
     * @return the News as an Object.
     */
    public News getNewsForNewsId(int newsId) {
        // The id is quoted, but SQLite's type affinity lets it still match the INTEGER column.
        Cursor cursor = database.query(DBHelper.TABLE_BIWAPP_NEWS, columns,
                DBHelper.COLUMN_NEWS_ID + "='" + newsId + "'", null, null, null, null);
        if (cursor.moveToFirst()) {
            News news = cursorToNews(cursor);
            cursor.close();
            return news;
        }
        cursor.close();
        return null;
    }



}
