// Stand-in for android.support.v4.app.FragmentStatePagerAdapter (support library not served): adds the pages to the platform FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Driven by the stand-in ViewPager as the real pager drives the real adapter: instantiateItem for
 * each page it keeps, setPrimaryItem for the current one, finishUpdate to commit. Pages are never
 * destroyed here (the app keeps all five pages within its offscreen page limit).
 */
public abstract class FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private android.app.FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /**
     * Adds the page's fragment to {@code container}, which must be in the activity's view
     * hierarchy (the platform manager finds it with findViewById). The fragment starts with its
     * menu hidden and setUserVisibleHint(false), as in the real adapter.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // No saved fragment state is restored here, unlike the library's adapter.
        if (fragments.size() > position && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.platform.beginTransaction();
        }
        if (fragments.isEmpty()) {
            // Runs only for the first page a new adapter adds. The library's adapter removes
            // nothing here.
            removeStalePages();
        }
        Fragment fragment = getItem(position);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    /**
     * After the activity is recreated, the platform manager restores the earlier pages, but their
     * containers (generated ids) are gone, so their views hang in no parent. They are removed, so
     * that getFragments() lists this pager's pages in page order, as on a first start.
     */
    private void removeStalePages() {
        for (android.app.Fragment f : fragmentManager.platform.getFragments()) {
            if (f.getId() != 0 && f.getView() != null && f.getView().getParent() == null) {
                curTransaction.remove(f);
            }
        }
    }

    /** The current page gets menu and setUserVisibleHint(true), the one before it false. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    /** Commits the pending adds at once, so the pages exist when the pager's update returns. */
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.platform.executePendingTransactions();
        }
    }
}
