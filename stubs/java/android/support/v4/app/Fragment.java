// Stand-in for android.support.v4.app.Fragment (support library not served): hands on to the platform Fragment.
package android.support.v4.app;

/**
 * The platform Fragment already has every member the app calls: getActivity() and
 * getFragmentManager() (final, returning the platform types), getContext(), setUserVisibleHint,
 * onRequestPermissionsResult and FragmentManager.getFragments() (API 26).
 */
public class Fragment extends android.app.Fragment {
}
