/*
 * Shows a dialog for adding or editing one subscribed area (a Landkreis) with its name, a radius
 * seek bar, a foldable list of categories, and OK, cancel and delete buttons. Opening the dialog
 * starts the inner FetchCategoriesTask, which fills categoryList and installs the list adapter. OK
 * sends the area through CreateOrUpdateSubscriptionTask; on success that task stores the area
 * locally and starts ClearCategoriesForSubId, whose onPostExecute reports success and starts one
 * AddCategoryToSubscriptionTask per activated category. The inner tasks read the fields landkreis,
 * dialog, categoryList and the callbacks that showDialog sets, so showDialog must run first, and
 * calling it again replaces those fields for tasks still running.
 */
package de.solnenex.biwappdev.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase.LKCatDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Category;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogHandler {

    /**
     * The hosting Activity: it parents the dialog, gives access to SharedPreferences and the
     * progress indicator, and its toString is matched against "LandkreisChooserActivity" to choose
     * between adding and editing.
     */
    private Activity context;
    private SharedPreferences prefs;
    private WebserviceConnection webservice = new WebserviceConnection();
    private String TAG = "DialogH";
    private Button showSwitchesButton;
    private ListView mChannelsList;
    /**
     * Filled by FetchCategoriesTask, replaced on OK by the adapter's edited states, then read by
     * CreateOrUpdateSubscriptionTask and ClearCategoriesForSubId after the server answers.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    /**
     * switchesVisible follows the category list's visibility as toggled by showSwitchesButton;
     * didFetchCategories becomes true only at the end of a successful category fetch.
     */
    private boolean switchesVisible = false, didFetchCategories = false;
    private Dialog dialog;
    private Landkreis landkreis;

    private AlertDialogCallback<Landkreis> dialogCallback;
    private ChannelsListAdapter channelsListAdapter;
    private AsyncTaskSuccessCallback<Boolean> asyncTaskSuccessCallback;
    /**
     * Created only when the network is available while the dialog is being built.
     */
    private FetchCategoriesTask fetchCategoriesTask;

    /**
     * Only stores the activity; the dialog and all other state are created later by showDialog.
     */
    public DialogHandler(Activity c) {
        context = c;
    }

    /**
     * Builds and shows the dialog for a_landkreis, or returns without showing anything when no
     * network is available at call time. The arguments are kept in fields because the background
     * tasks reach them after this method has returned.
     */
    @SuppressLint("NewApi")
    public void showDialog(final Landkreis a_landkreis, final AlertDialogCallback<Landkreis> a_dialogCallback, AsyncTaskSuccessCallback<Boolean> _asyncTaskSuccessCallback) {
        if(!Util.isNetworkAvailable(context)) {
            return;
        }
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.subscribe_dialog);
        asyncTaskSuccessCallback = _asyncTaskSuccessCallback;
        landkreis = a_landkreis;
        // The same layout serves both cases; only the title differs, chosen by the name of the
        // hosting activity.
        if (context.toString().contains("LandkreisChooserActivity"))
            dialog.setTitle("Ort hinzufügen");
        else
            dialog.setTitle("Ort bearbeiten");
        dialogCallback = a_dialogCallback;
        /*Channelslistview initialisieren*/
        mChannelsList = (ListView) dialog.findViewById(R.id.channelListView);
        // Item clicks are ignored here; category edits are read back from the adapter through
        // getEditedChannelStates when OK is pressed.
        mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        final TextView chosenLKView = (TextView) dialog.findViewById(R.id.chosenLandkreisView);
        chosenLKView.setText(a_landkreis.getName());

        final TextView radiusIndicator = (TextView) dialog.findViewById(R.id.textViewRadius);
        radiusIndicator.setText(a_landkreis.getRadius() + " Kilometer");

        SeekBar radiusSeek = (SeekBar) dialog.findViewById(R.id.around_me_seek);
        // Captured before any change so that cancel can undo the seek bar's direct writes into
        // a_landkreis.
        final int radiusBefore = a_landkreis.getRadius();

        // The initial progress is set before the listener is attached, so it does not write back
        // into a_landkreis.
        radiusSeek.setProgress(a_landkreis.getRadius());
        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The progress is used as the radius in kilometres with no scaling: dragging to 25
            // sets the radius to 25 and the label to "25 Kilometer".
            int progressChanged = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Writes straight into the passed Landkreis; cancel sets the radius back.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                a_landkreis.setRadius(progressChanged);
                radiusIndicator.setText(progressChanged + " Kilometer");
            }
        });
         /*showSwitchesButton initialisieren*/
        showSwitchesButton = (Button) dialog.findViewById(R.id.modifyPushSubscriptionsButton);
        // The first click shows the list, the next hides it. While the fetch is still running and
        // has not finished, the spinner drawable is shown in place of the up arrow.
        showSwitchesButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                int visibility = View.VISIBLE;
                if (switchesVisible) {
                    visibility = View.GONE;
                    showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_48dp, 0);
                    switchesVisible = false;
                } else {
                    switchesVisible = true;
                    if (!didFetchCategories && fetchCategoriesTask.getStatus() == AsyncTask.Status.RUNNING) {
                        showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spinner_48_inner_holo, 0);
                    } else {
                        showSwitchesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_white_48dp, 0);
                    }
                }
                mChannelsList.setVisibility(visibility);

            }
        });
        // The fetch runs in the background while the dialog is shown; its result arrives later on
        // the UI thread.
        if (Util.isNetworkAvailable(context)) {
            fetchCategoriesTask = new FetchCategoriesTask();
            fetchCategoriesTask.execute();
        }
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isNetworkAvailable(context)) {
                    // channelsListAdapter is set only in FetchCategoriesTask.onPostExecute, so OK
                    // does nothing until the categories have been fetched.
                    if (channelsListAdapter == null) {
                        return;
                    }
                    // categoryList must be replaced before the task starts, because
                    // CreateOrUpdateSubscriptionTask.onPostExecute and ClearCategoriesForSubId
                    // read this field.
                    categoryList = channelsListAdapter.getEditedChannelStates();
                    new CreateOrUpdateSubscriptionTask().execute();
                    // The progress state set here is reset either by
                    // ClearCategoriesForSubId.onPostExecute or by a failed
                    // CreateOrUpdateSubscriptionTask.
                    context.setProgressBarIndeterminate(true);
                    MainActivity.setUpdatedNews(true);
                    MainActivity.setUpdatedCatastrophy(true);
                    try {
                        // The area is saved locally right away, before the server answers; any
                        // error is swallowed. It is saved again with the server's id once that
                        // arrives.
                        LKDatabaseManager.saveOrUpdateLandkreis(a_landkreis);
                    } catch (Exception e) {
                    }
                    Double area_Lat = a_landkreis.getLat();
                    Double area_Lng = a_landkreis.getLng();
                    // The stored shape is a circle around the area's centre with the current
                    // radius, converted to a string and keyed by the area's name.
                    LKDatabaseManager.saveOrUpdateShape(converter.convertLatLngListToString(polygon.getCircleCoordinates(new LatLng(area_Lat, area_Lng), a_landkreis.getRadius())), a_landkreis.getName());

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    // Offline, the area and its shape are still stored locally, but nothing is
                    // sent to the server and the dialog stays open.
                    try {
                        LKDatabaseManager.saveOrUpdateLandkreis(a_landkreis);
                    } catch (Exception e) {
                    }
                    Double area_Lat = a_landkreis.getLat();
                    Double area_Lng = a_landkreis.getLng();
                    LKDatabaseManager.saveOrUpdateShape(converter.convertLatLngListToString(polygon.getCircleCoordinates(new LatLng(area_Lat, area_Lng), a_landkreis.getRadius())), a_landkreis.getName());
                    Toast.makeText(context, "Änderungen konnten nicht gespeichert werden - Keine Internetverbindung", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the radius needs restoring; category edits never leave the adapter unless
                // OK is pressed.
                a_landkreis.setRadius(radiusBefore);
                dialog.dismiss();
            }

        });

        Button deleteButton = (Button) dialog.findViewById(R.id.dialog_delete);
        // Delete is hidden when there is no network at the moment the dialog opens; it is also
        // hidden further down when the dialog was opened from LandkreisChooserActivity.
        if (!Util.isNetworkAvailable(context)) {
            deleteButton.setVisibility(Button.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local rows for the area and its category links are removed at once, without
                // waiting for the server; errors while deleting the links are swallowed.
                context.setProgressBarIndeterminate(true);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                DeleteSubscriptionTask deleteSubscriptionTask = new DeleteSubscriptionTask();
                // The unsubscribe call runs in the background; its onPostExecute runs the callback
                // and deleteLK a second time once the server has answered.
                deleteSubscriptionTask.execute();
                // remove Landkreis from DB
                LKDatabaseManager.deleteLK(a_landkreis.getName());
                try {
                    LKCatDatabaseManager.deleteLkCategories(a_landkreis.getId());
                } catch (Exception e) {
                }
                try {
                    LKCatDatabaseManager.getAllLkCatsToLog();
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });

        // no delete button when the dialog was opened from LandkreisChooserActivity
        if (context.toString().contains("LandkreisChooserActivity")) {
            deleteButton.setVisibility(Button.GONE);
        }
        dialog.show();
    }

    /**
     * Adds one category to the current area's subscription on the server, using the stored "uuid"
     * token. The response is not used.
     */
    public class AddCategoryToSubscriptionTask extends AsyncTask<String, Integer, String> {
        private int cat_id;

        public AddCategoryToSubscriptionTask(int categoryId) {
            cat_id = categoryId;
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
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

            // landkreis is read when the task runs, so it carries the id that
            // CreateOrUpdateSubscriptionTask took from the server response.
            String params = "sub_id=" + landkreis.getId() + "&cat_id=" + cat_id + "&token=" + prefs.getString("uuid", "");

            return webservice.getJsonFromWebservice(URLRepo.URL_ADD_CATEGORIES, params, TAG, "addCategory()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Unsubscribes the current area on the server. The response is discarded, and onPostExecute
     * runs whatever the server answered.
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
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

            String params = "sub_id=" + landkreis.getId() + "&token=" + prefs.getString("uuid", "");

            return webservice.getJsonFromWebservice(URLRepo.URL_UNSUBSCRIBE, params, TAG, "unsubscribe()");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reports the removed area to the caller's callback and resets the progress state
            // started by the delete button.
            dialog.dismiss();
            dialogCallback.alertDialogCallback(landkreis);
            // remove Landkreis from DB
            LKDatabaseManager.deleteLK(landkreis.getName());
            context.setProgressBarIndeterminate(false);
        }
    }

    /**
     * Clears every category of the area's subscription on the server. The activated categories are
     * added again only in onPostExecute, so the adds start after the clear request has finished;
     * its response is not checked.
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
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

            String params = "sub_id=" + landkreis.getId() + "&token=" + prefs.getString("uuid", "");

            return webservice.getJsonFromWebservice(URLRepo.URL_CLEAR_CATEGORIES, params, TAG, "clearCategories()");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            context.setProgressBarIndeterminate(false);
            dialogCallback.alertDialogCallback(landkreis);
            // Success is reported to both callbacks before any add task has been started or
            // finished.
            asyncTaskSuccessCallback.asyncTaskCallback(true);
            for (Category cat : categoryList) {
                if (cat.getActivated()) {
                    AddCategoryToSubscriptionTask task = new AddCategoryToSubscriptionTask(cat.getId());
                    // From HONEYCOMB on, plain execute runs tasks one after another on a serial
                    // executor, so the thread pool is used to send the adds in parallel; older
                    // versions use execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }
        }


    }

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
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

            // The current area id and the stored "uuid" token (empty string if unset) are sent
            // with the request.
            String params = "sub_id=" + landkreis.getId() + "&token=" + prefs.getString("uuid", "");

            return webservice.getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES, params, TAG, "fetchCategories()");
        }

        /**
         * A null or malformed result leaves categoryList empty; then the stored categories stay and
         * no list is shown, so OK does nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If an item fails to parse partway through, the items already added stay in
            // categoryList, but no adapter is installed.
            categoryList.clear();
            JSONObject c = null;
            try {
                JSONObject catObject = new JSONObject(result);

                JSONArray jsoncatobjs = catObject.getJSONArray("categories");

                for (int i = 0; i < jsoncatobjs.length(); i++) {
                    c = (JSONObject) jsoncatobjs.get(i);
                    Category category = new Category();
                    category.setId(c.getInt("id"));
                    category.setName(c.getString("name"));
                    // An id of -1 or 0 activates every category, whatever the server sends; for an
                    // area with id 12, each category takes its "activated" value from the
                    // response.
                    if (landkreis.getId() == -1 || landkreis.getId() == 0) {
                        category.setActivated(true);
                    } else {
                        category.setActivated(c.getBoolean("activated"));

                    }
                    categoryList.add(category);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // The local category table is replaced as a whole by the fetched list; errors are
                // swallowed, so the adapter is still installed.
                CatDatabaseManager.deleteSubscription();
                CatDatabaseManager.saveSubscription(categoryList);
                CatDatabaseManager.getAllSubscriptionsToLog();
            } catch (Exception e) {
            }
            // Installing the adapter is what makes the OK button take effect in the online case.
            channelsListAdapter = new ChannelsListAdapter(categoryList, context);
            mChannelsList.setAdapter(channelsListAdapter);
            Util.setListViewHeightBasedOnChildren(mChannelsList);
            didFetchCategories = true;
        }
    }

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
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
            int user_id = prefs.getInt("userId", -1);
            String uuid = prefs.getString("uuid", "");

            // An id of 0 is changed to -1 in the shared Landkreis before sending, so the request
            // carries -1 in both cases.
            if (landkreis.getId() == 0) {
                landkreis.setId(-1);
            }

            // The decimal point in the coordinates is replaced by a comma: a latitude of 53.55 is
            // sent as "53,55".
            String params = "lat=" + String.valueOf(landkreis.getLat()).replace(".", ",")
                    + "&lon=" + String.valueOf(landkreis.getLng()).replace(".", ",")
                    + "&radius=" + landkreis.getRadius()
                    + "&push_activated=" + landkreis.isPushActivated()
                    + "&sub_id=" + landkreis.getId()
                    + "&user_id=" + user_id
                    + "&title=" + landkreis.getName()
                    + "&token=" + uuid;

            return webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_OR_CREATE_SUBSCRIPTION, params, TAG, "createOrUpdateSubscription()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Without an id in the response the save failed: nothing below is stored or sent, and
            // no success is reported.
            int id = -1;
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(result);
                // The server's id replaces the area's id; later local writes and the
                // ClearCategoriesForSubId and AddCategoryToSubscriptionTask requests all use it.
                id = jsonObject.getInt("id");
                landkreis.setId(id);
            } catch (Exception e) {
                e.printStackTrace();
                context.setProgressBarIndeterminate(false);
                return;
            }

            try {
                // The area is stored again, this time with the id from the server.
                LKDatabaseManager.saveOrUpdateLandkreis(landkreis);
            } catch (Exception e) {
            }
            Double area_Lat = landkreis.getLat();
            Double area_Lng = landkreis.getLng();
            LKDatabaseManager.saveOrUpdateShape(converter.convertLatLngListToString(polygon.getCircleCoordinates(new LatLng(area_Lat, area_Lng), landkreis.getRadius())), landkreis.getName());
            try {
                // The area's category links are rebuilt locally: all rows for the id are deleted,
                // then one row is written per category with its activation converted to a string.
                LKCatDatabaseManager.deleteLkCategories(landkreis.getId());
            } catch (Exception e) {
            }
            try {
                LKCatDatabaseManager.getAllLkCatsToLog();
            } catch (Exception e) {
            }
            for (Category cat : categoryList) {
                try {
                    LKCatDatabaseManager.saveLkCategories(cat.getId(), landkreis.getId(), converter.convertBooleanToString(cat.getActivated()));
                } catch (Exception e) {
                }
            }
            try {
                LKCatDatabaseManager.getAllLkCatsToLog();
            } catch (Exception e) {
            }
            // Started last, after all local writes. Its onPostExecute resets the progress state
            // and reports success.
            new ClearCategoriesForSubId().execute();
        }
    }
}
