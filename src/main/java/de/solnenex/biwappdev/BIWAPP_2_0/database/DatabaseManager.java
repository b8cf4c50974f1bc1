package de.solnenex.biwappdev.BIWAPP_2_0.database;

import android.util.Log;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.util.Util;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Static helpers over DataSource; each method opens its own connection on
 * MainActivity.mainActivity, so that field must be set before any call.
 */
public class DatabaseManager {

    //Debug
    private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

    // checks if TESTPUSH is deleted
    public static boolean isTestpushDeleted(int id){

        boolean isDeleted = false;

        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // A missing entry counts as deleted too.
        isDeleted = ! dataSource.checkIfNotDeleted(id);

        dataSource.close();
        return isDeleted;
    }


    // saves news if the news not exists in the database or updates them if the news are already in the database
    public static boolean saveOrUpdateNews(ArrayList<News> newsArray) {

        // Each news is looked up by id, so an id already stored is overwritten in place rather
        // than duplicated.
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        for (News news : newsArray) {

            //Testet ob eine News schon in der Datenbank ist
            if (dataSource.checkIfExists(news.getId())) {

                //Versucht einen News-Eintrag in der Datenbank zu aktualisieren
                try {
                    // The argument order differs from insertNews (location and area come before
                    // category here), so keep each call matched to its own signature.
                    dataSource.updateNews(
                            news.getId(),
                            news.getTitle(),
                            news.getDetails(),
                            news.getShortdescription(),
                            Util.dateToStringDB(news.getValidFrom()),
                            Util.dateToStringDB(news.getValidUntil()),
                            news.getLocation(),
                            news.getArea(),
                            news.getCategory(),
                            news.getSender(),
                            news.getCategoryIcon(),
                            String.valueOf(news.isCatastrophy()),
                            news.getNewsAnswer());
                } catch (ParseException e) {
                    // A date that cannot be formatted skips only this entry; the loop continues
                    // and the method still returns true.
                    e.printStackTrace();
                }
                //für jede aktualisierte News wird die gesamte News inkl. ID wird über LoggCat ausgeben.
                Log.d(LOG_TAG, "Ein Eintrag in der Datenbank wurde aktualisiert: " + news.toString());

    } else

    {
        //Speichert die neue News in der Datenbank.
        try {
            // Unlike updateNews, the catastrophe flag is passed as a boolean here, not as a
            // String.
            dataSource.insertNews(news.getId(),
                    news.getTitle(),
                    news.getDetails(),
                    news.getShortdescription(),
                    Util.dateToStringDB(news.getValidFrom()),
                    Util.dateToStringDB(news.getValidUntil()),
                    news.getCategory(),
                    news.getLocation(),
                    news.getArea(),
                    news.getSender(),
                    news.getCategoryIcon(),
                    news.isCatastrophy(),
                    news.getNewsAnswer());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "Es wurde ein neuer Eintrag hinzugefügt: " + news.toString());
    }
}

        // Closed only after the whole list is processed; an empty list just opens and closes the
        // connection.
        dataSource.close();
                    // Always returns true, even when some entries failed on a ParseException.
                    return true;}

    /*
    * Diese Methode wird benötigt um eine News "als gelöscht zu makieren", wobei nicht die News selbst gelöscht wird sondern in diesem Fall
    * das Feld Deleted.
     *              */

    public static void markNewsAsDeleted(boolean isDeleted, int newsID) {
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // The flag is converted to a String because the Deleted field is passed to newsDeleted as
        // text.
        String isDeletedString = converter.convertBooleanToString(isDeleted);
        dataSource.newsDeleted(isDeletedString, newsID);
        Log.d(LOG_TAG, "Es wurde ein Eintrag aktualisiert: " + newsID + " ,gelöscht: "+isDeletedString);
        dataSource.close();
    }


    /**
     * Stores the given vote as the answer of the news with this id.
     */
    public static void answerNews(String vote, int newsID) {
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        dataSource.newsAnswered(vote, newsID);
        Log.d(LOG_TAG, "Es wurde ein Eintrag aktualisiert: " + newsID + " ,Antwort: "+vote);
        dataSource.close();
    }

    /**
     * Counterpart of markNewsAsDeleted; clears the deleted mark without taking a flag.
     */
    public static void markNewsAsNotDeleted(int newsID) {
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();
        dataSource.newsNotDeleted(newsID);
        Log.d(LOG_TAG, "Es wurde ein Eintrag aktualisiert: " + newsID + " ist nicht mehr gelöscht!");
        dataSource.close();
    }
    /*
    *                 Getter Methoden                           *
     *                                                         */

    // give all News back
    public static ArrayList<News> getAllNewsFromDatabase() {

        // Returns whatever getAllNews gives; the null start value is always replaced before
        // returning.
        ArrayList<News> newsArrayFromDatabase = null;

        // Öffnet die Datenbankverbindung
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // Holt aus der Datenbank alle News-Einträge
        newsArrayFromDatabase = dataSource.getAllNews();

        // Schließt die Datenbankverbindung
        dataSource.close();

        return newsArrayFromDatabase;
    }

    /**
     * Same as getAllNewsFromDatabase but excludes news marked as deleted.
     */
    public static ArrayList<News> getAllNotDeletedNewsFromDatabase() {

        ArrayList<News> newsArrayFromDatabase = null;

        // Öffnet die Datenbankverbindung
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // Holt aus der Datenbank alle nicht gelöschten News-Einträge

        newsArrayFromDatabase = dataSource.getAllNotDeletedNews();

        // Schließt die Datenbankverbindung
        dataSource.close();
        return newsArrayFromDatabase;
    }

    /**
     * Only catastrophe entries that are not marked as deleted.
     */
    public static ArrayList<News> getAllNotDeletedDisastersFromDatabase() {

        ArrayList<News> newsArrayFromDatabase = null;

        // Öffnet die Datenbankverbindung
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // Holt aus der Datenbank alle nicht gelöschten Katastrophen-Einträge

        newsArrayFromDatabase = dataSource.getAllNotDeletedDisasters();

        // Schließt die Datenbankverbindung
        dataSource.close();
        return newsArrayFromDatabase;
    }



    /**
     * All catastrophe entries, including those marked as deleted.
     */
    public static ArrayList<News> getAllDisastersFromDatabase() {

        ArrayList<News> newsArrayFromDatabase = null;

        // Öffnet die Datenbankverbindung
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        // Holt aus der Datenbank alle Katastrophen-Einträge
        newsArrayFromDatabase = dataSource.getAllDisasters();

        // Schließt die Datenbankverbindung
        dataSource.close();
        return newsArrayFromDatabase;
    }

    /**
     * Returns whatever getNewsForNewsId gives for an unknown id.
     */
    public static News getNewsForId(int newsID){
        
        News rNews;
        
        
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();
        
        rNews = dataSource.getNewsForNewsId(newsID);
        
        dataSource.close();
        
        return rNews;
    }


    // deletes a news
    public static boolean deleteNews(News news) {

        // Öffnet die Datenbankverbindung
        DataSource dataSource = new DataSource(MainActivity.mainActivity);
        dataSource.open();

        dataSource.deleteNews(news);

        dataSource.close();
        return true;
    }

    //Mit Hilfe dieser Methode werden alle aktuell in der Datenbnak gespeicherten News über LogCat ausgeben.
    public static void allNewsToLog() {

        // Debug dump; the list is read fully before closing, so logging runs without an open
        // connection.
        DataSource dataSource = new DataSource(MainActivity.mainActivity);

        //Öffnet die DB Verbindung
        dataSource.open();

        //Speichert in der Variable news alle News aus der Datenbankverbindung.
        ArrayList<News> news = dataSource.getAllNews();

        //Schließt die Datenbankverbindung.
        dataSource.close();

        //Gibt alle gespeicherten News über LogCat aus
        for (News s : news) {

            // The bare getter calls have no effect; only the Log.d lines produce output.
            s.getId();
            Log.d("News ID: ", String.valueOf(s.getId()));

            s.getTitle();
            Log.d("News TITLE: ", s.getTitle());

            s.getDetails();
            Log.d("News DETAILS: ", s.getDetails());

            s.getCategory();
            Log.d("News CATEGORY: ", String.valueOf(s.getCategory()));

            s.getValidFrom();
            Log.d("News VALID FROM: ", String.valueOf(s.getValidFrom()));

            s.getValidUntil();
            Log.d("News VALID UNTIL: ", String.valueOf(s.getValidUntil()));

            s.getArea();
            Log.d("News AREA: ", s.getArea());

            s.getLocation();
            Log.d("News LOCATION: ", s.getLocation());

            s.getSender();
            Log.d("News SENDER: ", s.getSender());

            s.getCategoryIcon();
            Log.d("News CATEGORY ICON: ", s.getCategoryIcon());



            s.isCatastrophy();
            Log.d("News IS CATASTROPHY: ", String.valueOf(s.isCatastrophy()));

            s.isNewsDeleted();
            Log.d("News DELETED: ", String.valueOf(s.isNewsDeleted()));
        }
    }


}
