/*
 * Fetches a push registration token for the sender id on the IntentService's worker thread and
 * stores it under "registrationToken" in the app's private preferences. If the fetch throws an
 * IOException, nothing is written and any earlier token stays.
 */
package de.solnenex.biwappdev.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.solnenex.biwappdev.GlobalConstants.SharedPreferenceKeys;
import de.solnenex.biwappdev.R;

import java.io.IOException;

/**
 * Registers this install for pushes on its own thread: obtains the registration token for the
 * app's sender id and keeps it in the app's preferences.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPreferenceKeys.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            String senderId = getString(R.string.sender_id);
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "Registration Token erhalten: " + token);
            // apply() updates the preferences in memory at once and writes the file in the
            // background.
            sharedPreferences.edit().putString("registrationToken", token).apply();
        } catch (IOException e) {
            Log.e(TAG, "Registration Token konnte nicht abgerufen werden", e);
        }
    }
}
