// Stand-in for android.support.v7.app.ActionBar (appcompat-v7 not served): wraps the platform ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Tabs, custom views, icon and up button are the platform action bar's own; each Tab wraps a
 * platform Tab (and is kept as its tag, so getTabAt returns the same wrapper).
 */
public class ActionBar {

    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setSelectedNavigationItem(int position) {
        platform.setSelectedNavigationItem(position);
    }

    public void setNavigationMode(int mode) {
        platform.setNavigationMode(mode);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        platform.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        platform.setDisplayShowTitleEnabled(showTitle);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        platform.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        platform.setHomeAsUpIndicator(resId);
    }

    public void setIcon(Drawable icon) {
        platform.setIcon(icon);
    }

    public void setCustomView(View view) {
        platform.setCustomView(view);
    }

    public Tab newTab() {
        return new Tab(platform.newTab());
    }

    public void addTab(Tab tab) {
        platform.addTab(tab.platform);
    }

    public Tab getTabAt(int index) {
        android.app.ActionBar.Tab tab = platform.getTabAt(index);
        if (tab == null) {
            return null;
        }
        return tab.getTag() instanceof Tab ? (Tab) tab.getTag() : new Tab(tab);
    }

    public static class Tab {

        final android.app.ActionBar.Tab platform;

        Tab(android.app.ActionBar.Tab platform) {
            this.platform = platform;
            // The wrapper takes the platform tab's tag, and this Tab has no setTag or getTag,
            // which the real Tab offers.
            platform.setTag(this);
        }

        /** The listener gets this wrapper and the platform bar's transaction wrapped. */
        public Tab setTabListener(final TabListener listener) {
            platform.setTabListener(new android.app.ActionBar.TabListener() {
                @Override
                public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    // Appcompat passes a transaction from the support FragmentManager here; this
                    // one wraps the platform bar's transaction and exposes no methods.
                    listener.onTabSelected(Tab.this, wrap(ft));
                }

                @Override
                public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    listener.onTabUnselected(Tab.this, wrap(ft));
                }

                @Override
                public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    listener.onTabReselected(Tab.this, wrap(ft));
                }
            });
            return this;
        }

        public Tab setCustomView(int layoutResId) {
            platform.setCustomView(layoutResId);
            return this;
        }

        public View getCustomView() {
            return platform.getCustomView();
        }

        public int getPosition() {
            return platform.getPosition();
        }

        private static FragmentTransaction wrap(android.app.FragmentTransaction ft) {
            return ft == null ? null : new FragmentTransaction(ft);
        }
    }

    public interface TabListener {

        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }
}
