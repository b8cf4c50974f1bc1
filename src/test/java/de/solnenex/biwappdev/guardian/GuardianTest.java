/*
 * Exercises the guardian place named "Mein Wächter" from the places tab of MainActivity: its
 * dialog of eight categories and a radius, its switch, and the test push button. Results are
 * checked in three stores that must agree. These are the shared preferences under
 * "de.solnenex.biwapp", the local Landkreis and categories databases, and the subscription the
 * webservice returns for the stored user id and uuid token. Fixes set through AppHost drive the
 * guardian service, which creates or moves the place, and the waits poll until background work
 * shows up in one of these stores.
 */
package de.solnenex.biwappdev.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDataSource;
import de.solnenex.biwappdev.BIWAPP_2_0.database.Landkreis_CategoriesDatabase.LKCatDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDbHelper;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.news.NewsDetailActivity;
import de.solnenex.biwappdev.prefs.PreferencesFragment;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

@RunWith(RobolectricTestRunner.class)
public class GuardianTest {

    SharedPreferences prefs() {
        return AppHost.app().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
    }

    /** The guardian as the webservice has it. */
    org.json.JSONObject guardianAtServer() throws Exception {
        // Posts the user id and uuid token to the subscriptions endpoint; with no stored user id
        // it sends -1 and an empty token.
        String json = new WebserviceConnection().getJsonFromWebservice(URLRepo.URL_GET_SUBSCRIPTIONS,
                "user_id=" + prefs().getInt("userId", -1) + "&token=" + prefs().getString("uuid", ""), "test", "test");
        org.json.JSONArray subs = new org.json.JSONObject(json).getJSONArray("subscriptions");
        for (int i = 0; i < subs.length(); i++) {
            // The guardian is found by its title; null means the server holds no guardian for this
            // user, which guardianSwitchWithTheService asserts before any fix.
            if (subs.getJSONObject(i).getString("title").equals("Mein Wächter")) {
                return subs.getJSONObject(i);
            }
        }
        return null;
    }

    LocationManager locationManager() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    Landkreis guardianStored() {
        // The Landkreis list from the local database filtered by name; null when no entry carries
        // the guardian's name.
        return LKDatabaseManager.getAllLandkreiseFromDatabase().stream().filter(l -> l.getName().equals("Mein Wächter")).findFirst().orElse(null);
    }

    /** The guardian's stored shape, "lat lng, lat lng, ..." from north clockwise. */
    String guardianShape() {
        LKDbHelper db = new LKDbHelper(AppHost.app());
        // The shape column is read straight from the biwapp_lks table with the name bound as a
        // parameter; the first row is taken, and cursor and helper are closed on every path.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT shape FROM biwapp_lks WHERE name = ?", new String[]{"Mein Wächter"})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    int savedCategories() {
        CatDataSource db = new CatDataSource(AppHost.app());
        db.open();
        int n = db.getAllSubscriptionsInDB().size();
        db.close();
        return n;
    }

    String row(PreferencesFragment f, int i) {
        // A fresh row view is built from the adapter with no recycled view, so the text reflects
        // the adapter's current data even before the list lays out again.
        return ((TextView) f.lView.getAdapter().getView(i, null, f.lView).findViewById(R.id.subscriptionsTextView)).getText().toString();
    }

    PreferencesFragment placesTab(MainActivity m) throws Exception {
        // Navigation item 2 is the places tab; the wait ends once its list has an adapter, after
        // which rows can be read with row.
        m.getActionBar().setSelectedNavigationItem(2);
        PreferencesFragment f = (PreferencesFragment) m.getFragmentManager().getFragments().get(2);
        AppHost.waitFor(() -> f.lView.getAdapter() != null);
        return f;
    }

    @Before
    public void resetStatics() {
        // Static fields keep their values from one test to the next in the same JVM, so flags set
        // by an earlier test would otherwise carry into this one.
        MainActivity.testMessageActivated = false;
        MainActivity.setUpdatedCatastrophy(false);
    }

    /** Opens the guardian dialog from its row and waits for the categories. */
    Dialog guardianDialog(PreferencesFragment f) throws Exception {
        f.getView().findViewById(R.id.guardianButtonLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Mein Wächter", shadowOf(dialog).getTitle().toString());
        ListView channels = dialog.findViewById(R.id.channelListView);
        // The dialog is usable only after its channel list holds eight categories, which load in
        // the background.
        AppHost.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 8);
        return dialog;
    }

    @Test
    public void guardianDialog() throws Exception {
        // location off at the start: the guardian service follows nothing and no place exists
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off from the start, the app starts with no fix for the guardian to follow.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        // the user turns location on in the settings and comes back; the fix, which the Notruf
        // screen takes; the dialog creates the place
        AppHost.fix(52.52, 13.40);
        // The lifecycle round trip replays leaving for the settings and coming back, now with a
        // fix set.
        AppHost.mainController.pause().stop().restart().resume();
        Dialog dialog = guardianDialog(f);
        ListView channels = dialog.findViewById(R.id.channelListView);
        // Modify unlocks the list, then the first row is clicked, switching category 1 off; the
        // server check below expects it inactive and category 8 still active.
        dialog.findViewById(R.id.modifyPushSubscriptionsButton).performClick();
        channels.getAdapter().getView(0, null, channels).performClick();
        ((SeekBar) dialog.findViewById(R.id.around_me_seek)).setProgress(35);
        // A phone's main thread may be busy until the dialog's task has stored the new place,
        // and then run before the task stores its shape: the task waits there for it once.
        CountDownLatch paused = new CountDownLatch(1), mainRan = new CountDownLatch(1);
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                // Only a log line about the new guardian entry printed on a thread without a
                // Looper, that is off the main thread, pauses; that thread then blocks until
                // mainRan is counted down.
                if (line.contains("neuer Eintrag") && line.contains("Mein Wächter") && Looper.myLooper() == null) {
                    paused.countDown();
                    try {
                        mainRan.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        try {
            dialog.findViewById(R.id.dialog_ok).performClick();
            // Waits up to 20 seconds for the task to reach the pause, then runs everything queued
            // on the main looper while the task is held between storing the place and its shape.
            paused.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The finally block restores the log stream and releases the task even if a click or
            // wait throws, so the background thread is not left blocked.
            ShadowLog.stream = null;
            mainRan.countDown();
        }

        // The default 20 would be read if the key were missing, so 35 shows the seek bar value was
        // stored.
        assertEquals(35, prefs().getInt(m.getString(R.string.guardian_range), 20));
        // The row text has two spaces on each side of the plus sign.
        AppHost.waitFor(() -> "Mein Wächter  +  35 km".equals(row(f, 0)));
        assertTrue(((TextView) f.getView().findViewById(R.id.guardianLocation)).getText().toString().contains("35"));
        assertEquals(35, guardianAtServer().getInt("radius"));
        int sub = prefs().getInt("subid", -1);
        assertEquals(guardianAtServer().getInt("id"), sub);
        // The regex wants category 1 with activated false and, later in the same JSON, category 8
        // with activated true; [^}]* keeps each id and its flag within one object.
        AppHost.waitFor(() -> new WebserviceConnection().getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES,
                "sub_id=" + sub + "&token=" + prefs().getString("uuid", ""), "test", "test")
                .matches(".*\"id\":1,[^}]*\"activated\":false.*\"id\":8,[^}]*\"activated\":true.*"));

        // opened again while the categories cannot be fetched: no crash, the saved ones stay
        try (AutoCloseable down = AppHost.webserviceDown()) {
            f.getView().findViewById(R.id.guardianButtonLayout).performClick();
            AppHost.queuedTasksDone();
        }
        // The eight categories saved earlier are still there after the failed reload.
        assertEquals(8, savedCategories());
    }

    /** A tap on the switch, as the finger gives it (the app arms the switch on the touch). */
    void tap(View v) throws Exception {
        // Down and up are dispatched at the same point 50 ms apart, a short press the switch takes
        // as a click; callers assert only after the always-true wait returns.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.waitFor(() -> true);
    }

    @Test
    public void guardianSwitchWithTheService() throws Exception {
        // location on, no fix yet: saving the guardian dialog stores and sends nothing
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        guardianDialog(f).findViewById(R.id.dialog_ok).performClick();
        // Categories are still saved locally under sub id -1, matching the -1 default of subid;
        // the wait ends once any of them are active.
        AppHost.waitFor(() -> !LKCatDatabaseManager.getActivatedLkCategoriesForSubId(-1).isEmpty());
        assertNull(guardianAtServer());
        assertNull(guardianStored());
        // switched off and on again while no guardian place exists
        Switch guardianSwitch = f.getView().findViewById(R.id.guardianActivatedSwitch);
        // The first tap turns the guardian off even though no place exists: a toast, the stored
        // flag false, and the service has stopped itself.
        tap(guardianSwitch);
        assertFalse(guardianSwitch.isChecked());
        assertEquals("Der Wächter wurde deaktiviert.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(m.getString(R.string.guardian_activated), true));
        assertTrue(shadowOf(AppHost.guardian).isStoppedBySelf());
        tap(guardianSwitch);
        assertTrue(prefs().getBoolean(m.getString(R.string.guardian_activated), false));
        // the first fix: the guardian service creates the place
        AppHost.fix(52.52, 13.40);
        // The wait needs both the server entry and a subid stored locally before the switch is
        // checked.
        AppHost.waitFor(() -> guardianAtServer() != null && prefs().getInt("subid", -1) != -1);
        assertTrue(guardianSwitch.isChecked());

        // With a place present, the switch toggles guardian_push and push_enabled on the server,
        // and switching off stops the service again.
        tap(guardianSwitch);
        assertFalse(prefs().getBoolean("guardian_push", true));
        AppHost.waitFor(() -> !guardianAtServer().getBoolean("push_enabled"));
        assertTrue(shadowOf(AppHost.guardian).isStoppedBySelf());

        tap(guardianSwitch);
        assertTrue(prefs().getBoolean("guardian_push", false));
        AppHost.waitFor(() -> guardianAtServer().getBoolean("push_enabled"));

        // the phone moves to Hamburg
        AppHost.fix(53.55, 10.00);
        // 53.5 lies between the old latitude 52.52 and Hamburg's 53.55, so both server and local
        // database must have moved.
        AppHost.waitFor(() -> guardianAtServer().getDouble("lat") > 53.5);
        AppHost.waitFor(() -> guardianStored().getLat() > 53.5);
        // its shape is the circle of 20 km and a tenth: the first point lies 22 km north
        AppHost.waitFor(() -> Double.parseDouble(guardianShape().split(" ")[0]) > 53.7);

        // switched off, then the app started again: a new fix does not move the place
        tap(guardianSwitch);
        AppHost.waitFor(() -> !guardianAtServer().getBoolean("push_enabled"));
        // A new start reads the stored off state, so the switch is shown unchecked.
        assertFalse(((Switch) placesTab(AppHost.start()).getView().findViewById(R.id.guardianActivatedSwitch)).isChecked());
        AppHost.fix(48.14, 11.58);
        AppHost.waitFor(() -> true);
        // After the Munich fix the queued tasks are run out, and the place must still sit at
        // Hamburg's latitude.
        AppHost.queuedTasksDone();
        assertTrue(guardianAtServer().getDouble("lat") > 53.5);
    }

    @Test
    public void testPush() throws Exception {
        AppHost.fix(52.52, 13.40);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        // The toast comes at once; the static testMessageActivated flag and the message with id 6
        // in the user's short news follow in the background.
        f.getView().findViewById(R.id.testpushButton).performClick();
        assertEquals("Sie erhalten in Kürze eine Benachrichtigung unter \"Meldungen\".", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> MainActivity.testMessageActivated);
        AppHost.waitFor(() -> new WebserviceConnection().getJsonFromWebservice(URLRepo.URL_GET_SHORTNEWS_FOR_USER_ID,
                "user_id=" + prefs().getInt("userId", -1), "test", "test").contains("\"id\":6"));

        m.getActionBar().setSelectedNavigationItem(0);
        ListView messages = m.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        // The lambda yields null until a News item with id 6 is in the adapter, then its position,
        // which waitFor returns.
        int row = AppHost.waitFor(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                Object item = messages.getAdapter().getItem(i);
                if (item instanceof News && ((News) item).getId() == 6) {
                    return i;
                }
            }
            return null;
        });
        // Clicking that row must start NewsDetailActivity with id 6; the detail activity is built
        // from the same intent and is ready once its title has text.
        messages.performItemClick(messages.getAdapter().getView(row, null, messages), row, 0);
        Intent detail = AppHost.nextStarted(m);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra("id", -1));
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        AppHost.waitFor(() -> ((TextView) d.findViewById(R.id.TitleLabel)).getText().length() > 0);
    }
}
