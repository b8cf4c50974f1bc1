// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7 not served): a FragmentActivity over the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Needs a theme with a platform action bar; getSupportFragmentManager() is inherited from
 * FragmentActivity.
 */
public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /** The platform ActionBar wrapped, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        // Platform bar only. There is no setSupportActionBar for a Toolbar.
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
