/*
 * Robolectric tests of the Messages list, plus the helpers that NewsDetailTest reuses to reach it.
 * startAtBerlin resets the static flags the news screens keep, sets a position in Berlin and
 * starts the app. messagesTab then selects tab 0, finds the NewsFragment and waits until its
 * adapter holds ALL in order. The tests check one row's fields, that a long press on the separator
 * does nothing, that a confirmed delete survives a refresh, that offline the same list comes back,
 * and leaving the app while the list loads.
 */
package de.solnenex.biwappdev.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.News;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    /**
     * Expected adapter order is three current messages, the separator row, then two past ones. The
     * separator is an adapter item with a title, like the messages.
     */
    static final List<String> ALL = Arrays.asList("Hochwasser an der Dahme", "Sperrung am Bahnhof Zoo",
            "Unwetterwarnung vor Sturmböen", "Vergangene Meldungen:", "Stromausfall in Mitte",
            "Glätte durch überfrierende Nässe");

    /** The Messages tab of a freshly started app at Berlin, its list once loaded. */
    static ListView messagesTab(MainActivity m) throws Exception {
        m.getActionBar().setSelectedNavigationItem(0);
        NewsFragment f = null;
        // If several NewsFragments are listed, the last one wins; with none, f stays null and the
        // getView call below throws.
        for (Fragment page : m.getFragmentManager().getFragments()) {
            if (page instanceof NewsFragment) {
                f = (NewsFragment) page;
            }
        }
        final ListView list = (ListView) f.getView().findViewById(R.id.list);
        // The rows must also be laid out, since callers read them with list.getChildAt.
        AppHost.waitFor(() -> titles(list).equals(ALL) && list.getChildCount() > 0);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Every item, the separator included, is cast to News.
        for (int i = 0; i < a.getCount(); i++) {
            titles.add(((News) a.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the refresh item in the action bar and waits until the list has been rebuilt. */
    static void refresh(MainActivity m, final ListView list) throws Exception {
        final ListAdapter before = list.getAdapter();
        m.findViewById(R.id.action_refresh).performClick();
        // The rebuild is detected by adapter identity, so the wait only ends once a different
        // adapter object has been set.
        AppHost.waitFor(() -> list.getAdapter() != before);
    }

    public static MainActivity startAtBerlin() throws Exception {
        // Reset here so that one test's values in these static fields do not carry into the next
        // start.
        NewsFragment.NewsIdToDisplay = 0;
        NewsFragment.IS_RUNNING = false;
        MainActivity.testMessageActivated = false;
        AppHost.fix(52.52, 13.40);
        return AppHost.start();
    }

    @Test
    public void listsCurrentThenPastAndDeletesForGood() throws Exception {
        MainActivity m = startAtBerlin();
        final ListView list = messagesTab(m);

        View row = list.getChildAt(2);
        assertEquals("Unwetterwarnung vor Sturmböen", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Es treten Sturmböen mit Geschwindigkeiten bis 85 km/h auf.",
                ((TextView) row.findViewById(R.id.shortdescription)).getText().toString());
        String stamp = ((TextView) row.findViewById(R.id.timestamp)).getText().toString();
        // The expected shape is "DWD, ", a line break, then day.month.year hours:minutes followed
        // by "Uhr".
        assertEquals(true, stamp.matches("DWD, \n\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d Uhr"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnailDWD).getVisibility());

        // long press on the separator: nothing to delete, no dialog
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        // The listener is called directly with position 3, which is the "Vergangene Meldungen:"
        // separator in ALL, and a view fresh from the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(3, null, list), 3, 3);
        // assertSame shows that no new dialog replaced the latest one.
        assertSame(none, ShadowAlertDialog.getLatestAlertDialog());

        // long press on the current message "Sperrung am Bahnhof Zoo", confirm
        list.getChildAt(1).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 1 was "Sperrung am Bahnhof Zoo", and the wait ends once it has left the adapter.
        AppHost.waitFor(() -> !titles(list).contains("Sperrung am Bahnhof Zoo"));

        // The refresh reloads the list, so the expected titles show the delete was kept, not just
        // hidden.
        refresh(m, list);
        assertEquals(Arrays.asList("Hochwasser an der Dahme", "Unwetterwarnung vor Sturmböen",
                "Vergangene Meldungen:", "Stromausfall in Mitte", "Glätte durch überfrierende Nässe"), titles(list));
    }

    @Test
    public void offlineTheListComesFromTheLocalStore() throws Exception {
        MainActivity m = startAtBerlin();
        ListView list = messagesTab(m);
        // Going offline after the first load makes the refresh build the list without the
        // webservice, and it must still give all six rows in the same order.
        AppHost.offline();
        refresh(m, list);
        assertEquals(ALL, titles(list));
    }

    @Test
    public void leavingTheAppWhileTheListLoads() throws Exception {
        MainActivity m = startAtBerlin();
        messagesTab(m);
        AppHost.leaveWhileRefreshing(m);
    }
}
