// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Play services not served): only its instance and scope constant.
package com.google.android.gms.gcm;

import android.content.Context;

/** Pushes reach the app through NotificationsManager's handler here; this class only exists to be obtained. */
public class GoogleCloudMessaging {

    /** The token scope for GCM, passed to InstanceID.getToken. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    GoogleCloudMessaging() {
    }

    /**
     * The context is ignored. There is no send or register here.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
