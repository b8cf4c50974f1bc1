// Stand-in for android.support.v4.app.FragmentActivity (support library not served): a platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    /**
     * The activity's platform FragmentManager, wrapped; fragments added through it are platform
     * fragments, so getFragmentManager() of a page returns the same manager.
     */
    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
