package de.solnenex.biwappdev;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Host behaviour Robolectric lacks: as on a device, binding again with a connection that is
 * already bound does not call onServiceConnected a second time (MainActivity rebinds from inside
 * onServiceConnected).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class BindOnceShadow extends ShadowContextImpl {
    private static final Set<ServiceConnection> bound = new HashSet<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !bound.add(connection) || super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        bound.remove(connection);
        super.unbindService(connection);
    }
}
