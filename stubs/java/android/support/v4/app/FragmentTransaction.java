// Stand-in for android.support.v4.app.FragmentTransaction (support library not served): wraps a platform FragmentTransaction.
package android.support.v4.app;

/**
 * Only the parameter type of ActionBar.TabListener; the app calls nothing on it. The platform
 * action bar commits the wrapped transaction after the listener returns.
 */
public class FragmentTransaction {

    final android.app.FragmentTransaction platform;

    public FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }
}
