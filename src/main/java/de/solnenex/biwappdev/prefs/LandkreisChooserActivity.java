package de.solnenex.biwappdev.prefs;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Picker for a new place, started from "Meine Orte": tab 0 searches areas by name
 * (LandkrPickerListFragment), tab 1 picks a point on the map (LandkrPickerMapFragment). The
 * fragments close it with setResult(1) and finish().
 */
public class LandkreisChooserActivity extends FragmentActivity implements ActionBar.TabListener {

    /**
     * The index is the tab position and the index into fragments; each title is also that
     * fragment's tag.
     */
    private static final String[] TAB_TITLES = {"Suche", "Karte"};
    private static final String STATE_TAB = "selectedTab";

    private Fragment[] fragments = new Fragment[TAB_TITLES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ort hinzufügen");

        // After a recreation the fragment manager has brought the fragments back itself
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getFragmentManager().findFragmentByTag(TAB_TITLES[i]);
        }
        if (fragments[0] == null) {
            fragments[0] = new LandkrPickerListFragment();
        }
        if (fragments[1] == null) {
            fragments[1] = new LandkrPickerMapFragment();
        }

        // The tab shown before a recreation, or 0 (search) on a fresh start.
        int selectedTab = savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB, 0) : 0;
        ActionBar actionBar = getActionBar();
        // Without an action bar there are no tabs; the fragments are switched by a plain
        // transaction.
        if (actionBar == null) {
            switchToTab(selectedTab);
            return;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Adding the first tab selects it, which shows its fragment
        for (String title : TAB_TITLES) {
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
        }
        // The tab listener decides from the fragments' state, so that state must be current
        getFragmentManager().executePendingTransactions();
        actionBar.setSelectedNavigationItem(selectedTab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getActionBar() != null) {
            outState.putInt(STATE_TAB, getActionBar().getSelectedNavigationIndex());
        }
    }

    /** Shows tab 0 (search list) or tab 1 (map). */
    public void switchToTab(int tab) {
        ActionBar actionBar = getActionBar();
        // In tab mode, selecting the tab makes onTabUnselected and onTabSelected do the
        // transaction.
        if (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            actionBar.setSelectedNavigationItem(tab);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Every other fragment is detached, so only the chosen one stays attached.
            for (int i = 0; i < fragments.length; i++) {
                if (i != tab) {
                    hideTab(i, ft);
                }
            }
            showTab(tab, ft);
            ft.commit();
        }
    }

    private void showTab(int tab, FragmentTransaction ft) {
        Fragment fragment = fragments[tab];
        // A detached fragment counts as not added, so isDetached() is asked first
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else if (!fragment.isAdded()) {
            // Added with its tag so onCreate finds it again after a recreation.
            ft.add(android.R.id.content, fragment, TAB_TITLES[tab]);
        }
    }

    private void hideTab(int tab, FragmentTransaction ft) {
        // Detach keeps the instance and its state for the next attach; a fragment never added is
        // left alone.
        if (fragments[tab].isAdded()) {
            ft.detach(fragments[tab]);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        showTab(tab.getPosition(), ft);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        hideTab(tab.getPosition(), ft);
    }

    /**
     * Tapping the tab already shown changes nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
