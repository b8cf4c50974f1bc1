/*
 * Hosts a five-page swipe view kept in step with action-bar tabs, and fills static fields that
 * other code can read: typefaces, a GPS tracker, a UTM converter, this activity instance, and
 * visibility and update flags. onCreate opens four data sources, starts the message-receiving
 * service, and starts and/or binds the guardian service. When the network is up, it runs a
 * background task that checks or creates the user at the webservice. The binding callback then
 * starts or stops the guardian according to the "guardianActivated" preference. The user task
 * saves the returned user id and only then begins notification handling and hub registration,
 * which first checks Google Play Services; a failed user check shows a dialog that relaunches the
 * activity through an alarm.
 */
package de.solnenex.biwappdev;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDataSource;
import de.solnenex.biwappdev.BIWAPP_2_0.database.DataSource;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDataSource;
import de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase.LKCatDataSource;
import de.solnenex.biwappdev.BackgroundGuardianService.BackgroundGuardianService;
import de.solnenex.biwappdev.app.LocationService;
import de.solnenex.biwappdev.disasters.DisasterFragment;
import de.solnenex.biwappdev.emergency.EmergencyFragment;
import de.solnenex.biwappdev.info.InfoFragment;
import de.solnenex.biwappdev.messaging.MessageReceivingService;
import de.solnenex.biwappdev.messaging.MyHandler;
import de.solnenex.biwappdev.messaging.RegistrationIntentService;
import de.solnenex.biwappdev.news.NewsDetailActivity;
import de.solnenex.biwappdev.news.NewsFragment;
import de.solnenex.biwappdev.prefs.AsyncTaskSuccessCallback;
import de.solnenex.biwappdev.prefs.PreferencesFragment;
import de.solnenex.biwappdev.util.ConverterUTM;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.Calendar;

/**
 * MainActivity is main holder for displaying the 5 Fragments by sliding sideways.
 */

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, AsyncTaskSuccessCallback {

    /**
     * Assigned near the end of onCreate, so it refers to the most recently created instance and is
     * null before the first onCreate; the user task passes it to the notifications library.
     */
    public static MainActivity mainActivity;
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    BackgroundGuardianService m_service;
    DataSource dataSource;
    LKDataSource lkDataSource;
    CatDataSource catDataSource;
    LKCatDataSource lkCatDataSource;
    /**
     * Loaded from asset fonts in onCreate; the tab code uses the regular, light and bold faces.
     */
    public static Typeface roboto_light;
    public static Typeface roboto_regular;
    public static Typeface roboto_thin;
    public static Typeface roboto_medium;
    public static Typeface roboto_bold;
    public static ConverterUTM converterUTM;
    /**
     * True only from onServiceConnected until a disconnect, an unbind or a failed start/stop;
     * doStopBgService touches m_service only while it is true.
     */
    boolean bgServiceBound = false;
    String TAG = "Main";
    public static GPSTracker gpsTracker;
    /**
     * Page count for the adapter and the number of tabs restyled in onTabSelected; it must match
     * the five tabs added in setUpActionBar and the five cases in getItem.
     */
    private static final int NUM_PAGES = 5;
    public static boolean skipped;
    private TextView titleTextView;
    /**
     * Captured once from the running platform; togglestatehandler compares it with JELLY_BEAN.
     */
    public static int API_LEVEL = android.os.Build.VERSION.SDK_INT;
    public static boolean testMessageActivated = false;

    public static boolean isUpdatedNews() {
        return updatedNews;
    }


    public static void setUpdatedNews(boolean updatedNews) {
        MainActivity.updatedNews = updatedNews;
    }

    public static boolean isUpdatedCatastrophy() {
        return updatedCatastrophy;
    }

    public static void setUpdatedCatastrophy(boolean updatedCatastrophy) {
        MainActivity.updatedCatastrophy = updatedCatastrophy;
    }

    /**
     * onCreate sets both flags to true on every creation of the activity.
     */
    public static boolean updatedNews = false;
    public static boolean updatedCatastrophy = false;
    /**
     * True between onStart/onResume and onPause/onStop; ToastNotify shows nothing while it is
     * false.
     */
    public static Boolean isVisible = false;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mPager;

    WebserviceConnection webservice = new WebserviceConnection();
    String osName;
    /**
     * Armed by a first back press and cleared three seconds later by a posted runnable.
     */
    private Boolean exit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The four data sources are built before super.onCreate; MultiDex has already been
        // installed in attachBaseContext, which runs before onCreate.
        Log.d(LOG_TAG, "Das Datenquellen-Objekt wird angelegt.");
        dataSource = new DataSource(this);
        Log.d(LOG_TAG, "Das Datenquellen-Objekt wird angelegt (LK).");
        lkDataSource = new LKDataSource(this);
        Log.d(LOG_TAG, "Das Datenquellen-Objekt wird angelegt.");
        catDataSource = new CatDataSource(this);
        Log.d(LOG_TAG, "Das Datenquellen-Objekt wird angelegt (LK).");
        lkCatDataSource = new LKCatDataSource(this);
        MultiDex.install(this);

        super.onCreate(savedInstanceState);
        gpsTracker = new GPSTracker(this);
        converterUTM = new ConverterUTM();
        skipped = false;
        try {
            // Loads the AsyncTask class here, on the main thread, before any task is created, so
            // its static initialisation happens on that thread.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);

        // Status and navigation bar colours need API 21; older platforms keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.biwapp_darkblue));
            window.setNavigationBarColor(getResources().getColor(R.color.biwapp_darkblue));
        }

        // registerWithNotificationHubs compares this value with "qnx" to decide whether to check
        // Play Services.
        osName = System.getProperty("os.name");

        roboto_light = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        roboto_medium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        roboto_thin = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // With five pages, a limit of 5 keeps every other page alive, so each fragment is created
        // once and not rebuilt when swiping.
        mPager.setOffscreenPageLimit(5);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab, whose onTabSelected sets the pager to the
                // position it is already on.
                getSupportActionBar().setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Must run after mPager is assigned: adding the first tab selects it at once, and
        // onTabSelected then uses mPager and titleTextView.
        setUpActionBar(getSupportActionBar());

        Context context = getApplicationContext();
        final String PREF_NAME = "de.solnenex.biwapp";
        // The same preference file name is used by the service connection and by the user task.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);


        Intent serv = new Intent(this, MessageReceivingService.class);
        this.startService(serv);

        final Intent svc = new Intent(this, BackgroundGuardianService.class);
        // A missing key counts as enabled. Either way the service is bound with BIND_AUTO_CREATE,
        // and onServiceConnected then starts or stops it.
        if (prefs.getBoolean("guardianActivated", true)) {
            startService(svc);
            try {
                bindService(svc, m_serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                Log.i("MainActivity", "OnCreate -> BindService -> " + ex.getMessage());
                bgServiceBound = false;
            }
        } else {
            try {
                bindService(svc, m_serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                Log.i("MainActivity", "OnCreate -> BindService -> " + ex.getMessage());
                bgServiceBound = false;
            }
        }
        mainActivity = this;

        // On a first run the defaults apply, so userId is -1; the server's reply supplies the id
        // that onPostExecute stores.
        if (Util.isNetworkAvailable(this)) {
            int userId = prefs.getInt("userId", -1);
            String userUUID = prefs.getString("uuid", "");
            String arn = "";
            CreateOrCheckUserTask asyncCreateOrCheckUser = new CreateOrCheckUserTask(arn, userId, userUUID);
            asyncCreateOrCheckUser.execute();
        }
        Intent detailIntent = new Intent();
        Bundle readerBundle = new Bundle();
        detailIntent.setClass(this, NewsDetailActivity.class);
        readerBundle.putInt("id", 6);
        detailIntent.putExtras(readerBundle);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks news and disasters as updated each time the activity is created.
        setUpdatedCatastrophy(true);
        setUpdatedNews(true);


    }

    @Override
    public void onBackPressed() {
        // A second press within three seconds finishes. For example, presses at 0 s and 2 s
        // finish, while presses at 0 s and 4 s show the toast twice.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, getString(R.string.back_exit), Toast.LENGTH_SHORT).show();
            exit = true;
            // The handler is created on the main thread, so the runnable clears the flag on that
            // same thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // Background Guardian Service Stuff
    // ----------------------------------------------------------------------------------------------------------------------------------
    void doUnbindBgService() {

        // The binding from onCreate stands whether or not the service has connected yet, so it is
        // released whatever the flag says; unbinding a connection that is not bound throws.
        try {
            this.unbindService(m_serviceConnection);
        } catch (IllegalArgumentException ex) {
        }
        bgServiceBound = false;
    }

    public void doStopBgService() {

        // The flag guarantees m_service was set by onServiceConnected and not cleared since.
        if (bgServiceBound == true)
            m_service.stopMe();

    }

    public void doStartBgService() {

        // Starts the service so it outlives the binding, and binds again through the same
        // connection object.
        final Intent svc = new Intent(this, BackgroundGuardianService.class);
        this.startService(svc);
        this.bindService(svc, m_serviceConnection, Context.BIND_AUTO_CREATE);

        // Requires m_service to be set already, as it is when called from onServiceConnected;
        // otherwise the call throws, and the caller's catch clears the flag.
        m_service.startMe();
    }

    /**
     * Keeps the guardian's running state in line with the preference each time a connection is
     * made.
     */
    private ServiceConnection m_serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the binder returned by BackgroundGuardianService in this process.
            m_service = ((BackgroundGuardianService.GuardianBinder) service).getService();
            bgServiceBound = true;

            Context context = getApplicationContext();
            final String PREF_NAME = "de.solnenex.biwapp";
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Re-read at connection time, so a change made after onCreate is honoured.
            if (prefs.getBoolean("guardianActivated", true)) {
                try {
                    doStartBgService();
                } catch (Exception ex) {
                    Log.i("MainActivity", "ServiceConnection -> " + ex.getMessage());
                    // A failed start also clears the flag, so later stop calls are skipped even
                    // though the binding may still exist.
                    bgServiceBound = false;
                }
            } else {
                try {
                    doStopBgService();
                } catch (Exception ex) {
                    Log.i("MainActivity", "ServiceConnection -> " + ex.getMessage());
                    bgServiceBound = false;
                }

            }

        }

        // Clears the reference so doStopBgService skips the service until it connects again.
        public void onServiceDisconnected(ComponentName className) {
            m_service = null;
            bgServiceBound = false;
        }
    };

    private void setUpActionBar(ActionBar actionBar) {
        // Without an action bar no tabs exist, and onTabSelected never runs to set a title.
        if (actionBar == null)
            return;

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.titleview, null);

        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        titleTextView = (TextView) v.findViewById(R.id.title);

        actionBar.setCustomView(v);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tabs are added in adapter order, so tab position i shows page i. Only the first tab gets
        // an explicit typeface and a literal label; the others use string resources.
        ActionBar.Tab tabTemp = actionBar.newTab().setTabListener(this).setCustomView(R.layout.tab_style);
        TextView textViewTemp = (TextView) tabTemp.getCustomView().findViewById(R.id.tabtext);
        textViewTemp.setText("MELDUNGEN");
        textViewTemp.setTypeface(roboto_regular);
        actionBar.addTab(tabTemp);

        tabTemp = actionBar.newTab().setTabListener(this).setCustomView(R.layout.tab_style);
        textViewTemp = (TextView) tabTemp.getCustomView().findViewById(R.id.tabtext);
        textViewTemp.setText(R.string.catastrophys);
        actionBar.addTab(tabTemp);

        tabTemp = actionBar.newTab().setTabListener(this).setCustomView(R.layout.tab_style);
        textViewTemp = (TextView) tabTemp.getCustomView().findViewById(R.id.tabtext);
        textViewTemp.setText(R.string.my_areas);
        actionBar.addTab(tabTemp);

        tabTemp = actionBar.newTab().setTabListener(this).setCustomView(R.layout.tab_style);
        textViewTemp = (TextView) tabTemp.getCustomView().findViewById(R.id.tabtext);
        textViewTemp.setText(R.string.emergency_call);
        actionBar.addTab(tabTemp);

        tabTemp = actionBar.newTab().setTabListener(this).setCustomView(R.layout.tab_style);
        textViewTemp = (TextView) tabTemp.getCustomView().findViewById(R.id.tabtext);
        textViewTemp.setText(R.string.info);
        actionBar.addTab(tabTemp);

    }

    /**
     * Attaches the base context and installs MultiDex.
     *
     * @param base is the current base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are reachable before the data
        // sources are constructed.
        MultiDex.install(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A guardian started with startService keeps running after this unbind until it is
        // stopped.
        stopService(new Intent(this, LocationService.class));
        doUnbindBgService();
    }

    /**
     * Resets every tab to the light face, derives the title from the tab label, moves the pager
     * and bolds the chosen tab.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        TextView tabTextView;
        tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tabtext);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            try {
                // While the tabs are still being added, getTabAt fails past the last existing tab,
                // and the empty catch ends the restyling early.
                for (int i = 0; i < NUM_PAGES; i++) {
                    TextView textViewTemp = (TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.tabtext);
                    textViewTemp.setTypeface(roboto_light);
                }
            } catch (Exception e) {
            }
            String string = tabTextView.getText().toString();

            // Keeps the first character and lowercases the rest, so "MELDUNGEN" becomes
            // "Meldungen" and a label "MEINE ORTE" would become "Meine orte". An empty label
            // throws at charAt(0).
            string = string.charAt(0) + string.substring(1, string.length()).toLowerCase();

            // A label that matches no case leaves the title as it was.
            switch (string) {
                case "Meine orte":
                    titleTextView.setText("Meine Orte");
                    break;
                case "Meldungen":
                    titleTextView.setText("Meldungen");
                    break;
                case "Katastrophen":
                    titleTextView.setText("Katastrophen");
                    break;
                case "Notruf":
                    titleTextView.setText("Notruf");
                    break;
                case "Info":
                    titleTextView.setText("Info");
                    break;
            }

            mPager.setCurrentItem(tab.getPosition());
        }
        // Applied even when there is no action bar.
        tabTextView.setTypeface(roboto_bold);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause clears the flag as well, so only onResume and onStart set it back.
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }


    @Override
    public void asyncTaskCallback(Object object) {

    }

    /**
     * An AsyncTask that checks or creates the user at the webservice and then registers for notifications
     */
    public class CreateOrCheckUserTask extends AsyncTask<String, Integer, String> {

        private String arn;
        /**
         * Sent to the server as the current id (-1 on a first run), then replaced by the id from
         * the reply.
         */
        private int user_id;
        private String userUUID;

        public CreateOrCheckUserTask(String arn, int user_id, String userUUID) {
            this.arn = arn;
            this.user_id = user_id;
            this.userUUID = userUUID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; the network call blocks here, and params are ignored.
         */
        @Override
        protected String doInBackground(String... params) {
            return checkOrCreateUser();
        }

        /**
         * Method to check or create a new User ID
         *
         * @return JSON response from webservice
         */
        public String checkOrCreateUser() {
            // With user_id 42 and token "abc" this yields "arn= &phone=&user_id=42&token=abc"; the
            // values are joined as they are.
            String params = "arn=" + " " + "&" + "phone=" + "" + "&" + "user_id=" + user_id + "&" + "token=" + userUUID;
            return webservice.getJsonFromWebservice(URLRepo.URL_CREATE_OR_UPDATE_USER, params, TAG, "checkOrCreateUser()");
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialog and the service start below are allowed here.
            super.onPostExecute(result);
            try {
                try {
                    // A null result fails inside JSONObject; a reply that is not JSON or has no
                    // user_id shows the error too, and nothing is saved.
                    JSONObject jObj = new JSONObject(result);
                    user_id = jObj.getInt("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showUserAlert();
                    return;
                }
                // The id is saved before notification setup, so it persists even if registration
                // later fails; the outer catch then shows the same alert.
                android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("userId", user_id);
                editor.apply();
                String senderId = getString(R.string.sender_id);
                // Hands the sender id from resources and the MyHandler class to the notifications
                // library.
                NotificationsManager.handleNotifications(mainActivity, senderId, MyHandler.class);
                registerWithNotificationHubs();
            } catch (Exception e) {
                showUserAlert();
            }
        }
    }

    /**
     * Supplies the fragment for each of the five pages
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called when the pager needs a page. Positions 0 to 4 follow the tab order; null is
         * reached only for a position beyond getCount.
         */
        @Override
        public Fragment getItem(int position) {
            System.out.println("Position: " + position);
            switch (position) {
                case 0:
                    return new NewsFragment();
                case 1:
                    return new DisasterFragment();
                case 2:
                    return new PreferencesFragment();
                case 3:
                    return new EmergencyFragment();
                case 4:
                    return new InfoFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public void togglestatehandler(View v) {
        // The cast expects a Switch; any other view throws ClassCastException.
        Switch s = (Switch) v;
        boolean checked = s.isChecked();


        // setTrackResource needs API 16, so on older platforms the track is left unchanged.
        if (checked && API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN) {

            s.setTrackResource(R.drawable.track_blue);
        }
        if (!checked && API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN) {

            s.setTrackResource(R.drawable.track);
        }
    }


    /**
     * Restarts itself after an Alert are displayed.
     */
    private void restartSelf() {
        // Schedules the activity's own intent 1 ms ahead and then finishes, so a fresh instance
        // starts. CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
        // ONE_SHOT lets it fire once.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1, PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT));
        finish();
    }

    /**
     * Shows the user an alert, that an error occurred
     */
    public void showUserAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.error));
        alertDialogBuilder.setMessage(getString(R.string.dialog_error));
        // Only the OK button relaunches; cancelling the dialog leaves the activity as it is.
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                restartSelf();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows Google's dialog and returns
     * false; any other error shows a toast (only while visible), finishes the activity and returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("AzureService", "This device is not supported by Google Play Services.");
                ToastNotify("This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    // Registering the app using Azure Notification Hubs
    //-------------------------------------------------------------------
    public void registerWithNotificationHubs() {
        Log.i("AzureService", " Registering with Notification Hubs");
        // A "qnx" os.name skips the Play Services check and the registration service altogether.
        if (!osName.equals("qnx")) {
            Log.i(TAG, "osname: " + osName);
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        } else {
            Log.i(TAG, "Blackberry device. Do not ask for PlayServices!");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Callable from any thread, because the toast is posted to the UI thread.
     */
    public void ToastNotify(final String notificationMessage) {
        // Messages that arrive while the activity is not visible are dropped, not queued.
        if (isVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, notificationMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
