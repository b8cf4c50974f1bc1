/*
 * Runs the "Mein Wächter" guardian subscription dialog. showDialog builds the dialog and fetches
 * the channel categories in the background; on OK it stores the chosen channels and radius in
 * preferences and starts CreateOrUpdateSubscriptionTask. That task saves the area and a circle
 * shape around the current GPS position locally and posts the subscription. Its onPostExecute
 * keeps the returned id in sub_id and the "subid" preference, records the categories per
 * subscription and starts ClearCategoriesForSubId, whose onPostExecute starts one
 * AddCategoryToSubscriptionTask per activated category. The inner tasks share the handler's fields
 * (sub_id, categoryList, landkreis, the dialog and callbacks), so the tasks that touch the dialog
 * or callbacks rely on showDialog having set them.
 */
package de.solnenex.biwappdev.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase.LKCatDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.AsyncTaskCallback;
import de.solnenex.biwappdev.model.Category;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.prefs.AlertDialogCallback;
import de.solnenex.biwappdev.prefs.AsyncTaskSuccessCallback;
import de.solnenex.biwappdev.prefs.ChannelsListAdapter;
import de.solnenex.biwappdev.prefs.PreferencesFragment;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCallback so that a category list delivered through callback fills the same
 * channel list that FetchCategoriesTask fills.
 */
public class GuardianDialogHandler implements AsyncTaskCallback {

    private Dialog dialog;
    private Activity context;
    /**
     * Set by showDialog; it receives the guardian area on OK and again when
     * ClearCategoriesForSubId or DeleteSubscriptionTask finishes.
     */
    private AlertDialogCallback<Landkreis> dialogCallback;
    private SharedPreferences prefs;
    private WebserviceConnection webservice = new WebserviceConnection();
    private String TAG = "GDH";
    /**
     * Categories shown in the list. FetchCategoriesTask refills it, OK replaces it with the
     * adapter's edited states, and CreateOrUpdateSubscriptionTask and ClearCategoriesForSubId read
     * the activated flags from it.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * switchesVisible tracks whether the channel list is expanded; didFetchCategories turns true
     * once a category list has been put into the adapter, and decides between the spinner and the
     * arrow when expanding.
     */
    private boolean switchesVisible = false, didFetchCategories = false;
    private SeekBar around_me_seek;
    private Button showSwitchesButton;
    private ListView mChannelsList;
    /**
     * Placeholder area whose radius follows the seek bar; it is the value the dialog callbacks
     * receive.
     */
    private Landkreis landkreis;
    private ChannelsListAdapter channelsListAdapter;
    private FetchCategoriesTask fetchCategoriesTask;
    /**
     * Server subscription id, -1 while none is stored; it is sent with every request and replaced
     * by the id the server returns after create or update.
     */
    private int sub_id;
    /**
     * Told true once ClearCategoriesForSubId has finished after an OK.
     */
    private AsyncTaskSuccessCallback<Boolean> asyncTaskSuccessCallback;

    /**
     * The stored subscription id is read once here; afterwards it changes only in
     * CreateOrUpdateSubscriptionTask.onPostExecute.
     */
    public GuardianDialogHandler(Activity activity) {
        context = activity;
        prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
        sub_id = prefs.getInt("subid", -1);
    }

    /**
     * Without network nothing happens, not even an error message. Otherwise the dialog is built,
     * the category fetch starts and the dialog is shown; the fetch's onPostExecute fills
     * mChannelsList, which is looked up further above.
     */
    public void showDialog(final AlertDialogCallback<Landkreis> dialogCallback, AsyncTaskSuccessCallback<Boolean> asyncTaskSuccessCallback) {
        if (Util.isNetworkAvailable(context)) {
            this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
            landkreis = Landkreis.guardianDummyLandkreis();
            // The radius starts from the stored guardian range, or 20 km if none was saved.
            landkreis.setRadius(prefs.getInt(context.getString(R.string.guardian_range), 20));
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.subscribe_dialog);
            dialog.setTitle("Mein Wächter");
            this.dialogCallback = dialogCallback;
            LinearLayout hintLayout = (LinearLayout)dialog.findViewById(R.id.guardian_hint);
            hintLayout.setVisibility(View.VISIBLE);

            final TextView chosenLandkreisView = (TextView) dialog.findViewById(R.id.chosenLandkreisView);
            chosenLandkreisView.setVisibility(View.GONE);
            chosenLandkreisView.setText(landkreis.getName());

            mChannelsList = (ListView) dialog.findViewById(R.id.channelListView);
            mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            final TextView radiusIndicator = (TextView) dialog.findViewById(R.id.textViewRadius);
            radiusIndicator.setText(landkreis.getRadius() + " Kilometer");

            around_me_seek = (SeekBar) dialog.findViewById(R.id.around_me_seek);
            around_me_seek.setProgress(landkreis.getRadius());
            // Each move writes the radius into landkreis and the label; only OK stores it in the
            // preferences.
            around_me_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progressChanged = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressChanged = progress;
                    landkreis.setRadius(progressChanged);
                    radiusIndicator.setText(progressChanged + " Kilometer");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            showSwitchesButton = (Button) dialog.findViewById(R.id.modifyPushSubscriptionsButton);
            showSwitchesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int visibility = View.VISIBLE;
                    if (switchesVisible) {
                        visibility = View.GONE;
                        showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_48dp, 0);
                        switchesVisible = false;
                    } else {
                        switchesVisible = true;
                        // While the fetch is still running and no list has arrived, the button
                        // shows a spinner instead of the up arrow. A failed fetch has already
                        // finished, so it gets the arrow and the list has no rows.
                        if (!didFetchCategories && fetchCategoriesTask.getStatus() == AsyncTask.Status.RUNNING) {
                            showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spinner_48_inner_holo, 0);
                        } else {
                            showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_white_48dp, 0);
                        }
                    }
                    mChannelsList.setVisibility(visibility);
                }
            });
            Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the categories have not been fetched yet, channelsListAdapter is null and
                    // this block throws; then nothing is saved or sent and the dialog stays open.
                    try {
                        categoryList = channelsListAdapter.getEditedChannelStates();
                        GuardianUtility.storeIntegerArray(GuardianUtility.subscriptionsToIntList(categoryList), context, context.getString(R.string.guardian_channels));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // The progress indicator is switched off again in
                    // ClearCategoriesForSubId.onPostExecute, at the end of the chain started here.
                    context.setProgressBarIndeterminate(true);
                    // The range must be saved before the task starts, because
                    // createOrUpdateSubscription reads the radius back from the preferences, not
                    // from landkreis.
                    prefs.edit().putInt(context.getString(R.string.guardian_range), landkreis.getRadius()).apply();
                    prefs.edit().apply();

                    new CreateOrUpdateSubscriptionTask().execute();

                    MainActivity.setUpdatedNews(true);
                    MainActivity.setUpdatedCatastrophy(true);
                    // The callback and the dismissal happen at once, not after the request; the
                    // callback fires a second time when ClearCategoriesForSubId finishes.
                    dialogCallback.alertDialogCallback(landkreis);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button deleteButton = (Button) dialog.findViewById(R.id.dialog_delete);
            // INVISIBLE hides the delete button but keeps its space in the layout.
            deleteButton.setVisibility(View.INVISIBLE);
            // The task is created before the dialog is shown, so the toggle button's status check
            // always finds a task object.
            fetchCategoriesTask = new FetchCategoriesTask();
            fetchCategoriesTask.execute();
            dialog.show();
        }
    }

    /**
     * Error dialog whose OK button starts an Intent for PreferencesFragment; it is used when
     * ClearCategoriesForSubId.onPostExecute fails.
     */
    public void showAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.error));
        alert.setMessage(context.getString(R.string.dialog_error));
        alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(context, PreferencesFragment.class);
                context.startActivity(intent);
            }
        });
        alert.show();
    }

    @Override
    public void callback(ArrayList<Category> receivedCategories) {
        categoryList = receivedCategories;
        channelsListAdapter = new ChannelsListAdapter(categoryList, context);
        mChannelsList.setAdapter(channelsListAdapter);
        Util.setListViewHeightBasedOnChildren(mChannelsList);
        didFetchCategories = true;
    }

    /**
     * Posts an unsubscribe for the current sub_id and token and ignores the response; afterwards
     * it closes the dialog, passes landkreis to the callback and stops the progress indicator.
     */
    public class DeleteSubscriptionTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            unsubscribe();
            return null;
        }

        public String unsubscribe() {
            String postData = "sub_id=" + sub_id + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_UNSUBSCRIBE, postData, TAG, "unsubscribe()");
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            dialogCallback.alertDialogCallback(landkreis);
            context.setProgressBarIndeterminate(false);
        }
    }

    /**
     * Removes all categories from the subscription on the server so that onPostExecute can add
     * back the activated ones; the response is ignored.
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

        public String clearCategories() {
            String postData = "sub_id=" + sub_id + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_CLEAR_CATEGORIES, postData, TAG, "clearCategories()");
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                context.setProgressBarIndeterminate(false);
                // Any exception from here on, including one from starting the add tasks, still
                // reports the area and also shows the error alert.
                asyncTaskSuccessCallback.asyncTaskCallback(true);
                // re-add every activated category to the now empty subscription
                for (Category category : categoryList) {
                    if (category.getActivated()) {
                        AddCategoryToSubscriptionTask addCategoryToSubscriptionTask = new AddCategoryToSubscriptionTask(category.getId());
                        // From Honeycomb on, plain execute runs tasks one after another, so the
                        // thread pool lets the add requests run in parallel and in no fixed order.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            addCategoryToSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            addCategoryToSubscriptionTask.execute();
                        }
                    }
                }
                dialogCallback.alertDialogCallback(landkreis);
            } catch (Exception e) {
                dialogCallback.alertDialogCallback(landkreis);
                showAlert();
            }
        }
    }

    /**
     * Adds one category id to the subscription on the server; the response is returned, but
     * onPostExecute does nothing with it.
     */
    public class AddCategoryToSubscriptionTask extends AsyncTask<String, Integer, String> {

        private int cat_id;

        public AddCategoryToSubscriptionTask(int cat_id) {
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

        public String addCategory() {
            String postData = "sub_id=" + sub_id + "&cat_id=" + cat_id + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_ADD_CATEGORIES, postData, TAG, "addCategory()");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Loads the category list for the current subscription and token, keeps it in categoryList and
     * the local category table, and shows it in the channel list.
     */
    public class FetchCategoriesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCategories();
        }

        public String fetchCategories() {
            String postData = "sub_id=" + sub_id + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES, postData, TAG, "fetchCategories()");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is cleared before parsing; a failed, null or malformed response leaves the
            // saved categories as they are and shows none, so OK saves nothing.
            categoryList.clear();
            try {
                JSONObject json = new JSONObject(result);
                JSONArray categories = json.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject jsonObject = (JSONObject) categories.get(i);
                    Category category = new Category();
                    category.setId(jsonObject.getInt("id"));
                    category.setName(jsonObject.getString("name"));
                    // Without a subscription (sub_id -1) the server's flags are not read, so every
                    // channel starts ticked.
                    if (sub_id != -1) {
                        category.setActivated(jsonObject.getBoolean("activated"));
                    } else {
                        category.setActivated(true);
                    }
                    categoryList.add(category);
                }
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                return;
            }
            try
            {
                // The local table is replaced as a whole; database errors are swallowed and the
                // list is still shown.
                CatDatabaseManager.deleteSubscription();
                CatDatabaseManager.saveSubscription(categoryList);
                CatDatabaseManager.getAllSubscriptionsToLog();
            }
            catch (Exception e)
            {
            }
            channelsListAdapter = new ChannelsListAdapter(categoryList, context);
            mChannelsList.setAdapter(channelsListAdapter);
            Util.setListViewHeightBasedOnChildren(mChannelsList);
            didFetchCategories = true;
        }
    }

    /**
     * Saves the guardian area locally, then sends the create-or-update request; its onPostExecute
     * goes on with the category sync through ClearCategoriesForSubId.
     */
    public class CreateOrUpdateSubscriptionTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return createOrUpdateSubscription();
        }

        public String createOrUpdateSubscription() {
            // When nothing is stored, user_id and token default to -1 and the empty string and are
            // sent as they are.
            int user_id = prefs.getInt("userId", -1);
            String uuid = prefs.getString("uuid", "");
            Double lat = 0.0;
            Double lng = 0.0;
            String latString = "0";
            String lngString = "0";
            // The position is read twice from the tracker: as strings for the request and as
            // doubles for the local records.
            if (MainActivity.gpsTracker.canGetLocation()) {
                latString = String.valueOf(MainActivity.gpsTracker.getLatitude());
                lngString = String.valueOf(MainActivity.gpsTracker.getLongitude());
                lat = MainActivity.gpsTracker.getLatitude();
                lng = MainActivity.gpsTracker.getLongitude();
            }
            // A position whose latitude or longitude is exactly zero, or no fix at all, ends the
            // task with null before anything is stored or sent.
            if(lat == 0 || lng == 0) {
                Log.i(TAG,"Location not available!");
                return null;
            }
            // The same key is read twice: as a string for the request and as an int for the local
            // area.
            String radius = String.valueOf(prefs.getInt(context.getString(R.string.guardian_range), 20));
            int range = prefs.getInt(context.getString(R.string.guardian_range), 20);
            // The coordinates are sent with a comma as decimal separator, and the radius field
            // carries the stored range. The title and all values are appended without URL encoding.
            String postData = "sub_id=" + sub_id + "&lat=" + latString.replace(".", ",") + "&lon=" + lngString.replace(".", ",") + "&radius=" + radius + "&push_activated=" + prefs.getBoolean("guardian_push", true) + "&user_id=" + user_id + "&title=Mein Wächter" + "&token=" + uuid;
            boolean success = true;
            Landkreis newLandkreis = new Landkreis();
            newLandkreis.setName("Mein Wächter");
            newLandkreis.setLat(lat);
            newLandkreis.setLng(lng);
            newLandkreis.setRadius(range);
            // On a first subscription this stores the area with id -1, since the server id arrives
            // only in onPostExecute.
            newLandkreis.setId(sub_id);
            try
            {
                LKDatabaseManager.saveOrUpdateLandkreis(newLandkreis);
            }
            catch (Exception e)
            {
                Log.e(TAG,e.toString());
            }
            // store the guardian area as a circle shape around the current position
            ArrayList<LatLng> coordinatesListLatLng = polygon.getCircleCoordinates(new LatLng(lat,lng),newLandkreis.getRadius());
            String coordinates = converter.convertLatLngListToString(coordinatesListLatLng);
            success = LKDatabaseManager.saveOrUpdateShape(coordinates,newLandkreis.getName());
            // A failed shape save returns null, so the request is not sent.
            if (!success) {
                return null;
            }
            return webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_OR_CREATE_SUBSCRIPTION, postData, TAG, "createOrUpdateSubscription()");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result (no location, or a failed shape save) throws here and is caught,
                // so sub_id stays as it was; the local rows and ClearCategoriesForSubId still run.
                JSONObject json = new JSONObject(result);
                int subId = json.getInt("id");
                // The new id goes to the preferences and to sub_id, so the calls below use it,
                // also on a first subscription (-1 before).
                prefs.edit().putInt("subid", subId).apply();
                sub_id = subId;
                prefs.edit().commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // The local category rows for this sub_id are replaced: the old ones are deleted,
                // then one row is written per category with its activated flag as a string. Each
                // step ignores its own errors.
                LKCatDatabaseManager.deleteLkCategories(sub_id);
            }
            catch (Exception e)
            {
            }
            try
            {
                LKCatDatabaseManager.getAllLkCatsToLog();
            }
            catch (Exception e)
            {
            }
            for (Category category : categoryList)
            {
                try
                {
                    LKCatDatabaseManager.saveLkCategories(category.getId(),sub_id, converter.convertBooleanToString(category.getActivated()));
                }
                catch (Exception e)
                {
                }
            }
            try
            {
                LKCatDatabaseManager.getAllLkCatsToLog();
            }
            catch (Exception e)
            {
            }

            // Runs after the local rows are written and uses the sub_id just set.
            ClearCategoriesForSubId clearCategoriesForSubId = new ClearCategoriesForSubId();
            clearCategoriesForSubId.execute();
        }
    }
}
