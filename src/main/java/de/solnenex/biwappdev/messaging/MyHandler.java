/*
 * Handles incoming push messages: it starts LocationService, then passes the bundle to sendToApp
 * while MainActivity.isVisible is true and to saveToLog otherwise, so hidden-app messages are also
 * stored as missed.
 */
package de.solnenex.biwappdev.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.app.LocationService;

public class MyHandler extends NotificationsHandler {
    public static MainActivity mainActivity;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        Intent serviceIntent = new Intent(context, LocationService.class);
        context.startService(serviceIntent);


        String nhMessage = bundle.getString("registration_id");

        if (nhMessage != null && !nhMessage.equals("")) {
        }

        // Only static methods are called through this instance; its onCreate never runs, so
        // savedValues keeps whatever an earlier real service instance set.
        MessageReceivingService msgReceivingService = new MessageReceivingService();

        if ( MainActivity.isVisible ) {
            msgReceivingService.sendToApp( bundle, context );
        } else {
            msgReceivingService.saveToLog( bundle, context );
        }

    }
}
