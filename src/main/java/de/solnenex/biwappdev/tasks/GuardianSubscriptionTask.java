/*
 * Creates or updates the user's guardian subscription on the webservice, rebuilds its category set
 * and then opens MainActivity from the given activity. The outer task sends location, radius, push
 * flag and token, and its background step also starts FetchCategoriesTask, which fills the shared
 * categoryList and saves it locally. When the update answer arrives, the returned id is stored
 * under "subid". ClearCategoriesForSubId then empties the subscription's categories on the server
 * and starts one AddCategoryToSubscriptionTask per activated category. All nested tasks read the
 * sub_id field and the same preferences file, and each path ends in a delayed start of
 * MainActivity.
 */
package de.solnenex.biwappdev.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDatabaseManager;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.SplashScreenActivity;
import de.solnenex.biwappdev.model.Category;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.prefs.AsyncTaskListCallback;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task, um eine Subscription anzulegen bzw. zu bearbeiten
 */
public class GuardianSubscriptionTask extends AsyncTask<String, Integer, String> implements AsyncTaskListCallback<List<News>> {

    private WebserviceConnection webservice = new WebserviceConnection();

    /**
     * Shared by the nested tasks: filled on the main thread by FetchCategoriesTask.onPostExecute
     * and read by ClearCategoriesForSubId.onPostExecute to choose which categories are added back.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private Activity context;
    private SharedPreferences prefs;

    private int sub_id;
    private String TAG = "GST";
    /**
     * Delay in milliseconds before each posted start of MainActivity.
     */
    private int SPLASH_DISPLAY_LENGTH = 1000;

    public GuardianSubscriptionTask(Activity context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
        // Snapshot of the stored subscription id; -1 means none yet. onPostExecute takes over the
        // id the server answers, so the clear and add requests go to that subscription.
        sub_id = prefs.getInt("subid", -1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return createOrUpdateSubscription();
    }

    public String createOrUpdateSubscription(){
        SharedPreferences sps = context.getSharedPreferences("de.solnenex.biwapp", Context
                .MODE_PRIVATE);
        int user_id = sps.getInt("userId", -1);
        String token = sps.getString("uuid", "");
        // Latitude and longitude are read from the tracker held by SplashScreenActivity at the
        // moment this runs.
        String lat = String.valueOf(SplashScreenActivity.gpsTracker.getLatitude());
        String lon = String.valueOf(SplashScreenActivity.gpsTracker.getLongitude());
        // The radius preference key comes from a string resource, and without a stored value the
        // radius is 20.
        String radius = String.valueOf(sps.getInt(context.getString(R.string.guardian_range), 20));

        // Decimal points in the coordinates become commas, so 52.5 is sent as 52,5. Push defaults
        // to true, and sub_id is -1 when no subscription is stored yet.
        String params = "sub_id="+sub_id+"&lat="+lat.replace(".", ",")+"&lon="+lon.replace(".", ",")+"&radius="+radius+"&push_activated="+sps.getBoolean("guardian_push",true)+"&user_id="+user_id+"&title=Mein Wächter&token=" + token;
        String result = webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_OR_CREATE_SUBSCRIPTION, params, TAG, "createOrUpdateSubscription()");

        // The category fetch starts only after the update request has returned, and it runs on its
        // own without being awaited.
        FetchCategoriesTask fetchCategoriesTask = new FetchCategoriesTask();
        fetchCategoriesTask.execute();
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            JSONObject jObj = new JSONObject(s);

            // A missing id, a non-JSON body or a null result throws here and is caught below,
            // which leaves sub_id and the stored id unchanged.
            int id = jObj.getInt("id");

            prefs.edit().putInt("subid", id).apply();
            sub_id = id;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The clear runs even when parsing failed, using whatever sub_id holds at that point.
        ClearCategoriesForSubId clearCategoriesForSubId = new ClearCategoriesForSubId();
        clearCategoriesForSubId.execute();
    }

    /**
     * Required by the callback interface; any results passed here are ignored.
     */
    @Override
    public void asyncTaskCallback(List<News> result, List<News> result2, boolean withEvent) {
    }

    /**
     * Removes all categories of sub_id on the server, then on the main thread re-adds the
     * activated ones from categoryList and schedules the move to MainActivity.
     */
    public class ClearCategoriesForSubId extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            clearCategories();
            return null;
        }

        public String clearCategories(){
            SharedPreferences sps = context.getSharedPreferences("de.solnenex.biwapp", Context
                    .MODE_PRIVATE);
            String token = sps.getString("uuid", "");
            String params = "sub_id=" + sub_id + "&token=" + token;
            return webservice.getJsonFromWebservice(URLRepo.URL_CLEAR_CATEGORIES, params, TAG, "clearCategories()");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            context.setProgressBarIndeterminate(false);

            // For every deactivated category, and for every add that completes, a delayed start of
            // MainActivity is posted; only the first one starts it. An empty list posts one below.
            for(Category cat : categoryList){
                if(cat.getActivated()){
                    AddCategoryToSubscriptionTask addCategoryToSubscription = new AddCategoryToSubscriptionTask(cat.getId());
                    // From Honeycomb on, the adds go to the thread pool so they run side by side
                    // instead of queuing on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        addCategoryToSubscription.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else addCategoryToSubscription.execute();
                }
                else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once one posted start has finished the activity, this check makes
                            // every later one return without starting MainActivity again.
                            if (context.isFinishing()) return;
                            /* Create an Intent that will start the Menu-Activity. */
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            context.startActivity(mainIntent);
                            context.finish();
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }
            }
            if (categoryList.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing()) return;
                        /* Create an Intent that will start the Menu-Activity. */
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        context.startActivity(mainIntent);
                        context.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        }
    }

    /**
     * Adds one category id to the subscription in sub_id on the server.
     */
    public class AddCategoryToSubscriptionTask extends AsyncTask<String, Integer, String> {

        private int cat_id;

        public AddCategoryToSubscriptionTask(int cat_id){
            this.cat_id = cat_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return addCategory();
        }

        public String addCategory(){
            SharedPreferences sps = context.getSharedPreferences("de.solnenex.biwapp", Context
                    .MODE_PRIVATE);
            String token = sps.getString("uuid", "");
            String params = "sub_id=" + sub_id + "&cat_id=" + cat_id + "&token=" + token;
            return webservice.getJsonFromWebservice(URLRepo.URL_ADD_CATEGORIES, params, TAG, "addCategory()");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The server answer is not checked. Each finished add schedules the same delayed
            // start, so the first to run moves on and the rest stop at the finishing check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.isFinishing()) return;
                    /* Create an Intent that will start the Menu-Activity. */
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    context.startActivity(mainIntent);
                    context.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    /**
     * Loads the categories for sub_id from the server, rebuilds categoryList from them and
     * replaces the subscription stored in the local category database.
     */
    public class FetchCategoriesTask extends AsyncTask<String, Integer, String> {

        public FetchCategoriesTask(){
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCategories();
        }

        public String fetchCategories(){
            SharedPreferences sps = context.getSharedPreferences("de.solnenex.biwapp", Context
                    .MODE_PRIVATE);
            String token = sps.getString("uuid", "");
            String params = "sub_id=" + sub_id + "&token=" + token;
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES, params, TAG, "fetchCategories()");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is cleared first, so on a failed or malformed answer it keeps only the
            // categories read before the failure, and the saved categories are left as they are.
            categoryList.clear();
            try {
                JSONObject jObj = new JSONObject(s);
                JSONArray jsonArray = jObj.getJSONArray("categories");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object, or that lacks id, name or activated,
                    // throws and ends parsing.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    Category category = new Category();
                    category.setId(object.getInt("id"));
                    category.setName(object.getString("name"));
                    // Wenn man gerade erst erstellt, hat der Subscriptionhändler logischer weise noch kein Array
                    // 	 Deshalb wird dann auchnicht gecheckt welche Categorien er in der DB hat, sondern alle genommen
                    //	 Wenn man nur bearbeitet,kommen wieder nur die vom Subscriptionhändler
                    if(prefs.getInt("subid",-1)!=-1){
                        category.setActivated(object.getBoolean("activated"));
                    }else{
                        category.setActivated(true);
                    }
                    categoryList.add(category);
                }

            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                return;
            }
            //In die DB speichern
            try{
                // Old entries are deleted before the new list is saved. Any database failure is
                // swallowed, so categoryList stays in use either way.
                CatDatabaseManager.deleteSubscription();
                CatDatabaseManager.saveSubscription(categoryList);
                CatDatabaseManager.getAllSubscriptionsToLog();
            }catch (Exception e){
            }
        }
    }
}
