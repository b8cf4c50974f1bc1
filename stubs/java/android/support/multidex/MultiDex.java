// Stand-in for android.support.multidex.MultiDex (support library not served): nothing to install on this host.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /** All classes are on one class path here, so there are no secondary dex files to load. */
    public static void install(Context context) {
    }
}
