/*
 * Launcher screen that registers the device user with the webservice before the main screen opens.
 * onCreate starts a GPS tracker and, when a network is available, makes sure a UUID is stored in
 * preferences. It then runs CreateOrCheckUserTask with the stored user id and UUID. When that task
 * finishes, it stores the returned user_id. It then opens MainActivity directly when no location
 * is known, or starts GuardianSubscriptionTask otherwise. A failed or unparsable response shows a
 * dialog whose OK button relaunches this activity.
 */
package de.solnenex.biwappdev.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.news.NewsFragment;
import de.solnenex.biwappdev.tasks.GuardianSubscriptionTask;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static de.solnenex.biwappdev.GlobalConstants.SharedPreferenceKeys.PREFERENCE_NAME;
import static de.solnenex.biwappdev.GlobalConstants.SharedPreferenceKeys.USER_ID;
import static de.solnenex.biwappdev.GlobalConstants.SharedPreferenceKeys.USER_UUID;

public class SplashScreenActivity extends Activity implements GSTCallback {

    /**
     * Variable that specifies if App is running or not
     **/
    public static boolean active = false;
    /**
     * Reference to this activity, used to start the next activity and the tasks
     **/
    public static Activity splashActivity;
    /**
     * Static so that CreateOrCheckUserTask can read the coordinates after the request returns.
     */
    public static GPSTracker gpsTracker;
    String TAG = "SplashAct";
    WebserviceConnection webservice = new WebserviceConnection();

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Starting Method of the Application which starts a GPS tracker and checks if a
     * network connection is possible.
     * If the connection is possible, the user will be created or checked at the webservice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        TextView splashTitle = (TextView) findViewById(R.id.splash_Title);
        splashTitle.setText(getString(R.string.AppTitleSplash));
        TextView splashVersion = (TextView) findViewById(R.id.splash_version);
        splashVersion.setText(getString(R.string.AppVersionSplash));

        setTitle("");
        splashActivity = this;

        gpsTracker = new GPSTracker(splashActivity);

        // A launch intent with an "id" extra hands that news id to NewsFragment; -1 is used if the
        // extra is not an int.
        if (this.getIntent().hasExtra("id")) {
            NewsFragment.NewsIdToDisplay = this.getIntent().getIntExtra("id", -1);
        }

        // Without a network the user check is skipped entirely and the main screen opens at once.
        if (!Util.isNetworkAvailable(this)) {
            Intent i = new Intent(splashActivity, MainActivity.class);
            splashActivity.startActivity(i);
            splashActivity.finish();

        } else {

            //generate the userUUID or get it from existing UUID
            String userUUID = UUID.randomUUID().toString();
            SharedPreferences sp = getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            try {
                if (sp.getString(USER_UUID, "").equals("") || sp.getString(USER_UUID, "").isEmpty()) {
                    sp.edit().putString(USER_UUID, userUUID).apply();
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error: " + ex);
            }

            userUUID = sp.getString(USER_UUID, "");
            // -1 marks a user the webservice has not yet assigned an id to.
            int user_id = sp.getInt(USER_ID, -1);

            CreateOrCheckUserTask creation = new CreateOrCheckUserTask(user_id, userUUID);
            creation.execute();
        }

        setFinishOnTouchOutside(false);
    }

    /**
     * Relaunches this activity with its own intent through the alarm manager 1 ms from now, then
     * finishes the current instance. FLAG_CANCEL_CURRENT replaces any pending relaunch.
     */
    private void restartSelf() {
        PendingIntent pi = PendingIntent.getActivity(this, 0, this.getIntent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1, pi);
        this.finish();
    }

    /**
     * Shown when the user request fails. Pressing OK is the only path the dialog offers, and it
     * restarts the activity.
     */
    public void showAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.error));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.dialog_error))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        restartSelf();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the splash screen when notified through GSTCallback.
     */
    @Override
    public void gstCallback() {
        this.finish();
    }

    /**
     * Sends the user id and UUID to the webservice on a background thread. It then continues the
     * startup flow on the UI thread in onPostExecute.
     */
    public class CreateOrCheckUserTask extends AsyncTask<String, Integer, String> {

        private int user_id;
        private String userUUID;

        public CreateOrCheckUserTask(int user_id, String userUUID) {
            this.user_id = user_id;
            this.userUUID = userUUID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return checkOrCreateUser();
        }

        public String checkOrCreateUser() {
            // Form-encoded body with empty arn and phone fields. For a first launch, user_id is
            // -1, and token carries the stored UUID.
            String content = "arn=&phone=&user_id=" + user_id + "&token=" + userUUID;
            return webservice.getJsonFromWebservice(URLRepo.URL_CREATE_OR_UPDATE_USER, content, TAG, "checkOrCreateUser()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Result: " + result);
            try {
                // If the response is not valid JSON or has no user_id, nothing is stored and the
                // error dialog shows.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The server's user_id replaces the one sent, so a new user's -1 becomes the
                    // assigned id.
                    user_id = jsonObj.getInt("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    SplashScreenActivity.this.showAlert();
                    return;
                }

                SharedPreferences sp = getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                sp.edit().putInt(USER_ID, user_id).apply();
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();
                // A coordinate of exactly 0 is treated as no location. In that case guardian
                // subscription is skipped and the main screen opens.
                if (latitude == 0 || longitude == 0) {
                    Log.i(TAG, "Location not available!");
                    Intent i = new Intent(splashActivity, MainActivity.class);
                    splashActivity.startActivity(i);
                    splashActivity.finish();
                } else {
                    // When a location exists, the splash screen stays open and the next step is
                    // left to GuardianSubscriptionTask.
                    GuardianSubscriptionTask gsttask = new GuardianSubscriptionTask(splashActivity);
                    gsttask.execute();
                }
            } catch (Exception ex) {
                // Any other failure after parsing, such as from preferences or the tracker, ends
                // in the same error dialog.
                SplashScreenActivity.this.showAlert();
            }
        }
    }
}
