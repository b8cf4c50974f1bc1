// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps not served): nothing to initialise here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** The stand-in map needs no set-up; always reports success. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
