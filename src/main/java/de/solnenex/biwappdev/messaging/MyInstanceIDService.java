/*
 * When the instance-ID token is refreshed, logs the event and starts RegistrationIntentService so
 * that registration runs again.
 */
package de.solnenex.biwappdev.messaging;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDService";

    @Override
    public void onTokenRefresh() {

        Log.i(TAG, "Refreshing GCM Registration Token");

        startService(new Intent(this, RegistrationIntentService.class));
    }
}
