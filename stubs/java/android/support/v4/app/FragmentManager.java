// Stand-in for android.support.v4.app.FragmentManager (support library not served): wraps the platform FragmentManager.
package android.support.v4.app;

/**
 * The app only passes it to FragmentStatePagerAdapter; the adapter does its transactions on the
 * wrapped platform manager.
 */
public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
