/*
 * Checks the info tab, navigation item 4 of MainActivity: its six rows of links, share, feedback
 * mail and the BIWAPP-ID button, the intents they start, and that the refresh action is hidden
 * there. A fake activity accepting plain-text ACTION_SEND is registered first so share and mail
 * can resolve. next reads started intents while skipping those aimed at MainActivity itself.
 */
package de.solnenex.biwappdev.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /** The next started activity other than MainActivity. */
    private static Intent next(MainActivity m) throws Exception {
        // Drains started intents, dropping those aimed at MainActivity, and returns the first
        // other one; implicit intents with no component count as other.
        return AppHost.waitFor(() -> {
            for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; ) {
                if (i.getComponent() == null || !i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    return i;
                }
            }
            return null;
        });
    }

    @Test
    public void linksShareFeedbackAndId() throws Exception {
        // an app that takes ACTION_SEND text/plain (share and mail)
        ComponentName sender = new ComponentName("org.example.mail", "org.example.mail.Send");
        // Registering the activity and its filter gives a plain-text ACTION_SEND a match in the
        // test's package manager.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(sender, filter);
        AppHost.fix(52.52, 13.40);
        MainActivity m = AppHost.start();
        m.getActionBar().setSelectedNavigationItem(4);
        ListView list = (ListView) m.getFragmentManager().getFragments().get(4).getView().findViewById(R.id.info_items_list);
        // The list is read once it has an adapter and all six child views laid out.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 6);

        // The id shown in the ID row and in the mail text must match the userId stored in the
        // preferences.
        int userId = m.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE).getInt("userId", -1);
        Button idRow = (Button) list.getChildAt(5).findViewById(R.id.info_buttonID);
        assertEquals(View.VISIBLE, idRow.getVisibility());
        assertEquals("BIWAPP-ID: " + userId, idRow.getText().toString());
        // the id row's view, recycled for a link row while scrolling, shows the link again
        View recycled = list.getAdapter().getView(1, list.getChildAt(5), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.info_button).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.info_buttonID).getVisibility());

        Button link = (Button) list.getChildAt(0).findViewById(R.id.info_button);
        assertEquals("Ratgeber für Notfallvorsorge", link.getText().toString());
        link.performClick();
        Intent page = next(m);
        // The link intent is built into a WebViewActivity whose WebView is the first child of the
        // content frame; its title and last loaded URL must match the link row.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Ratgeber für Notfallvorsorge", web.getTitle().toString());
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.bbk.example/ratgeber", shadowOf(webView).getLastLoadedUrl());

        list.getChildAt(3).findViewById(R.id.info_button).performClick();
        Intent share = next(m);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.warnapp.example/app"));

        list.getChildAt(4).findViewById(R.id.info_button).performClick();
        Intent mail = next(m);
        assertEquals("info@warnapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("BIWAPP ID: " + userId + "\n"));
        // The mail text carries the SDK level the test runs on, expected here to be 35.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android API Level: 35"));

        RoboMenu menu = new RoboMenu(m);
        m.onCreateOptionsMenu(menu);
        // onPreparePanel with FEATURE_OPTIONS_PANEL runs the activity's menu preparation, which
        // must hide refresh while the info tab is selected.
        m.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.action_refresh).isVisible());
    }
}
