// Stand-in for com.microsoft.windowsazure.notifications.NotificationsHandler (Azure notifications library not served): receives pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/** Subclassed by the app; the push host delivers a push by calling onReceive (see NotificationsManager.deliver). */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
