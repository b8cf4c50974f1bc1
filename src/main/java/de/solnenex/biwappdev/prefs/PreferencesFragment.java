/*
 * Drives the settings page that lists the user's subscribed areas and controls the guardian, a
 * location-based alert mode. Each refresh picks its source from the network state: online,
 * GetSubscriptionsTask fetches the areas from the webservice and stores them with a circular shape
 * per area in the local database, and offline GetSubscriptionsFromDatabaseTask reads the stored
 * areas back. Both tasks refill the shared list in place, give lView a new adapter and then call
 * asyncTaskCallback, which chooses between showing the list and the hint text. Refreshes run on
 * resume, after the area chooser returns and after an area dialog reports back. The guardian
 * controls act only while mPositioningActivated records an enabled GPS provider, and network
 * actions are skipped or refused while offline.
 */
package de.solnenex.biwappdev.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.BIWAPP_2_0.prefs.SubscriptionsListDatabaseAdapter;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.guardian.GuardianDialogHandler;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.tasks.TimerAsyncTask;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;

/**
 * Serves as its own callback for both interfaces: area dialogs report back through
 * alertDialogCallback, and the refresh tasks report back through asyncTaskCallback once the list
 * has been rebuilt.
 */
public class PreferencesFragment extends Fragment implements AlertDialogCallback<Landkreis>, AsyncTaskSuccessCallback<Boolean> {


    /**
     * Log tag, also passed to every webservice call so that request logs name this page.
     */
    String TAG = "PrefsFrag";
    /**
     * Backing list shared by both refresh tasks and the list adapter; the tasks clear and refill
     * this same instance rather than replacing it, and the item click handler indexes into it by
     * list position.
     */
    public ArrayList<Landkreis> list = new ArrayList<Landkreis>();
    /**
     * One connection helper used by all of the inner tasks for their webservice requests.
     */
    WebserviceConnection webservice = new WebserviceConnection();
    public ListView lView;
    private View mview;
    /**
     * Handed to each new list adapter so that dialogs opened from a row report back to this
     * fragment.
     */
    public AlertDialogCallback<Landkreis> dialogCallback = this;
    PreferencesFragment preferencesFragment = this;
    TextView guardianLocation;
    Context context;
    /**
     * The main app preferences file, which holds guardian_push, the guardian range and, through
     * the first-run branch, the guardian_activated key; assigned in onCreateView, so
     * updateGuardianRange needs the view to have been created first.
     */
    SharedPreferences prefs;
    Switch guardianActivatedSwitch;
    Location mLastLocation;
    GPSTracker gpsTracker;
    /**
     * Request code passed with the area chooser intent; onActivityResult runs its refresh for any
     * result it gets.
     */
    static final int PICK_AREA_REQUEST = 1;  // The request code
    /**
     * Cached GPS state that gates every guardian action; it is recomputed in onResume and
     * setUserVisibleHint.
     */
    boolean mPositioningActivated;
    private LocationManager locationManager;

    /**
     * Not registered: mPositioningActivated is recomputed from the GPS provider whenever the page
     * becomes visible and whenever it resumes, e.g. back from the location settings.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Keeps the latest fix; nothing else on this page reads it.
            mLastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "STATUS CHANGED" + provider + " Status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            mPositioningActivated = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(getActivity(), provider.toUpperCase() + " ist nicht aktiviert.", Toast.LENGTH_SHORT).show();
            // The toast and the flag change happen together, so the guardian controls start
            // showing the location alert after the next check.
            mPositioningActivated = false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the activity context is available here; onCreateView later replaces it with the
        // application context.
        context = this.getActivity();
        // Fetched once so that onResume and setUserVisibleHint can query the GPS provider without
        // looking the service up again.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Reuses the activity's shared tracker, so the location alert shown here is the one
        // MainActivity owns.
        gpsTracker = MainActivity.gpsTracker;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Paging hints can arrive before the view exists, so nothing is checked until the fragment
        // is actually visible.
        if(isVisible()) {
            // The GPS flag is refreshed whenever the page becomes visible or is paged away, but
            // the prompt below only appears when it is being shown.
            mPositioningActivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isVisibleToUser){
            // Prompts at most until the askedForLocationServices flag is set in a separate
            // preferences file, so a user who has already been asked is not prompted again on
            // every page swipe.
            if(!mPositioningActivated && !getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE).getBoolean("askedForLocationServices", false)){

                gpsTracker.showGuardianAlert();
            }
            Log.d("setUserVisibleHint", "Refreshing table");
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.prefs_layout, container, false);
        // The application context outlives the activity, so the toasts and preference reads in the
        // listeners below do not hold on to the activity.
        context = this.getActivity().getApplicationContext();

        // Offline, the empty-list hint is replaced by the no-connection message, which
        // asyncTaskCallback later shows if the list comes back empty.
        if(!Util.isNetworkAvailable(context)){
            TextView text = (TextView) rootView.findViewById(R.id.addAreasHint);
            text.setText(R.string.no_internet_connection);
        }
        prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

        setHasOptionsMenu(true);
        mview = rootView;

        lView = (ListView) rootView.findViewById(R.id.subsciptionsList);

        // The same network check used in onResume, onActivityResult and alertDialogCallback: the
        // webservice when online, the local copy otherwise.
        if(Util.isNetworkAvailable(context)){
            refreshSubscriptions();
        } else {
            refreshSubscriptionsFromDatabase();
        }

        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                if(!mPositioningActivated){

                    gpsTracker.showGuardianAlert();
                }
            }
        };
        Button testpushButton = (Button) rootView.findViewById(R.id.testpushButton);
        // Setting a click listener on the next line makes the button clickable again, so the
        // offline toast in the handler still appears on tap.
        if(!Util.isNetworkAvailable(context)){
            testpushButton.setClickable(false);
        }
        testpushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Util.isNetworkAvailable(context)){
                    Toast.makeText(getActivity(), "Für diese Funktion benötigen Sie eine Internetverbindung.", Toast.LENGTH_SHORT).show();
                } else if(list.size()>0) {
                    // Marks the alert list as changed so that MainActivity refreshes it and shows
                    // the test push.
                    MainActivity.setUpdatedCatastrophy(true);

                    new SendTestpushTask(getActivity()).execute();
                    // Runs a 60000 ms (one minute) timer on the parallel thread pool so that it
                    // does not queue behind the test push task on the default serial executor.
                    new TimerAsyncTask(60000L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AlertDialog.Builder(
                            getActivity()).setTitle("Meldung")
                            .setMessage("Bitte fügen Sie zunächst einen Ort hinzu.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // Named copy of this fragment for use as the callback inside the anonymous listeners
        // below.
        final PreferencesFragment callbackReference = this;

        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Offline, row taps do nothing, because the area dialog works against the
                // webservice.
                if(Util.isNetworkAvailable(context)) {
                    DialogHandler dialogHandler = new DialogHandler(getActivity());
                    // The fragment receives both dialog callbacks; after a change,
                    // alertDialogCallback refreshes the list.
                    dialogHandler.showDialog(list.get(position), callbackReference, callbackReference);
                }
            }
        });


        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.guardianButtonLayout);

        guardianLocation = (TextView) mview.findViewById(R.id.guardianLocation);
        ImageButton imageButton = (ImageButton) relativeLayout.findViewById(R.id.guardianImageButton);

        // The row and its image button run the same check: the location alert when GPS is off,
        // otherwise the guardian range dialog.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mPositioningActivated){
                    gpsTracker.showGuardianAlert();
                }else {
                    GuardianDialogHandler guardianDialogHandler = new GuardianDialogHandler(getActivity());
                    guardianDialogHandler.showDialog(PreferencesFragment.this, callbackReference);
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mPositioningActivated){

                    gpsTracker.showGuardianAlert();
                }else {
                    GuardianDialogHandler guardianDialogHandler = new GuardianDialogHandler(getActivity());
                    guardianDialogHandler.showDialog(PreferencesFragment.this, callbackReference);
                }
            }
        });


        guardianActivatedSwitch = (Switch) rootView.findViewById(R.id.guardianActivatedSwitch);
        // On the first run guardian_activated is set to true and the flag cleared, in two separate
        // apply calls, so this branch runs only once per install.
        if(prefs.getBoolean("firstrun",true)){

            prefs.edit().putBoolean(context.getString(R.string.guardian_activated), true).apply();
            prefs.edit().putBoolean("firstrun",false).apply();
        }

        // The switch mirrors guardian_push, which defaults to true, so a fresh install shows the
        // guardian as on.
        if(prefs.getBoolean("guardian_push", true)){
            guardianActivatedSwitch.setChecked(true);
        }else{
            guardianActivatedSwitch.setChecked(false);
        }


        // The check-change listener is installed only from a touch made while online with GPS on,
        // so checked changes made in code before any such touch, such as setChecked above, do not
        // reach the webservice or the background service.
        guardianActivatedSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The four branches cover every combination of network and GPS state; only the
                // first lets the switch change.
                if(Util.isNetworkAvailable(context) && mPositioningActivated){
                    guardianActivatedSwitch.setClickable(true);

                    // Each qualifying touch replaces the previous listener with a new one, so only
                    // one listener is active at a time.
                    guardianActivatedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // guardian_push is written first, because UpdatePushActivated later
                            // reads the value to send from preferences rather than from its
                            // constructor argument.
                            prefs.edit().putBoolean("guardian_push", isChecked).apply();
                            boolean guardianActivated = false;

                            if (guardianActivatedSwitch.isChecked()) {
                                guardianActivated = true;
                                Toast.makeText(context, "Der Wächter wurde aktiviert.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Der Wächter wurde deaktiviert.", Toast.LENGTH_SHORT).show();
                            }
                            // MainActivity and the guardian service start following the phone
                            // from this key on the next start.
                            prefs.edit().putBoolean(context.getString(R.string.guardian_activated), guardianActivated).apply();
                            // The local guardian entry is matched by its name "Mein Wächter".
                            // While no guardian entry exists yet, this update is skipped.
                            try
                            {
                                LKDatabaseManager.updateLandkreisActivated(guardianActivated, "Mein Wächter");
                            }
                            catch(Exception e)
                            {
                                // a failed database update is ignored
                            }
                            Log.d("PrefFragment", "Updating LandkreisMein Wächter Push activated: " + prefs.getBoolean("guardian_push", true));
                            // The subscription id is read from the subid key with a default of -1,
                            // and the push flag is read back from the value just stored.
                            new UpdatePushActivated(prefs.getInt("subid", -1), prefs.getBoolean("guardian_push", true)).execute();
                            // Both the alert list and the news list are flagged as changed so that
                            // MainActivity reloads them under the new guardian setting.
                            MainActivity.setUpdatedCatastrophy(true);
                            MainActivity.setUpdatedNews(true);

                            // The background service follows the switch: started when it is turned
                            // on, stopped when it is turned off.
                            if (isChecked) {
                                MainActivity.mainActivity.doStartBgService();
                                Log.d("PrefFragment", "Called doStartBgService");
                            } else {
                                MainActivity.mainActivity.doStopBgService();
                                Log.d("PrefFragment", "Called doKillBgService");
                            }
                        }
                    });

                }else if(!Util.isNetworkAvailable(context) && !mPositioningActivated){
                    // Disabling clicks blocks the switch from toggling, and the toast tells the
                    // user which requirement is missing.
                    guardianActivatedSwitch.setClickable(false);
                    Toast.makeText(getActivity(), "Um diese Funktion nutzen zu können, müssen Sie Ihre Ortungsdienste aktivieren und eine Verbindung zum Internet herstellen.", Toast.LENGTH_LONG).show();

                }else if(!Util.isNetworkAvailable(context) && mPositioningActivated){
                    guardianActivatedSwitch.setClickable(false);
                    Toast.makeText(getActivity(), "Für diese Funktion benötigen Sie eine Internetverbindung.", Toast.LENGTH_SHORT).show();
                }else if(Util.isNetworkAvailable(context) && !mPositioningActivated){
                    guardianActivatedSwitch.setClickable(false);
                    Toast.makeText(getActivity(), "Aktivieren Sie Ihre Ortungsdienste um den Wächter zu nutzen.", Toast.LENGTH_SHORT).show();
                }

                // Returning false leaves the touch unconsumed, so the switch's own handling still
                // runs and can toggle it when it is clickable.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The add-area item comes from the menu resource, enabled through setHasOptionsMenu in
        // onCreateView.
        inflater.inflate(R.menu.menu_prefs, menu);
        MenuItem actionAddSubscription = menu.findItem(R.id.action_add_subscription);
        actionAddSubscription.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Offline, the menu tap is ignored without any message.
                if(Util.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), LandkreisChooserActivity.class);
                    // The chooser result comes back through onActivityResult, which refreshes the
                    // list whatever the result was.
                    startActivityForResult(i, PICK_AREA_REQUEST);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // The range label is refreshed here because the chooser may have changed the stored
            // guardian range.
            updateGuardianRange();
            if(Util.isNetworkAvailable(context)){
                refreshSubscriptions();
            } else {
                refreshSubscriptionsFromDatabase();
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from the location settings: the flag is re-read before any guardian
        // control is used again.
        mPositioningActivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        updateGuardianRange();
        if(Util.isNetworkAvailable(context)){
            refreshSubscriptions();
        } else {
            refreshSubscriptionsFromDatabase();
        }
    }

    public void updateGuardianRange() {
        // Builds the label from two string resources around the stored range, which defaults to
        // 20; for example, with no stored range the number shown is 20.
        guardianLocation.setText(context.getString(R.string.your_location_plus) + prefs.getInt(context.getString(R.string.guardian_range), 20) + context.getString(R.string._km));
    }

    public void refreshSubscriptions() {
        // Each call starts a new task; overlapping refreshes each clear and refill the shared list
        // when they finish.
        new GetSubscriptionsTask(getActivity(), this).execute();
    }

    public void refreshSubscriptionsFromDatabase(){
        new GetSubscriptionsFromDatabaseTask(getActivity(), this).execute();
    }

    @Override
    public void alertDialogCallback(Landkreis chosenLandkreis) {
        // The chosen area is not used; any dialog result simply triggers a full refresh from the
        // current source.
        if(Util.isNetworkAvailable(context)){
            refreshSubscriptions();
        } else {
            refreshSubscriptionsFromDatabase();
        }

    }

    @Override
    public void asyncTaskCallback(Boolean success) {


        // The success flag is ignored, and both tasks always pass true; the isAdded check avoids
        // view work after the fragment has been detached.
        if (isAdded()) {
            TextView text = (TextView) mview.findViewById(R.id.addAreasHint);
            updateGuardianRange();
            // The hint text is hidden only when the list has entries. It is shown, with either the
            // add hint or the no-connection message, when the list is empty.
            if (list.size() == 0) {

                lView.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);

            } else {
                lView.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes all existing subscriptions of a user from webservice.
     */
    public class GetSubscriptionsTask extends AsyncTask<String, Integer, String> {


        private Activity context;
        AsyncTaskSuccessCallback<Boolean> callback;

        public GetSubscriptionsTask(Activity context, AsyncTaskSuccessCallback<Boolean> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress spinner is only shown while the fragment is attached, so a refresh
            // finishing after detach does not touch a missing activity.
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return getSubscriptions();

        }

        public String getSubscriptions() {

            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
            // Credentials come from the preferences, with -1 and an empty token as defaults when
            // the user was never registered.
            String params = "user_id=" + prefs.getInt("userId", -1) + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_SUBSCRIPTIONS, params, TAG, "getSubscriptions()");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("Result:" + s);
            // The list is cleared before parsing, so an unreadable or null response leaves it
            // empty and the page shows the hint.
            list.clear();
            try {
                // Expects an object with a subscriptions array of entries carrying title,
                // push_enabled, lat, lon, radius and id; a missing field stops parsing at that
                // entry and keeps the areas already added.
                JSONObject jObject = new JSONObject(s);
                JSONArray jArray = jObject.getJSONArray("subscriptions");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject result = (JSONObject) jArray.get(i);
                    Landkreis landkreis = new Landkreis();
                    landkreis.setName(result.getString("title"));
                    landkreis.setPushActivated(result.getBoolean("push_enabled"));
                    landkreis.setLat(result.getDouble("lat"));
                    landkreis.setLng(result.getDouble("lon"));
                    landkreis.setRadius(result.getInt("radius"));
                    landkreis.setId(result.getInt("id"));
                    list.add(landkreis);
                }
            } catch (Exception e) {
                // Parse errors are only printed; whatever was parsed up to that point is still
                // saved and shown.
                e.printStackTrace();
            }

            try
            {
                // The parsed list is written to the local database so that the offline task can
                // show it later.
                LKDatabaseManager.saveOrUpdateLandkreisList(list);
            }
            catch(Exception e)
            {
                // a failed database update is ignored
            }
            for(Landkreis landkreis : list) {
                Double lat = landkreis.getLat();
                Double lng = landkreis.getLng();
                // Stores, for each area, a circle polygon computed around its centre from its
                // radius, converted to a string and keyed by the area name.
                LKDatabaseManager.saveOrUpdateShape(converter.convertLatLngListToString(polygon.getCircleCoordinates(new LatLng(lat, lng), landkreis.getRadius())), landkreis.getName());
            }

            // A new adapter is built on each refresh, wired to this fragment for both the success
            // and the dialog callbacks.
            SubscriptionsListDatabaseAdapter adapter = new SubscriptionsListDatabaseAdapter(list, getActivity(), callback, dialogCallback);
            lView.setAdapter(adapter);
            // Reports success whatever the parse outcome, so the list-or-hint visibility is always
            // updated afterwards.
            callback.asyncTaskCallback(true);

            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    public class GetSubscriptionsFromDatabaseTask extends AsyncTask<ArrayList<Landkreis>, Integer, ArrayList<Landkreis>> {


        private AsyncTaskSuccessCallback<Boolean> callback;

        /**
         * Only the callback is kept; rows are loaded from the local database without touching the
         * network.
         */
        public GetSubscriptionsFromDatabaseTask(Activity context, AsyncTaskSuccessCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected ArrayList<Landkreis> doInBackground(ArrayList<Landkreis>... params) {
            System.out.println(params.toString());

            return getSubscriptions();

        }

        public ArrayList<Landkreis> getSubscriptions() {
            return LKDatabaseManager.getAllLandkreiseFromDatabase();
        }

        @Override
        protected void onPostExecute(ArrayList<Landkreis> s) {
            super.onPostExecute(s);
            // Elements are copied into the shared list so that the item click handler and the new
            // adapter see the same instance.
            list.clear();
            for (Landkreis lk : s) {
                list.add(lk);
            }
            // Mirrors the online task's adapter setup, so rows behave the same whichever source
            // filled them.
            SubscriptionsListDatabaseAdapter adapter = new SubscriptionsListDatabaseAdapter(list, PreferencesFragment.this.getActivity(), callback, dialogCallback);
            lView.setAdapter(adapter);
            // Always reports true, including when the database returns no areas, in which case the
            // hint is shown.
            callback.asyncTaskCallback(true);

            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    /**
     * Adds a category to the subscription.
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
            SharedPreferences pref = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
            // Sends the subscription id stored under subId, the category id given to the
            // constructor and the user token.
            final String params = "sub_id=" + pref.getInt("subId", -1) + "&cat_id=" + cat_id + "&token=" + pref.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_ADD_CATEGORIES, params, TAG, "addCategory()");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends the push setting of the guardian to the webservice.
     */
    public class UpdatePushActivated extends AsyncTask<String, Integer, String> {

        private int sub_id;
        private boolean activated;

        public UpdatePushActivated(int sub_id, boolean activated) {
            this.sub_id = sub_id;
            this.activated = activated;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return updatePushActivated();
        }

        public String updatePushActivated() {
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
            // The push flag is taken from guardian_push in the preferences; sub_id and the token
            // complete the request, and the response is not used.
            final String params = "push_activated=" + prefs.getBoolean("guardian_push", true) + "&sub_id=" + sub_id + "&token=" + prefs.getString("uuid", "");
            return webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_PUSH_ENABLED, params, TAG, "updatePushActivated()");

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Asks the webservice to send a test push to the user.
     */
    public class SendTestpushTask extends AsyncTask<String, Integer, Void> {

        private Activity context;

        public SendTestpushTask(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                // The toast appears before the request is sent, telling the user where the test
                // alert will show up.
                getActivity().setProgressBarIndeterminateVisibility(true);
                Toast.makeText(getActivity(), "Sie erhalten in Kürze eine Benachrichtigung unter \"Meldungen\".", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            sendTestpush();
            return null;
        }

        public int sendTestpush() {
            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
            String userId = String.valueOf(prefs.getInt("userId", -1));
            // The request identifies the user by the stored userId (-1 if absent) and the uuid
            // token.
            String params = "userid=" + userId + "&token=" + prefs.getString("uuid", "");
            String response = webservice.getJsonFromWebservice(URLRepo.URL_TESTPUSH, params, TAG, "sendTestpush()");
            Log.i("Testpush", response);
            // The returned value is discarded by doInBackground; only the logged response records
            // the outcome.
            return 0;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (isAdded()) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }

}
