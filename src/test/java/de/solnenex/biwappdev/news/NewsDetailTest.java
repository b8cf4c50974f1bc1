/*
 * Robolectric tests of the message detail screen, reached either by a tap in the Messages list or
 * by building the activity straight from an intent with an "id" extra. The first test follows one
 * message from the list through its loaded title, location label, category icon, HTML body, map
 * area, share intent and home item. The second test holds the detail's background load on a latch.
 * It shows that the share item exists before the load and starts nothing until the load has
 * finished. Both tests use NewsListTest's helpers to start the app at Berlin.
 */
package de.solnenex.biwappdev.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * Registers one activity for plain-text ACTION_SEND with the shadow package manager, so a
     * share intent has a target to resolve to. It must run on an existing activity, since it uses
     * that activity's package manager.
     */
    static void installShareTarget(NewsDetailActivity d) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(send, mail);
    }

    @Test
    public void tapOpensTheMessageWithItsAreaAndSharesIt() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        ListView list = NewsListTest.messagesTab(m);
        // Row 0 is the first entry of NewsListTest.ALL, the message checked below.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric only records the intent that a tap starts, so the test builds the detail
        // activity from that recorded intent itself.
        Intent open = AppHost.nextStarted(m);
        final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // The fields checked below are filled by the load, and the loading layout going to GONE is
        // the point the test waits for.
        AppHost.waitFor(() -> d.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);

        assertEquals("Hochwasser an der Dahme", ((TextView) d.findViewById(R.id.TitleLabel)).getText().toString());
        String place = ((TextView) d.findViewById(R.id.locationLabel)).getText().toString();
        // The label is the place, a line break, then a day.month.year hours:minutes timestamp
        // followed by "Uhr".
        assertTrue(place, place.matches("Berlin,\n\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d Uhr"));
        assertEquals(R.drawable.hochwasser,
                shadowOf(((android.widget.ImageView) d.findViewById(R.id.categoryIcon)).getDrawable()).getCreatedFromResId());
        // The body is read as the HTML last passed to loadDataWithBaseURL, not as rendered text.
        String html = shadowOf((android.webkit.WebView) d.findViewById(R.id.detailWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Der Pegel der Dahme in Köpenick steigt weiter.")
                && html.contains("Absender der Meldung") && html.contains("Senatsverwaltung für Umwelt"));
        GoogleMap map = ((MapFragment) d.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The message's area is drawn as exactly one polygon; only its first point is checked, to
        // within 1e-9 degrees.
        assertEquals(1, map.getPolygons().size());
        assertEquals(52.4, map.getPolygons().get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(13.55, map.getPolygons().get(0).getPoints().get(0).longitude, 1e-9);

        // a share target is installed; the share item builds the text
        installShareTarget(d);
        d.findViewById(R.id.menu_item_share).performClick();
        // nextStarted is asked of the detail activity, because the share intent is started from
        // there.
        Intent shared = AppHost.nextStarted(d);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Hochwasser an der Dahme", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The share text opens with a fixed base address and carries both the sender and the first
        // line of the location label.
        assertTrue(text, text.startsWith("http://www.alertapp.example") && text.contains("Senatsverwaltung für Umwelt")
                && text.contains("Berlin,"));
        // the link line is the bare address
        assertTrue(text, text.contains("https://www.berlin.example/lage\n") && !text.contains("Aktuelle Lage"));

        // The up button is simulated by passing a menu item with android.R.id.home straight to
        // onOptionsItemSelected, which must lead back to MainActivity.
        d.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(d).getComponent().getClassName());
    }

    @Test
    public void menuComesWithoutWaitingForTheLoadAndSharesNothingBeforeIt() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        // the message's load is held back (at most 10 s)
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean loaded = new AtomicBoolean();
        // Each AsyncTask runnable gets its own thread that first waits for release, at most 10
        // seconds, and only then marks loaded and runs. So the detail's load cannot finish before
        // the countdown unless the 10 s pass.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            loaded.set(true);
            r.run();
        }).start());
        // The detail is built directly with "id" 3, without going through the list.
        final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(m, NewsDetailActivity.class).putExtra("id", 3)).setup().get();
        // the menu is there while the message still loads, and sharing waits for it
        AppHost.waitFor(() -> d.findViewById(R.id.menu_item_share));
        // Because loaded is still false, the menu is shown to have come up before the load ran.
        assertFalse(loaded.get());

        installShareTarget(d);
        // Earlier recorded starts are dropped, so the null check below sees only what the share
        // click started.
        shadowOf(d).clearNextStartedActivities();
        d.findViewById(R.id.menu_item_share).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());

        // Releasing the latch lets the held load run, and the test waits for it to finish before
        // ending.
        release.countDown();
        AppHost.waitFor(() -> d.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
    }
}
