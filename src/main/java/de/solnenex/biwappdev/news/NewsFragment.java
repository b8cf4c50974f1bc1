/*
 * Shows the user's news in a list split into relevant and irrelevant entries, loading them from a
 * web service or from the local database, and can open one item's detail screen afterwards.
 * onCreateView picks one of four loaders from two facts: whether NewsIdToDisplay is above zero and
 * whether the network is available. Each loader is an AsyncTask that shows the shared static
 * progress dialog and fetches in the background. Its onPostExecute then rebuilds the list fields
 * on the UI thread and hands them to asyncTaskCallback, which installs a fresh adapter. Network
 * loads write the parsed news into the database, and the shown rows are then rebuilt from the
 * database's not-deleted entries. The menu refresh, the delete dialog, the visibility hint and
 * gstFinished all call the same refresh methods, which the static IS_RUNNING flag guards.
 */
package de.solnenex.biwappdev.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.solnenex.biwappdev.BIWAPP_2_0.News.NewsListDatabaseAdapter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.DatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.GSTfinished;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.prefs.AsyncTaskListCallback;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import dmax.dialog.SpotsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements AsyncTaskListCallback<ArrayList<News>>, GSTfinished {
    public static boolean NewsError;
    /**
     * Set outside the shown code; a value above zero makes onCreateView take a load-and-open path
     * for that id, and both open tasks set it to -1 after a successful open so the next view
     * creation does a plain load.
     */
    public static int NewsIdToDisplay;
    private static final String LOG_TAG = NewsFragment.class.getSimpleName();
    private Activity contextReference;
    /**
     * Static, so it is shared by every instance; the refresh methods start no task while it is
     * true. The two database tasks set it in onPreExecute and clear it in onPostExecute on both
     * success and failure, and the network tasks clear it on success.
     */
    public static Boolean IS_RUNNING = false;
    /**
     * Counts successful network loads; each success of either network task increments it and logs
     * the new count.
     */
    public static int IS_CLICKED = 0;
    String TAG = "NewsFrag";

    WebserviceConnection webservice = new WebserviceConnection();
    /**
     * Static and shared by all four tasks: each onPreExecute that runs while the fragment is added
     * replaces it with a new loading dialog, and each onPostExecute dismisses whichever dialog it
     * currently holds.
     */
    public static AlertDialog dialog;

    private ListView listView;
    /**
     * Replaced by asyncTaskCallback after every load; the instance built in onCreateView wraps the
     * field lists as they stand until the first load ends.
     */
    public NewsListDatabaseAdapter adapter;
    GPSTracker gpsTracker;

    /* News Variables */
    private ArrayList<News> relevantNewsList = new ArrayList<>();
    /**
     * relevantNewsList and irrelevantNewsList back the shown rows: loaders fill them,
     * asyncTaskCallback receives them, and both click handlers resolve a row position against
     * them, so they must hold the data the adapter shows or a tap resolves to a different item.
     */
    private ArrayList<News> irrelevantNewsList = new ArrayList<>();
    /**
     * For network loads it holds the news parsed from the last response, which is deduplicated and
     * written to the database; for database loads it takes the task's result list. The shown rows
     * are built from allNotDeletedNews instead.
     */
    private ArrayList<News> allNews = new ArrayList<>();

    /**
     * Refilled from DatabaseManager.getAllNotDeletedNewsFromDatabase on every load; the split into
     * the two shown lists iterates this list.
     */
    ArrayList<News> allNotDeletedNews = new ArrayList<>();
    ArrayList<News> newsIntersected = new ArrayList<>();

    /* Database Variables */
    private ArrayList<News> allNewsFromDatabase = new ArrayList<>();
    private ArrayList<News> relevantDatabaseNewsList = new ArrayList<>();
    private ArrayList<News> irrelevantDatabaseNewsList = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Entries with equal ids collapse in a LinkedHashMap keyed by getId, so each id keeps the
     * position of its first occurrence but the object of its last: items a(3), b(5), c(3) become
     * [c, b]. The passed list is emptied and refilled in place and also returned, so callers that
     * assign the result get the same object back; an empty list stays empty.
     */
    private static ArrayList<News> removeDuplicates(ArrayList<News> list) {
        // Create a map based on news id
        Map<Integer, News> map = new LinkedHashMap<>();
        for (News item : list) {
            map.put(item.getId(), item);
        }

        // Clear the list
        list.clear();

        // Add the elements back from the map
        list.addAll(map.values());

        return list;
    }

/**********************************************************************************************************************************************************************************************************************************************************************************************
*                                                                                                    CREATE-VIEW
**********************************************************************************************************************************************************************************************************************************************************************************************/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout parameters.
        final View view = inflater.inflate(R.layout.fragment_news, container, false);


        listView = (ListView) view.findViewById(R.id.list);
        // The adapter wraps the field lists themselves, so it shows whatever they hold now; the
        // load started below replaces this adapter through asyncTaskCallback.
        adapter = new NewsListDatabaseAdapter(getActivity(), relevantNewsList, irrelevantNewsList, getResources());
        listView.setAdapter(adapter);
        // Without this, onPrepareOptionsMenu is not called and the refresh action gets no
        // listener.
        setHasOptionsMenu(true);

        // Kept for the tasks' onPostExecute and for the network checks, which run on the activity
        // captured here.
        contextReference = getActivity();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is resolved against both lists the adapter was built from, so
                // relevant and irrelevant rows map back to the right News.
                News news = NewsListDatabaseAdapter.getCorrectNewsTableEntry(relevantNewsList, irrelevantNewsList, position);
                final int NewsId = news.getId();
                if (NewsId >= 0) {
                    // getActivity is null once the fragment is detached, so the tap is ignored
                    // then instead of building an intent without a context.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(),
                                NewsDetailActivity.class);
                        intent.putExtra("id", NewsId);
                        intent.putExtra("title", news.getTitle());
                        // The detail screen gets the id, the title and a header string made of the
                        // location, a comma, the valid-from time formatted as day.month.year
                        // hour:minute with the German locale, and the suffix " Uhr".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

                        intent.putExtra("datetime_description", news.getLocation() + ", " + dateFormat.format(news.getValidFrom()) + " Uhr");
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        // Two independent choices pick one of four loaders: a pending id above zero selects a
        // variant that opens that item after loading, and network availability selects the web
        // service or the local database. For example, an id of 0 while offline runs
        // refreshTableFromDatabase.
        if (NewsIdToDisplay > 0) {
            if (Util.isNetworkAvailable(contextReference))
                refreshTableAndOpenNews();

            else
                refreshTableFromDatabaseAndOpenNews();
        } else {
            if (Util.isNetworkAvailable(contextReference))
                refreshTable();
            else
                refreshTableFromDatabase();
        }

        // A long press offers to delete the item; returning true consumes the event, so the click
        // listener does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                News news = NewsListDatabaseAdapter.getCorrectNewsTableEntry(relevantNewsList, irrelevantNewsList, position);
                // As on click, separator and placeholder rows (negative ids) are passed over.
                if (news.getId() >= 0) {
                    deleteNewsAlert(news.getId());
                }

                return true;
            }
        });

        return view;
    }

/**********************************************************************************************************************************************************************************************************************************************************************************************
*                                                                                                    REFRESH-TABLE
************************************************************************************************************************************************************************************************************************************************************************************************/

    public void refreshTableFromDatabase() {
        // Starts a task only while IS_RUNNING is false; a call made during a running load is
        // dropped, not queued.
        if (!IS_RUNNING)
            new GetNewsFromDatabaseTask(NewsFragment.this).execute();
    }

    /**
     * The current NewsIdToDisplay is copied into the task, so changing the static later does not
     * affect a task already created.
     */
    public void refreshTableFromDatabaseAndOpenNews() {
        if (!IS_RUNNING)
            new GetNewsFromDatabaseTaskAndOpenNews(NewsFragment.this, NewsIdToDisplay).execute();
    }


    /**
     * Network variant: posts the stored user id and token, saves the response to the database and
     * rebuilds the list from it.
     */
    public void refreshTable() {
        if (!IS_RUNNING)
            new GetNewsForIdTask(NewsFragment.this).execute();
    }

    /**
     * Network variant that fetches only NewsIdToDisplay's item, saves it and opens its detail
     * screen.
     */
    public void refreshTableAndOpenNews() {
        if (!IS_RUNNING)
            new GetNewsTaskAndOpenNews(NewsFragment.this, NewsIdToDisplay).execute();
    }




/**********************************************************************************************************************************************************************************************************************************************
*                                                                              Filter News List for Shape Intersections
**********************************************************************************************************************************************************************************************************************************************/
    public ArrayList<News> filterNewsForShapeIntersection(ArrayList<News> allNews) {
        // The Landkreis list is read once per call and reused for every item's checkShape. The
        // result is a new list in input order, and the input list is not changed.
        ArrayList<Landkreis> myLandkreise = getMyLandkreise();
        boolean addNews;
        ArrayList<News> resultingNewsList = new ArrayList<>();
        for (News news : allNews) {
            addNews = false;
            if (news.getId() == 6) {
                // news with id 6 is always kept
                addNews = true;
            }
            else if (news.checkShape(myLandkreise)) {
                addNews = true;
            }

            if (addNews) {
                resultingNewsList.add(news);
            }
        }

        return resultingNewsList;
    }

    private ArrayList<Landkreis> getMyLandkreise() {
        return LKDatabaseManager.getAllLandkreiseFromDatabase();
    }

    /**********************************************************************************************************************************************************************************************************************************************
    *                                                                                      OVERRIDE
    **********************************************************************************************************************************************************************************************************************************************/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, so a hint delivered before onCreateView,
        // while contextReference is still null, starts no load. A load starts only when the page
        // becomes visible and MainActivity reports an update; each successful load clears that
        // flag, so later page switches do not reload again.
        if (isVisible()) {
            if (isVisibleToUser && MainActivity.isUpdatedCatastrophy()) {
                Log.d("setUserVisibleHint", "Refreshing table");
                if (Util.isNetworkAvailable(contextReference))
                    refreshTable();
                else
                    refreshTableFromDatabase();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

/**********************************************************************************************************************************************************************************************************************************************
 *                                                                                -- ACTION BAR MENU --
 **********************************************************************************************************************************************************************************************************************************************/
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Log.d("onOptionsItemSelected", "yes");
        // The listener is set anew each time the menu is prepared, replacing the last one. Both
        // branches set MainActivity.setUpdatedNews(true), and returning true consumes the click so
        // it is not passed on to onOptionsItemSelected.
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (Util.isNetworkAvailable(getActivity())) {
                    refreshTable();
                    MainActivity.setUpdatedNews(true);
                }
                else {
                    refreshTableFromDatabase();
                    MainActivity.setUpdatedNews(true);
                }
                return true;
            }
        });

        super.onPrepareOptionsMenu(menu);
    }

    /**********************************************************************************************************************************************************************************************************************************************
    *                                                                                    ASYNC-TASK
    **********************************************************************************************************************************************************************************************************************************************/
    public class GetNewsForIdTask extends AsyncTask<String, Integer, String> {

        private boolean wait = false;
        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetNewsForIdTask(AsyncTaskListCallback<ArrayList<News>> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress indicator and dialog are created only while the fragment is added,
            // because getActivity is null otherwise.
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);
                dialog = new SpotsDialog(getActivity(), getActivity().getString(R.string.loading_news));
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println(params.toString());
            return getNews();
        }

        public String getNews() {

            // Builds a form body "user_id=<id>&token=<uuid>", falling back to -1 and an empty
            // token when the preferences lack them; while the fragment is detached the body stays
            // empty.
            StringBuilder postData = new StringBuilder();
            if (getActivity() != null) {

                SharedPreferences prefs = getActivity().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                int userID = prefs.getInt("userId", -1);
                String uuid = prefs.getString("uuid", "");
                postData.append("user_id=" + userID + "&token=" + uuid);
            }
            String parametersAsString = postData.toString();
            // Returns the raw response text; all parsing happens in onPostExecute on the UI
            // thread.
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_SHORTNEWS_FOR_USER_ID, parametersAsString, TAG, "getNews()");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The outer try catches anything the inner catch does not cover, such as a
            // NumberFormatException from parseInt, and answers it by dismissing the dialog and
            // showing the generic error alert.
            try {

                try {
                    // A JSONException or ParseException from here on is only printed: items parsed
                    // before it stay in allNews, and the method goes on to the database step.
                    JSONObject jsonObject = new JSONObject(response);

                    // Every list is cleared before the news array is read, so the displayed lists
                    // reflect only this load and do not accumulate across refreshes.
                    relevantNewsList.clear();
                    irrelevantNewsList.clear();



                    allNews.clear();
                    allNotDeletedNews.clear();
                    newsIntersected.clear();

                    allNewsFromDatabase.clear();
                    relevantDatabaseNewsList.clear();
                    irrelevantDatabaseNewsList.clear();

                     // Expects a top-level object with a "news" array; each element must carry
                     // every field read below except userAnswer, otherwise parsing stops at that
                     // element.
                     JSONArray jsonArray = jsonObject.getJSONArray("news");

                    int lengthNews = jsonArray.length();


                    for (int i = 0; i < lengthNews; i++) {
                        JSONObject jsonRealNews = (JSONObject) jsonArray.get(i);
                        News news = new News();
                        news.setTitle(jsonRealNews.get("title").toString());
                        news.setDetails(jsonRealNews.get("details").toString());
                        news.setShortdescription(jsonRealNews.get("shortdescription").toString());
                        // category and id are read as any JSON value and parsed from their string
                        // form, so both a number and a numeric string work.
                        news.setCategory(Integer.parseInt(jsonRealNews.get("category").toString()));
                        news.setId(Integer.parseInt(jsonRealNews.get("id").toString()));
                        // valid_from and valid_until go through Util.stringToDate, whose
                        // ParseException is handled like a JSON error.
                        news.setValidFrom(Util.stringToDate(jsonRealNews.get("valid_from").toString()));
                        news.setValidUntil(Util.stringToDate(jsonRealNews.get("valid_until").toString()));
                        news.setArea(jsonRealNews.get("area").toString());
                        news.setLocation(jsonRealNews.get("location").toString());
                        news.setSender(jsonRealNews.get("sender").toString());
                        news.setCategoryIcon(jsonRealNews.get("categoryIcon").toString());
                        news.setIsCatastrophy(jsonRealNews.getBoolean("isCatastrophy"));
                        news.setRelevant(Util.isEntryRelevant(news));


                        // userAnswer is optional: when it is missing, get throws, the exception is
                        // logged and the item is added without setNewsAnswer being called.
                        try {
                            news.setNewsAnswer(jsonRealNews.get("userAnswer").toString());
                        } catch (Exception e) {
                            Log.d(TAG, "Dies ist keine Gruppenmeldung!");
                        }

                        allNews.add(news);
                    }


                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                /* load news from local database */

                allNewsFromDatabase = DatabaseManager.getAllNewsFromDatabase();

                for (News news : allNewsFromDatabase) {

                    news.setRelevant(Util.isEntryRelevant(news));

                    if (news.getRelevant()) {
                        relevantDatabaseNewsList.add(news);
                    } else {

                        irrelevantDatabaseNewsList.add(news);
                    }
                }

                allNewsFromDatabase.clear();
                relevantDatabaseNewsList.clear();
                irrelevantDatabaseNewsList.clear();

                // Only a non-empty parse is deduplicated and saved, so an empty or failed response
                // leaves the database untouched. Save failures are swallowed, and the list is
                // still rebuilt from the database.
                if (allNews.size() > 0) {
                    allNews = removeDuplicates(allNews);
                    // saving news in local database
                    try {
                        DatabaseManager.saveOrUpdateNews(allNews);
                    } catch (Exception e) {
                    }
                }
                // The shown rows come from this query, not from the response, so items marked
                // deleted locally stay hidden and items saved by earlier loads stay shown.
                allNotDeletedNews = DatabaseManager.getAllNotDeletedNewsFromDatabase();

                DatabaseManager.allNewsToLog();

                for (News news : allNotDeletedNews) {
                    // Deleted and catastrophe items are left out; the rest get their relevance
                    // recomputed by Util.isEntryRelevant and go into one of the two shown lists in
                    // database order.
                    if(!news.isNewsDeleted() && !news.isCatastrophy()) {
                        news.setRelevant(Util.isEntryRelevant(news));

                        if (news.getRelevant()) {
                            relevantNewsList.add(news);
                        } else {

                            irrelevantNewsList.add(news);
                        }
                    }
                }

                // refreshTable passes this fragment as the callback, so this installs a new
                // adapter built from the two lists.
                callback.asyncTaskCallback(relevantNewsList, irrelevantNewsList, true);

                if (contextReference != null)
                    contextReference.setProgressBarIndeterminateVisibility(false);
                if (dialog.isShowing())
                    dialog.dismiss();
                // Clearing the update flag afterwards stops setUserVisibleHint from reloading
                // until MainActivity sets it again.
                IS_RUNNING = false;
                IS_CLICKED++;
                Log.d("RELOAD", "Wurde  " + IS_CLICKED + "  mal angeklickt!");
                MainActivity.setUpdatedCatastrophy(false);
            } catch (Exception e) {
                // The update flag is not cleared on this path, so a later visibility change can
                // still trigger a reload.
                if (dialog.isShowing())
                    dialog.dismiss();

                showAlert();
            }
        }
    }



    /**********************************************************************************************************************************************************************************************************************************************
*                                                                                -- NEWS FROM DB-AND OPEN NEWS--
**********************************************************************************************************************************************************************************************************************************************/
    public class GetNewsFromDatabaseTaskAndOpenNews extends AsyncTask<ArrayList<News>, Integer, ArrayList<News>> {

        private int newsId;
        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetNewsFromDatabaseTaskAndOpenNews(AsyncTaskListCallback<ArrayList<News>> callback, int newsId) {

            this.callback = callback;
            this.newsId = newsId;

        }

        @Override
        protected void onPreExecute() {
            // Set before anything else, so a refresh requested while this task is pending is
            // dropped.
            IS_RUNNING = true;
            super.onPreExecute();

            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);

                dialog = new SpotsDialog(getActivity(), getActivity().getString(R.string.loading_news));
                dialog.show();
            }
        }

        @Override
        protected ArrayList<News> doInBackground(ArrayList<News>... params) {
            System.out.println(params.toString());
            return getNews();
        }

        /**
         * Runs on the background thread; the returned list only becomes allNews, and the shown
         * rows come from the separate not-deleted query.
         */
        public ArrayList<News> getNews() {

            return DatabaseManager.getAllNewsFromDatabase();
        }

        @Override
        protected void onPostExecute(ArrayList<News> newsList) {
            super.onPostExecute(newsList);

            try {

                    allNews.clear();
                    allNotDeletedNews.clear();
                    newsIntersected.clear();

                    relevantNewsList.clear();
                    irrelevantNewsList.clear();

                    // allNews takes the task's result and is deduplicated in place, while the
                    // not-deleted query below runs on the UI thread.
                    allNews = newsList;

                    allNews = removeDuplicates(allNews);

                    allNotDeletedNews = DatabaseManager.getAllNotDeletedNewsFromDatabase();

                    for (News news : allNotDeletedNews) {
                        if(!news.isNewsDeleted() && !news.isCatastrophy()) {
                            news.setRelevant(Util.isEntryRelevant(news));

                            if (news.getRelevant()) {
                                relevantNewsList.add(news);
                            } else {

                                irrelevantNewsList.add(news);
                            }
                        }
                    }




                // Deduplicates by id after the split; since removeDuplicates works in place, the
                // fields keep pointing at the same list objects.
                relevantNewsList = NewsFragment.this.removeDuplicates(relevantNewsList);
                irrelevantNewsList = NewsFragment.this.removeDuplicates(irrelevantNewsList);


                callback.asyncTaskCallback(relevantNewsList, irrelevantNewsList, true);


                /* *****************************************************************************
                * Open Single News Detail
                *******************************************************************************/

                if (contextReference != null)
                    contextReference.setProgressBarIndeterminateVisibility(false);
                if (dialog.isShowing())
                    dialog.dismiss();
                MainActivity.setUpdatedCatastrophy(false);


                // Opens the detail screen with only the id, unlike the click handler, which also
                // passes the title and header text. Afterwards IS_RUNNING is released and
                // NewsIdToDisplay set to -1, so a recreated view does a plain load.
                Intent intent = new Intent(getActivity(),
                    NewsDetailActivity.class);
                intent.putExtra("id", newsId);
                getActivity().startActivity(intent);
                IS_RUNNING = false;
                NewsIdToDisplay = -1;

            } catch (Exception e) {
                // Released on failure too, so the error dialog's reattach reload and later
                // refreshes run.
                IS_RUNNING = false;
                if (dialog.isShowing())
                    dialog.dismiss();

                // NewsIdToDisplay is not reset on failure, so the reload this alert offers reruns
                // onCreateView and tries to open the same item again.
                showNoInternetPushAlert();
            }
        }
    }
/**********************************************************************************************************************************************************************************************************************************************
     *                                                                                -- NEWS FROM DB--
     **********************************************************************************************************************************************************************************************************************************************/
    public class GetNewsFromDatabaseTask extends AsyncTask<ArrayList<News>, Integer, ArrayList<News>> {

        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetNewsFromDatabaseTask(AsyncTaskListCallback<ArrayList<News>> callback) {

            this.callback = callback;

        }

        @Override
        protected void onPreExecute() {
            IS_RUNNING = true;
            super.onPreExecute();


            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);

                dialog = new SpotsDialog(getActivity(), getActivity().getString(R.string.loading_news));
                dialog.show();
            }
        }

        @Override
        protected ArrayList<News> doInBackground(ArrayList<News>... params) {
            System.out.println(params.toString());
            return getNews();
        }

        public ArrayList<News> getNews() {

            return DatabaseManager.getAllNewsFromDatabase();
        }

        @Override
        protected void onPostExecute(ArrayList<News> newsList) {
            super.onPostExecute(newsList);

            try {
                    // Same rebuild as GetNewsFromDatabaseTaskAndOpenNews, without opening a detail
                    // screen afterwards.
                    allNews.clear();
                    allNotDeletedNews.clear();
                    newsIntersected.clear();

                    relevantNewsList.clear();
                    irrelevantNewsList.clear();



                    allNews = newsList;

                    allNews = removeDuplicates(allNews);

                    allNotDeletedNews = DatabaseManager.getAllNotDeletedNewsFromDatabase();

                    for (News news : allNotDeletedNews) {
                        if(!news.isNewsDeleted() && !news.isCatastrophy()) {
                            news.setRelevant(Util.isEntryRelevant(news));

                            if (news.getRelevant()) {
                                relevantNewsList.add(news);
                            } else {

                                irrelevantNewsList.add(news);
                            }
                        }
                    }




                relevantNewsList = NewsFragment.this.removeDuplicates(relevantNewsList);
                irrelevantNewsList = NewsFragment.this.removeDuplicates(irrelevantNewsList);


                callback.asyncTaskCallback(relevantNewsList, irrelevantNewsList, true);


                if (contextReference != null)
                    contextReference.setProgressBarIndeterminateVisibility(false);
                if (dialog.isShowing())
                    dialog.dismiss();
                IS_RUNNING = false;
                MainActivity.setUpdatedCatastrophy(false);


            } catch (Exception e) {
                // As in the open variant, IS_RUNNING is released on failure too.
                IS_RUNNING = false;
                if (dialog.isShowing())
                    dialog.dismiss();

                // Failure here offers the generic alert, whose OK button recreates the view and so
                // repeats the load choice.
                showAlert();
            }
        }
    }

    /**
     * Loads a single news item from URL_GET_SINGLE_NEWS and opens its detail view.
     */
    public class GetNewsTaskAndOpenNews extends AsyncTask<String, Integer, String> {

        private int newsId;
        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetNewsTaskAndOpenNews(AsyncTaskListCallback<ArrayList<News>> callback, int newsId) {

            this.callback = callback;
            this.newsId = newsId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);

                dialog = new SpotsDialog(getActivity(), getActivity().getString(R.string.loading_news));
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println(params.toString());
            return getNews();
        }

        public String getNews() {

            StringBuilder postData = new StringBuilder();
            if (getActivity() != null) {

                SharedPreferences prefs = getActivity().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                int userID = prefs.getInt("userId", -1);
                String uuid = prefs.getString("uuid", "");
                // Same body as the list request plus news_id, with the same fallbacks for a
                // missing user id or token.
                postData.append("user_id=" + userID + "&news_id=" + newsId + "&token=" + uuid);
            }
            String parametersAsString = postData.toString();
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_SINGLE_NEWS, parametersAsString, TAG, "getNews()");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                try {
                    // Cleared before parsing, so after the loop allNews holds only this response's
                    // elements; the two shown lists are not touched by this task.
                    allNews.clear();
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("news");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonRealNews = (JSONObject) jsonArray.get(i);
                        News news = new News();
                        news.setTitle(jsonRealNews.get("title").toString());
                        news.setDetails(jsonRealNews.get("details").toString());
                        news.setShortdescription(jsonRealNews.get("shortdescription").toString());
                        news.setCategory(Integer.parseInt(jsonRealNews.get("category").toString()));
                        // The id comes from the requested newsId, not from the response, so every
                        // parsed element is stored under that id.
                        news.setId(newsId);
                        news.setValidFrom(Util.stringToDate(jsonRealNews.get("valid_from").toString()));
                        news.setValidUntil(Util.stringToDate(jsonRealNews.get("valid_until").toString()));
                        news.setArea(jsonRealNews.get("area").toString());
                        news.setLocation(jsonRealNews.get("location").toString());
                        news.setSender(jsonRealNews.get("sender").toString());
                        news.setCategoryIcon(jsonRealNews.get("categoryIcon").toString());
                        news.setIsCatastrophy(jsonRealNews.getBoolean("isCatastrophy"));
                        news.setRelevant(Util.isEntryRelevant(news));

                        try {
                            news.setNewsAnswer(jsonRealNews.get("userAnswer").toString());
                        } catch (Exception e) {
                            Log.d(TAG, "Dies ist keine Gruppenmeldung!");
                        }

                        allNews.add(news);
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                // Saved even when the array was empty; save failures are swallowed.
                try {
                    DatabaseManager.saveOrUpdateNews(allNews);
                } catch (Exception e) {
                }

                // Passes the field lists as they stand, since this task does not rebuild them; the
                // list keeps showing the previous load.
                callback.asyncTaskCallback(relevantNewsList, irrelevantNewsList, true);

                if (contextReference != null)
                    contextReference.setProgressBarIndeterminateVisibility(false);
                if (dialog.isShowing())
                    dialog.dismiss();
                IS_RUNNING = false;
                IS_CLICKED++;
                Log.d("RELOAD", "Wurde  " + IS_CLICKED + "  mal angeklickt!");

                MainActivity.setUpdatedCatastrophy(false);

                /* *****************************************************************************
                * Open Single News Detail
                *******************************************************************************/



                Intent intent = new Intent(getActivity(),
                        NewsDetailActivity.class);
                // Title and header text come from the first parsed element. If the response held
                // no elements, get(0) throws and control goes to the catch, which shows the
                // no-news alert instead of opening anything.
                intent.putExtra("id", newsId);
                intent.putExtra("title", allNews.get(0).getTitle());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

                intent.putExtra("datetime_description", allNews.get(0).getLocation() + ", " + dateFormat.format(allNews.get(0).getValidFrom()) + " Uhr");
                getActivity().startActivity(intent);
                IS_RUNNING = false;
                NewsIdToDisplay = -1;

            } catch (Exception e) {
                // Logs every field of each parsed item whose id matches the request; since the ids
                // were set from newsId, that is every parsed item. The requested id and the
                // exception are logged after them.
                for (News logNews : allNews) {
                    if(logNews.getId() == newsId) {
                        Log.d(LOG_TAG, "Push-Error " + logNews.getId());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getCategoryIcon());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getCategory());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getNewsAnswer());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getArea());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getDetails());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getLocation());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getSender());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getShortdescription());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getTitle());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getRelevant());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getValidFrom());
                        Log.d(LOG_TAG, "Push-Error " + logNews.getValidUntil());
                    }
                }
                Log.d(LOG_TAG, "Push-Error " + newsId);
                Log.d(LOG_TAG, "Push-Error " + e);

                if (dialog.isShowing())
                    dialog.dismiss();

                // NewsIdToDisplay also stays set here, so reloading from this alert retries the
                // same item.
                showNoNewsPushAlert();
            }
        }
    }

    /**********************************************************************************************************************************************************************************************************************************************
             *                                                                                -- DELETE NEWS-DIALOG--
    **********************************************************************************************************************************************************************************************************************************************/

    public void deleteNewsAlert(final int newsid) {
        // Confirmation dialog: only the positive button marks the item deleted and reloads, and
        // because every load filters by the not-deleted query and isNewsDeleted, the item then
        // drops out of the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.deleteNews_title));
        builder.setMessage(getString(R.string.deleteNews_info));

        builder.setPositiveButton(getString(R.string.deleteNews_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The flag is written before the reload starts, so the reload's database query
                // already excludes the item.
                DatabaseManager.markNewsAsDeleted(true, newsid);

                if (Util.isNetworkAvailable(contextReference))
                    refreshTable();
                else
                    refreshTableFromDatabase();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.deleteNews_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                NewsFragment.dialog.dismiss();
            }
        });
        builder.show();
    }


    /**********************************************************************************************************************************************************************************************************************************************
             *                                                                                -- ERROR-DIALOG--
    **********************************************************************************************************************************************************************************************************************************************/
    public void showNoInternetPushAlert() {
                // The OK button detaches and reattaches the first fragment the fragment manager
                // lists, which rebuilds its view and reruns onCreateView's choice of loader. The
                // cast requires that first fragment to be a NewsFragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.error));
                builder.setMessage(getString(R.string.dialog_error_no_internet_push));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reload the fragment
                        NewsFragment newsFragment = (NewsFragment) NewsFragment.this.getFragmentManager().getFragments().get(0);
                        NewsFragment.this.getFragmentManager().beginTransaction().detach(newsFragment).attach(newsFragment).commit();
                    }
                });
                builder.show();
    }

    /**
     * Same reload-on-OK flow as showNoInternetPushAlert with the no-news message; the single-item
     * network task shows it when the fetched item cannot be opened.
     */
    public void showNoNewsPushAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.dialog_error_no_news_push));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reload the fragment
                NewsFragment newsFragment = (NewsFragment) NewsFragment.this.getFragmentManager().getFragments().get(0);
                NewsFragment.this.getFragmentManager().beginTransaction().detach(newsFragment).attach(newsFragment).commit();
            }
        });
        builder.show();
    }

    /**
     * Same reload-on-OK flow with the generic error message; the two list loaders show it on
     * failure.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.dialog_error));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reload the fragment
                NewsFragment newsFragment = (NewsFragment) NewsFragment.this.getFragmentManager().getFragments().get(0);
                NewsFragment.this.getFragmentManager().beginTransaction().detach(newsFragment).attach(newsFragment).commit();
            }
        });
        builder.show();
    }

/**********************************************************************************************************************************************************************************************************************************************
          *                                                                                -- GET INFORMATION that Asynctask if finished --
**********************************************************************************************************************************************************************************************************************************************/
    @Override
    public void asyncTaskCallback(ArrayList<News> RelevantNewsList, ArrayList<News> IrrelevantNewsList, boolean success) {
        // As in DisasterFragment, the adapter is only rebuilt while the fragment is attached: a
        // load that ends after the app was left has no activity for getResources().
        if (isAdded()) {
            adapter = new NewsListDatabaseAdapter(getActivity(), RelevantNewsList, IrrelevantNewsList, getResources());
            adapter.notifyDataSetChanged();
        }
        // listView is null until onCreateView has run; setting the adapter again is what makes the
        // list show the new lists.
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.requestLayout();
        }
    }

/**********************************************************************************************************************************************************************************************************************************************
  *                                                                                -- GET INFORMATION that GPS Tracker is finished --
  **********************************************************************************************************************************************************************************************************************************************/
    @Override
    public void gstFinished() {
        // Reached through the GSTfinished interface; it reloads from the web service or the
        // database, chosen by network availability like the other entry points, and is subject to
        // the same IS_RUNNING guard.
        if(Util.isNetworkAvailable(getActivity()))
            refreshTable();
        else
            refreshTableFromDatabase();
    }


}
