/*
 * Loads the category list from the web service for the sub id kept in preferences and fills the
 * caller's list in place. On the first run (the "fistDialog" flag still true) every category is
 * activated; after that, only categories whose ids are in the stored guardian_channels integer
 * array are set active. It then writes the list back under that key, replaces the local category
 * table, clears the flag, and passes the list to the callback. The callback is called both on
 * success and when parsing fails.
 */
package de.solnenex.biwappdev.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDatabaseManager;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.AsyncTaskCallback;
import de.solnenex.biwappdev.guardian.GuardianUtility;
import de.solnenex.biwappdev.model.Category;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchCategoriesTask extends AsyncTask<String, Integer, String> {
    String TAG = "FCTask";
    Context context;
    WebserviceConnection webservice = new WebserviceConnection();
    AsyncTaskCallback callback;
    /**
     * Owned by the caller and cleared and refilled in place; the callback receives this same
     * object.
     */
    ArrayList<Category> categoryList;
    SharedPreferences prefs;
    /**
     * Overwritten in doInBackground, so any value set before execute is discarded.
     */
    public int sub_id;

    public FetchCategoriesTask(Context _context, AsyncTaskCallback _callback, ArrayList<Category> _categoryList) {
        context = _context;
        callback = _callback;
        categoryList = _categoryList;
        prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Read on the background thread from the "subid" key, defaulting to -1.
        sub_id = prefs.getInt("subid", -1);
        return fetchCategories();
    }

    public String fetchCategories() {
        SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

        String params = "subid=" + sub_id + "&token=" + prefs.getString("uuid", "");

        return webservice.getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES, params, TAG, "fetchCategories()");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        categoryList.clear();
        // A separate preferences file, named by a string resource, from the "de.solnenex.biwapp"
        // file that holds the ids and the token.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        JSONObject c = null;
        try {
            JSONObject catObject = new JSONObject(result);

            JSONArray jsoncatobjs = catObject.getJSONArray("categories");

            for (int i = 0; i < jsoncatobjs.length(); i++) {
                c = (JSONObject) jsoncatobjs.get(i);
                Category category = new Category();
                category.setId(c.getInt("id"));
                category.setName(c.getString("name"));
                // Example: on the first run every category is activated; on later runs a category
                // with id 7 is set active only if 7 is in the stored array, and otherwise keeps
                // the activation a new Category starts with.
                if (sharedPref.getBoolean("fistDialog", true)) {
                    category.setActivated(true);
                } else {
                    if (GuardianUtility.intArrayContainsKey(GuardianUtility.getIntegerArray(context, context.getString(R.string.guardian_channels)), category.getId())) {
                        // category is in subscribed channels
                        category.setActivated(true);
                    }
                }
                categoryList.add(category);
            }
            // Inside the try block, so an error while writing this array back ends in the failure
            // path and the first-run flag is not cleared.
            GuardianUtility.storeIntegerArray(GuardianUtility.subscriptionsToIntList(categoryList), context, context.getString(R.string.guardian_channels));

        } catch (Exception e) {
            e.printStackTrace();
            // A failed fetch keeps the stored categories and the first-run flag.
            callback.callback(categoryList);
            return;
        }

        try {
            // Database errors are swallowed, so the flag is still cleared and the callback still
            // runs.
            CatDatabaseManager.deleteSubscription();
            CatDatabaseManager.saveSubscription(categoryList);
            CatDatabaseManager.getAllSubscriptionsToLog();
        } catch (Exception e) {
        }

        // Set only after a successful fetch, so a failed first fetch keeps activate-all for the
        // next run.
        sharedPref.edit().putBoolean("fistDialog", false).apply();
        callback.callback(categoryList);
    }
}
