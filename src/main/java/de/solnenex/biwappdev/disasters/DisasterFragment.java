/*
 * Shows the user's disaster entries as two lists, currently relevant and not relevant, and lets
 * the user open an entry or delete one. onCreateView, the refresh menu item, a visibility change
 * and a confirmed delete each start an AsyncTask: with network GetDisasterFromIdTask fetches
 * entries for the stored user id and saves them, and without network GetDisastersFromDatabaseTask
 * reads only the local store. Each task refills the shared list fields on the UI thread in
 * onPostExecute and hands both lists to asyncTaskCallback, which builds the adapter, sets the
 * background and may switch navigation once. The loading dialog is created in onPreExecute and
 * dismissed at the end; an exception there ends in showAlert.
 */
package de.solnenex.biwappdev.disasters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.Toast;

import de.solnenex.biwappdev.BIWAPP_2_0.News.NewsListDatabaseAdapter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.DatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.disaster.DisasterListDatabaseAdapter;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.news.NewsDetailActivity;
import de.solnenex.biwappdev.news.NewsFragment;
import de.solnenex.biwappdev.prefs.AsyncTaskListCallback;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import dmax.dialog.SpotsDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list callback so that each task can be built with this fragment and report both
 * lists back to it.
 */
public class DisasterFragment extends Fragment implements AsyncTaskListCallback<ArrayList<News>> {
    private Activity contextReference;
    private static boolean m_iAmVisible = false;
    /**
     * Static, so one value is shared by every instance; set to true before each manual or
     * visibility-driven reload and recomputed in asyncTaskCallback, which setCorrectBackground
     * then reads.
     */
    private static boolean noEntries = true;
    /**
     * Replaced by a new adapter on every callback while the fragment is attached.
     */
    private DisasterListDatabaseAdapter adapter;
    private ListView listView; //Main view
    /**
     * Loading dialog shared by all tasks; each onPreExecute overwrites it when the fragment is
     * attached, and both onPostExecute and asyncTaskCallback dismiss it.
     */
    AlertDialog dialog;
    /**
     * Used from doInBackground, so its request runs off the UI thread.
     */
    WebserviceConnection webservice = new WebserviceConnection();
    /**
     * Passed to the webservice call together with the method name as a log label.
     */
    String TAG = "DisFrag";

    //the two lists shown in the table
    private ArrayList<News> relevantDisasterList = new ArrayList<>();
    /**
     * removeDuplicates returns the same list instance it was given, so these two objects stay the
     * ones the adapter holds and the click handlers index into; every task clears and refills them
     * in place.
     */
    private ArrayList<News> irrelevantDisasterList = new ArrayList<>();

    /**
     * Working lists for one refresh; the tasks clear them at the start of onPostExecute.
     */
    private ArrayList<News> allNews = new ArrayList<News>();
    private ArrayList<News> allNotDeletedNews = new ArrayList<News>();
    private ArrayList<News> newsIntersected = new ArrayList<News>();

    /**
     * Scratch lists for the database scan in the network tasks; emptied again after use.
     */
    private ArrayList<News> allNewsFromDatabase = new ArrayList<News>();
    private ArrayList<News> relevantDatabaseNewsList = new ArrayList<News>();
    private ArrayList<News> irrelevantDatabaseNewsList = new ArrayList<News>();

    /**
     * Deduplicates by id in place and returns the same list. The LinkedHashMap keeps the position
     * where an id first appeared, but a later entry with that id replaces the stored value.
     * Example: entries with ids 3, 5, 3 become two entries, id 3 holding the second object, then
     * id 5. An empty list stays empty.
     */
    private static ArrayList<News> removeDuplicates(ArrayList<News> news){
        Map<Integer, News> map = new LinkedHashMap<Integer, News>();
        for (News data : news) {
            map.put(data.getId(), data);
        }
        news.clear();
        news.addAll(map.values());
        return news;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and the refresh item gets its listener.
        setHasOptionsMenu(true);
        Log.d("onCreate", "triggered");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", "triggered");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyView", "triggered");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_disaster, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);

        // Kept so the delete dialog and the tasks can reach preferences, the network check and the
        // progress indicator without calling getActivity() again.
        contextReference = getActivity();

        setHasOptionsMenu(true);

        Log.d("onCreateView", "triggered");

        // Long press asks whether to delete a non-relevant entry; relevant entries only get a
        // toast.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                News currentEntry = NewsListDatabaseAdapter.getCorrectNewsTableEntry(relevantDisasterList, irrelevantDisasterList, position);
                // Relevance is recomputed at the moment of the long press, because an entry's
                // validity window can end while the list is on screen. Only entries that are
                // relevant at that moment are refused deletion. Separator and placeholder rows
                // (negative ids) are passed over, as on click.
                currentEntry.setRelevant(Util.isEntryRelevant(currentEntry));

                if (currentEntry.getRelevant()) {
                    Toast.makeText(getContext(), "Eine aktuelle Katastrophe kann nicht gelöscht werden", Toast.LENGTH_SHORT).show();
                } else if (currentEntry.getId() >= 0) {
                    // Deletion goes through the confirmation dialog, which marks the entry deleted
                    // and reloads the list.
                    deleteNewsAlert(currentEntry.getId());
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat row position is mapped onto the relevant and irrelevant lists by the
                // adapter helper; only a non-negative id opens the detail screen.
                int newsTableId = DisasterListDatabaseAdapter.getCorrectDisasterTableEntry(relevantDisasterList, irrelevantDisasterList, position).getId();

                if (newsTableId >= 0) {

                    // Create new Intent for DetailView
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);

                    // The detail activity gets the entry id and the flag that marks it as a
                    // disaster entry.
                    intent.putExtra("id", newsTableId);
                    intent.putExtra("isCatastrophy", true);
                    getActivity().startActivity(intent);
                }

            }
        });

        // The first load uses the webservice when a network is available and the local database
        // otherwise.
        if (Util.isNetworkAvailable(getActivity())) {
            refreshTable();
        } else {
            refreshTableFromDatabase();
        }

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("onOptionsItemSelected", "yes");
        // The listener is set again on every prepare; each click resets noEntries so the
        // background counts as empty until the new callback recomputes it.
        // setUpdatedCatastrophy(true) is cleared by the task once it finishes.
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (Util.isNetworkAvailable(getActivity())) {
                    noEntries = true;
                    refreshTable();
                    MainActivity.setUpdatedCatastrophy(true);
                } else {
                    noEntries = true;
                    refreshTableFromDatabase();
                    MainActivity.setUpdatedCatastrophy(true);
                }

                return true;
            }
        });
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Starts the network task, which saves what it fetches and then shows the not-deleted
     * disasters from the database.
     */
    private void refreshTable() {
        Log.d("onRefreshTable", "triggered");
        (new GetDisasterFromIdTask(this)).execute();
    }

    /**
     * Starts the database-only task; the empty array only satisfies the generic varargs parameter,
     * since doInBackground ignores it.
     */
    private void refreshTableFromDatabase() {
        Log.d("onRefreshTable", "triggered");
        (new GetDisastersFromDatabaseTask(this)).execute(new ArrayList[0]);
    }

    /**
     * Error dialog shown when a task's onPostExecute throws.
     */
    public void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.dialog_error));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The fragment at index 1 of the manager is this DisasterFragment. Detaching and
                // then reattaching it makes that fragment rebuild its view.
                DisasterFragment f = (DisasterFragment) getFragmentManager().getFragments().get(1);
                getFragmentManager().beginTransaction().detach(f).attach(f).commit();
            }
        });

        // show() builds and displays the dialog in one step; no reference to it is kept.
        builder.show();
    }

    /**
     * Confirmation for deleting one entry by id; on confirm the entry is marked deleted in the
     * database, not removed, and the list reloads by the same network or database choice as the
     * first load.
     */
    public void deleteNewsAlert(final int newsId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.deleteNews_title));
        builder.setMessage(getString(R.string.deleteNews_info));

        builder.setPositiveButton(getString(R.string.deleteNews_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The not-deleted query and the isNewsDeleted checks in the tasks then keep this
                // entry out of both lists.
                DatabaseManager.markNewsAsDeleted(true, newsId);
                if (Util.isNetworkAvailable(contextReference)) {
                    refreshTable();
                } else {
                    refreshTableFromDatabase();
                }
                // Dismisses the confirmation dialog itself, the one passed to this handler.
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.deleteNews_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Returns a new list and leaves the input unchanged; an entry with id 6 is kept without a
     * check, every other entry only if its shape check against the stored Landkreise passes. Only
     * GetDisasterTask calls it.
     */
    public ArrayList<News> filterNewsForShapeIntersection(ArrayList<News> news) {
        ArrayList<Landkreis> myLandkreise = getMyLandkreise();

        ArrayList<News> filteredList = new ArrayList<>();

        for (News n : news) {
            if (n.getId() == 6) {
                filteredList.add(n);
            } else {
                if (n.checkShape(myLandkreise)) {
                    filteredList.add(n);
                }
            }
        }
        return filteredList;
    }

    /**
     * Reads the full Landkreis table on each call; one call serves a whole filter pass.
     */
    private ArrayList<Landkreis> getMyLandkreise() {

        return LKDatabaseManager.getAllLandkreiseFromDatabase();
    }

    /**
     * Reloads only when the view is visible, the user is shown this page and
     * MainActivity.isUpdatedNews() is true; the reload path follows the network check as
     * elsewhere.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible() && isVisibleToUser && MainActivity.isUpdatedNews()) {
            if (Util.isNetworkAvailable(contextReference)) {
                noEntries = true;
                Log.d("onVisible", "triggered");
                refreshTable();
            } else {
                noEntries = true;
                Log.d("onVisible", "triggered");
                refreshTableFromDatabase();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "triggered");
    }

    /**
     * noEntries depends on list1 alone: since && binds tighter than ||, it is true when list1 is
     * empty or holds exactly one entry whose title is the empty string. Example: one entry titled
     * "" gives true; two entries of any titles give false. list2 never affects it.
     */
    @Override
    public void asyncTaskCallback(ArrayList<News> list1, ArrayList<News> list2, boolean refresh) {
        System.out.println("Disaster Callback, refresh? :" + refresh + " relevant Size " + list1.size());
        noEntries = list1.size() == 1 && "".equals(list1.get(0).getTitle()) || list1.size() == 0;

        if(isAdded()) {
            // Built only while attached, because getResources() and getActivity() need a host;
            // when detached the earlier adapter is kept and set below.
            adapter = new DisasterListDatabaseAdapter(getActivity(), list1, list2, getResources());
            adapter.notifyDataSetChanged();
        }
        // Every task here passes true, so the background and list are always updated on
        // completion.
        if (refresh) {
            setCorrectBackground();
            // listView is only set in onCreateView; the check skips the update if no view was
            // created.
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.requestLayout();
            }
        }
        // MainActivity.skipped lets this jump to navigation item 1 happen at most once: it is set
        // to true the first time a non-empty result arrives on an attached fragment (a screen left
        // or turned meanwhile has no activity; its successor makes the jump).
        if(!MainActivity.skipped && isAdded()) {
            // The navigation switch happens only when there is at least one real relevant entry; a
            // failing dismiss is ignored so the switch still runs.
            if(!noEntries) {
                try {
                    dialog.dismiss();
                }catch(Exception e) {

                }
                    ((MainActivity)getActivity()).getSupportActionBar().setSelectedNavigationItem(1);
                    MainActivity.skipped = true;
            }
        }
    }

    /**
     * A colored background marks an empty relevant list and white marks entries; API 16 and up use
     * setBackground, older versions the older setBackgroundDrawable. A NullPointerException from
     * getView() after the view is gone is caught and only printed.
     */
    private void setCorrectBackground() {
        if (noEntries) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    getView().setBackground(new ColorDrawable(Color.parseColor("#60cb85")));
                else
                    getView().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60cb85")));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    getView().setBackground(new ColorDrawable(Color.WHITE));
                else
                    getView().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Network path: fetches the entries for the stored user id, saves them when any arrived, then
     * builds both lists from the not-deleted disasters in the database, so earlier saved entries
     * still appear if the response is empty.
     */
    public class GetDisasterFromIdTask extends AsyncTask<String, Integer, String> {

        private Activity activity;
        private String lat, lon, radius;
        private boolean refresh, wait = false;
        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetDisasterFromIdTask(AsyncTaskListCallback<ArrayList<News>> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog and progress indicator appear only while attached.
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

        /**
         * Runs on the background thread; builds a form string such as user_id=42 for a stored id
         * of 42 and returns the raw response text.
         */
        public String getNews() {

            StringBuilder parameterBuilder = new StringBuilder();
            String parameters = "";

            // userId is -1 when no id has been stored; that value is still sent to the server as
            // user_id=-1. Read through the activity kept at onCreateView: getActivity() is null
            // once the screen was left or turned while this runs.
            int userId = contextReference.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE).getInt("userId", -1);

            parameterBuilder.append("user_id=").append(userId);
            parameters = parameterBuilder.toString();

            return webservice.getJsonFromWebservice(
                    URLRepo.URL_GET_SHORTNEWS_FOR_USER_ID,
                    parameters,
                    TAG,
                    "getNews()");
        }

        @Override
        protected void onPostExecute(String resultFromWebservice) {
            super.onPostExecute(resultFromWebservice);
            try {

                // All shared lists are reused across refreshes, so they are emptied before this
                // result fills them.
                relevantDisasterList.clear();
                irrelevantDisasterList.clear();

                allNews.clear();
                allNotDeletedNews.clear();
                newsIntersected.clear();

                allNewsFromDatabase.clear();
                relevantDatabaseNewsList.clear();
                irrelevantDatabaseNewsList.clear();
                try {
                    // A JSON or date parse error ends the loop but keeps the entries parsed before
                    // it, and the flow continues to the database steps; a NumberFormatException
                    // from parseInt is not caught here and reaches the outer catch and showAlert.
                    JSONObject object = new JSONObject(resultFromWebservice);
                    JSONArray jsonArray;
                    News news1;
                    jsonArray = object.getJSONArray("news");

                    JSONObject entity;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        entity = (JSONObject) jsonArray.get(i);
                        news1 = new News();
                        news1.setTitle(entity.get("title").toString());


                        news1.setDetails(entity.get("details").toString());
                        news1.setShortdescription(entity.get("shortdescription").toString());

                        news1.setCategory(Integer.parseInt(entity.get("category").toString()));
                        news1.setId(Integer.parseInt(entity.get("id").toString()));

                        //Validity Time
                        news1.setValidFrom(Util.stringToDate(entity.get("valid_from").toString()));
                        news1.setValidUntil(Util.stringToDate(entity.get("valid_until").toString()));

                        news1.setArea(entity.get("area").toString());
                        news1.setLocation(entity.get("location").toString());
                        news1.setSender(entity.get("sender").toString());
                        news1.setCategoryIcon(entity.get("categoryIcon").toString());
                        news1.setIsCatastrophy(entity.getBoolean("isCatastrophy"));

                        // Relevance is set at parse time from the entry's validity window.
                        news1.setRelevant(Util.isEntryRelevant(news1));

                        allNews.add(news1);

                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                // Scans all stored entries by relevance; wait becomes true when any relevant
                // stored entry is not marked deleted, and the scratch lists are emptied again
                // right after.
                allNewsFromDatabase = DatabaseManager.getAllNewsFromDatabase();
                for (News n : allNewsFromDatabase) {
                    n.setRelevant(Util.isEntryRelevant(n));
                    if (n.getRelevant()) {
                        relevantDatabaseNewsList.add(n);
                    } else {
                        irrelevantDatabaseNewsList.add(n);
                    }
                }

                for (News n : relevantDatabaseNewsList) {
                    if (!n.isNewsDeleted()) {
                        wait = true;
                    }

                }
                allNewsFromDatabase.clear();
                relevantDatabaseNewsList.clear();
                irrelevantDatabaseNewsList.clear();

                // only save when the webservice delivered news
                if(allNews.size()>0) {
                // Duplicates by id are merged before saving, the later object of each id winning.
                allNews = removeDuplicates(allNews);
                try {
                    DatabaseManager.saveOrUpdateNews(allNews);
                } catch (Exception e) {
                    // A failed save goes to the error alert below instead of showing the stored
                    // list as if it were fresh.
                    throw e;
                }
            }

                // The shown lists come from the database, not from the parsed response; only
                // entries that are not marked deleted and are flagged as catastrophe are split by
                // relevance.
                allNotDeletedNews = DatabaseManager.getAllNotDeletedDisastersFromDatabase();

                DatabaseManager.allNewsToLog();

                for (News n : allNotDeletedNews) {
                    if(!n.isNewsDeleted() && n.isCatastrophy()) {
                        n.setRelevant(Util.isEntryRelevant(n));
                        if (n.getRelevant()) {
                            relevantDisasterList.add(n);
                        } else {
                            irrelevantDisasterList.add(n);
                        }
                    }
                }

                relevantDisasterList = removeDuplicates(relevantDisasterList);
                irrelevantDisasterList = removeDuplicates(irrelevantDisasterList);

                // The callback runs before the dialog is dismissed here; it also tries to dismiss
                // it when it switches navigation.
                callback.asyncTaskCallback(relevantDisasterList, irrelevantDisasterList, true);
                if (contextReference != null) {
                    contextReference.setProgressBarIndeterminateVisibility(false);
                }
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
                // Clearing the flag tells MainActivity the disaster list is current.
                MainActivity.setUpdatedCatastrophy(false);
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showAlert();
            }
        }
    }

    /**
     * Offline path: reads the not-deleted disasters from the database on the background thread and
     * splits them by relevance on the UI thread, without any webservice call.
     */
    public class GetDisastersFromDatabaseTask extends AsyncTask<ArrayList<News>, Integer, ArrayList<News>> {

        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetDisastersFromDatabaseTask(AsyncTaskListCallback<ArrayList<News>> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);
                dialog =new SpotsDialog(getActivity(), getActivity().getString(R.string.loading_news));
                dialog.show();
            }
        }

        @Override
        protected ArrayList<News> doInBackground(ArrayList<News>... params) {
            System.out.println(params.toString());
            return getDisasters();
        }

        public ArrayList<News> getDisasters() {

            return DatabaseManager.getAllNotDeletedDisastersFromDatabase();

        }

        @Override
        protected void onPostExecute(ArrayList<News> newsList) {
            super.onPostExecute(newsList);
            try {
                // clear lists if already used
                allNews.clear();
                allNotDeletedNews.clear();
                newsIntersected.clear();
                relevantDisasterList.clear();
                irrelevantDisasterList.clear();

                // The field now refers to the list returned from the database, replacing the
                // cleared one.
                allNews = newsList;

                // check for duplicates
                allNews = removeDuplicates(allNews);

                // Entries that are marked deleted or are not flagged as catastrophe are left out
                // of both lists.
                for (News n : allNews) {
                    // separate news in relevant and irrelevant news
                    if(!n.isNewsDeleted() && n.isCatastrophy()) {
                        n.setRelevant(Util.isEntryRelevant(n));
                        if (n.getRelevant()) {
                            relevantDisasterList.add(n);
                        } else {
                            irrelevantDisasterList.add(n);
                        }
                    }
                }

                // check for duplicates again (no double entries in list of relevant or irrelevant news)
                relevantDisasterList = removeDuplicates(relevantDisasterList);
                irrelevantDisasterList = removeDuplicates(irrelevantDisasterList);

                // pass the news list to the callback
                callback.asyncTaskCallback(relevantDisasterList, irrelevantDisasterList, true);
                if (contextReference != null) {
                    contextReference.setProgressBarIndeterminateVisibility(false);
                }
                if(dialog.isShowing())

                {
                    dialog.dismiss();
                }
                MainActivity.setUpdatedCatastrophy(false);
            } catch(Exception e){
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showAlert();
            }
        }
    }

    /**
     * Fetches entries for every location, saves them even when none arrived, removes stored
     * relevant entries missing from the response when their end is more than two minutes away, and
     * shows only not-deleted entries that pass the shape filter.
     */
    public class GetDisasterTask extends AsyncTask<String, Integer, String> {


        private AsyncTaskListCallback<ArrayList<News>> callback;

        public GetDisasterTask(AsyncTaskListCallback<ArrayList<News>> callback) {
            this.callback = callback;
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


            String parameters;

            StringBuilder parameterBuilder = new StringBuilder();

            // Gives the form string location=all.
            parameterBuilder.append("location=").append("all");
            parameters = parameterBuilder.toString();

            return webservice.getJsonFromWebservice(
                    URLRepo.URL_GET_NEWS_FOR_LOCATION,
                    parameters,
                    TAG,
                    "getNews()");
        }

        @Override
        protected void onPostExecute(String resultFromWebservice) {
            super.onPostExecute(resultFromWebservice);
            try {

                relevantDisasterList.clear();
                irrelevantDisasterList.clear();

                allNews.clear();
                allNotDeletedNews.clear();
                newsIntersected.clear();

                allNewsFromDatabase.clear();
                relevantDatabaseNewsList.clear();
                irrelevantDatabaseNewsList.clear();
                try {
                    JSONObject object = new JSONObject(resultFromWebservice);
                    JSONArray jsonArray;
                    News news1;
                    jsonArray = object.getJSONArray("news");

                    JSONObject entity;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        entity = (JSONObject) jsonArray.get(i);
                        news1 = new News();
                        news1.setTitle(entity.get("title").toString());


                        news1.setDetails(entity.get("details").toString());
                        news1.setShortdescription(entity.get("shortdescription").toString());

                        news1.setCategory(Integer.parseInt(entity.get("category").toString()));
                        news1.setId(Integer.parseInt(entity.get("id").toString()));

                        //Validity Time
                        news1.setValidFrom(Util.stringToDate(entity.get("valid_from").toString()));
                        news1.setValidUntil(Util.stringToDate(entity.get("valid_until").toString()));

                        news1.setArea(entity.get("area").toString());
                        news1.setLocation(entity.get("location").toString());
                        news1.setSender(entity.get("sender").toString());
                        news1.setCategoryIcon(entity.get("categoryIcon").toString());
                        news1.setIsCatastrophy(entity.getBoolean("isCatastrophy"));

                        news1.setRelevant(Util.isEntryRelevant(news1));

                        allNews.add(news1);

                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                // Unlike the user-id task, this save runs even when the response held no entries.
                allNews = removeDuplicates(allNews);
                try {
                    DatabaseManager.saveOrUpdateNews(allNews);
                } catch(Exception e) {
                    // A failed save goes to the error alert below instead of showing the stored
                    // list as if it were fresh.
                    throw e;
                }
                allNewsFromDatabase = DatabaseManager.getAllDisastersFromDatabase();
                for (News n : allNewsFromDatabase) {
                    n.setRelevant(Util.isEntryRelevant(n));
                    if (n.getRelevant()) {
                        relevantDatabaseNewsList.add(n);
                    } else {
                        irrelevantDatabaseNewsList.add(n);
                    }
                }

                // delete stored disasters the webservice no longer delivers
                for (News n : relevantDatabaseNewsList) {
                    // An entry is kept when any id in the response matches its own.
                    Boolean shouldBeDeleted = true;
                    for (News o : allNews) {
                        if (o.getId() == n.getId()){
                            shouldBeDeleted = false;
                        }
                    }
                    // secondsBetween(now, validUntil) is positive while the end lies ahead.
                    // Example: an end 300 seconds away gives 300 > 120, so a missing entry is
                    // deleted; 60 seconds away, or already past, keeps it.
                    if(shouldBeDeleted && (Seconds.secondsBetween(new DateTime(DateTime.now()), new DateTime(n.getValidUntil()))).getSeconds()>120) {
                        DatabaseManager.deleteNews(n);
                    }

                }

                allNotDeletedNews = DatabaseManager.getAllNotDeletedDisastersFromDatabase();

                DatabaseManager.allNewsToLog();

                // Unlike the other two tasks, the shown lists pass through the Landkreis shape
                // filter before the relevance split.
                newsIntersected = filterNewsForShapeIntersection(allNotDeletedNews);
                for (News n : newsIntersected) {
                    n.setRelevant(Util.isEntryRelevant(n));
                    if (n.getRelevant()) {
                        relevantDisasterList.add(n);
                    } else {
                        irrelevantDisasterList.add(n);
                    }
                }

                relevantDisasterList = removeDuplicates(relevantDisasterList);
                irrelevantDisasterList = removeDuplicates(irrelevantDisasterList);

                callback.asyncTaskCallback(relevantDisasterList, irrelevantDisasterList, true);
                if (contextReference != null) {
                    contextReference.setProgressBarIndeterminateVisibility(false);
                }
                if(dialog.isShowing())

                {
                    dialog.dismiss();
                }
                // Cleared only on success; the catch below leaves the flag as it was.
                MainActivity.setUpdatedCatastrophy(false);
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showAlert();
            }
        }
    }




}
