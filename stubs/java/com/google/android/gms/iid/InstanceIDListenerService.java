// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Play services not served): a Service told of token refreshes.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override onTokenRefresh(). The push host calls it on a token refresh, e.g.
 * Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh().
 */
public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
