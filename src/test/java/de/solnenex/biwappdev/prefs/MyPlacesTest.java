/*
 * Robolectric tests of the My places tab (tab 2), checked both on screen and at the webservice
 * itself. Helpers call the webservice directly with the token and user id the app keeps in its
 * "de.solnenex.biwapp" preferences. They read the tab's rows through its adapter and hold
 * AsyncTasks on a latch to simulate a slow network. editPlace seeds a user and a place at the
 * webservice before starting, then toggles push, edits radius and categories, and deletes the
 * place. The add tests go through the "+" menu item to the chooser, pick a place by search or by
 * long press on the map, confirm the dialog, and hand the chooser's result back to MainActivity.
 */
package de.solnenex.biwappdev.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

    /**
     * Calls the webservice outside the app, so the answer reflects what the server holds rather
     * than what the app shows.
     */
    static String call(String url, String params) {
        return new WebserviceConnection().getJsonFromWebservice(url, params, "test", "test");
    }

    static String token() {
        // Returns the token the app stores under "uuid", or "" when none is stored.
        return AppHost.app().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE).getString("uuid", "");
    }

    static String subscriptions() {
        // The user id is -1 when none has been stored yet.
        int userId = AppHost.app().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE).getInt("userId", -1);
        return call(URLRepo.URL_GET_SUBSCRIPTIONS, "user_id=" + userId + "&token=" + token());
    }

    static int subId(String title) throws Exception {
        // Walks the "subscriptions" array and returns the id of the first entry whose title
        // matches exactly. A missing title fails the test with an AssertionError.
        org.json.JSONArray subs = new org.json.JSONObject(subscriptions()).getJSONArray("subscriptions");
        for (int i = 0; i < subs.length(); i++) {
            if (subs.getJSONObject(i).getString("title").equals(title)) {
                return subs.getJSONObject(i).getInt("id");
            }
        }
        throw new AssertionError("no place " + title + " at the webservice");
    }

    /** Opens the app on the My places tab. */
    static PreferencesFragment placesTab(MainActivity m) throws Exception {
        m.getActionBar().setSelectedNavigationItem(2);
        // Relies on getFragments listing the pager's pages in page order, so index 2 is the My
        // places page.
        return (PreferencesFragment) AppHost.waitFor(() -> m.getFragmentManager().getFragments().get(2));
    }

    static List<String> rows(PreferencesFragment f) {
        List<String> rows = new ArrayList<>();
        ListView lv = f.lView;
        // Rows are built from the adapter with no convertView, so rows off screen count too.
        // Without an adapter the result is an empty list rather than an error.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.subscriptionsTextView)).getText().toString());
        }
        return rows;
    }

    static View row(PreferencesFragment f, String prefix) {
        ListView lv = f.lView;
        // Returns the first row whose text starts with prefix; if none does, the test fails with
        // all rows in the message.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.subscriptionsTextView)).getText().toString().startsWith(prefix)) {
                return row;
            }
        }
        throw new AssertionError("no row " + prefix + " in " + rows(f));
    }

    /** A slow network: the AsyncTasks queued from now on (execute()) wait until it is counted down, 10 s at most. */
    static CountDownLatch slowNetwork() {
        CountDownLatch slow = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task holds every later
        // execute() behind it until the latch is counted down or 10 s pass. Tasks sent to other
        // executors are not held.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return slow;
    }

    /** Waits for the categories in the dialog, opens the switches and turns the first one off. */
    static void switchOffFirstCategory(Dialog dialog) throws Exception {
        ListView channels = dialog.findViewById(R.id.channelListView);
        // The dialog's categories load in the background, and the test expects 8 of them.
        AppHost.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 8);
        // The switches are only shown after this button; the first one is then turned from on to
        // off.
        dialog.findViewById(R.id.modifyPushSubscriptionsButton).performClick();
        assertEquals(View.VISIBLE, channels.getVisibility());
        // The adapter's view at position 0 is itself the Switch.
        Switch first = (Switch) channels.getAdapter().getView(0, null, channels);
        first.performClick();
        assertFalse(first.isChecked());
    }

    @Test
    public void editPlace() throws Exception {
        // a returning user whose place "10115 Berlin" is kept at the webservice
        AppHost.backend();
        // A token unique to this run, so the user created below has no places from earlier runs.
        String uuid = "edit-" + System.nanoTime();
        // commit writes synchronously, so the token is in place before the app starts and reads
        // it.
        AppHost.app().getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE).edit().putString("uuid", uuid).commit();
        // Sends user_id=-1 with the new token, and the user_id in the reply is used for the place.
        int user = new org.json.JSONObject(call(URLRepo.URL_CREATE_OR_UPDATE_USER, "arn=&phone=&user_id=-1&token=" + uuid)).getInt("user_id");
        // sub_id=-1 stores the place "10115 Berlin" for that user, with radius 10 and push on.
        call(URLRepo.URL_UPDATE_OR_CREATE_SUBSCRIPTION, "lat=52,53&lon=13,38&radius=10&push_activated=true&sub_id=-1&user_id=" + user + "&title=10115 Berlin&token=" + uuid);

        AppHost.fix(52.52, 13.40);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        // A row reads as title, two spaces, "+", two spaces, then radius and " km". The wait also
        // needs the guardian row at 20 km.
        AppHost.waitFor(() -> rows(f).contains("10115 Berlin  +  10 km") && rows(f).contains("Mein Wächter  +  20 km"));
        // The place loaded from the webservice must also be in the local area database.
        assertTrue(LKDatabaseManager.getAllLandkreiseFromDatabase().stream().anyMatch(l -> l.getName().equals("10115 Berlin")));
        // the guardian has its own row above the list, so its entry in the list shows nothing
        View guardian = row(f, "Mein Wächter");
        // Measured 480 px wide with free height, the guardian's list row must come out 0 high.
        guardian.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, guardian.getMeasuredHeight());

        // push switch of the place
        ((Switch) row(f, "10115 Berlin").findViewById(R.id.subscriptionActivatedSwitch)).performClick();
        // The toggle must turn push off for the place, checked at the webservice until it says so.
        AppHost.waitFor(() -> subscriptions().contains("\"push_enabled\":false"));

        // tap: edit radius and categories, OK
        row(f, "10115 Berlin").findViewById(R.id.subscriptionsTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ort bearbeiten", shadowOf(dialog).getTitle().toString());
        // The edit dialog offers delete, while the add dialogs in later tests hide it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_delete).getVisibility());
        switchOffFirstCategory(dialog);
        ((SeekBar) dialog.findViewById(R.id.around_me_seek)).setProgress(30);
        // Progress maps straight to km, so 30 gives the row "30 km" awaited below.
        dialog.findViewById(R.id.dialog_ok).performClick();
        AppHost.waitFor(() -> rows(f).contains("10115 Berlin  +  30 km"));
        int sub = subId("10115 Berlin");
        // Category 1, which is the first switch, must now be off and category 8 still on. The
        // [^}]* keeps each check inside a single category object.
        AppHost.waitFor(() -> call(URLRepo.URL_GET_CATEGORIES, "sub_id=" + sub + "&token=" + uuid)
                .matches(".*\"id\":1,[^}]*\"activated\":false.*\"id\":8,[^}]*\"activated\":true.*"));

        // tap: delete, on a slow network: the app does not wait for the webservice's answer
        row(f, "10115 Berlin").findViewById(R.id.subscriptionsTextView).performClick();
        // The latch is set before the delete click, so the delete request waits behind it.
        CountDownLatch slow = slowNetwork();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        // Right after the click the webservice still holds the place, because its request is held.
        assertTrue(subscriptions().contains("10115 Berlin"));
        slow.countDown();
        // The !isEmpty check keeps the wait from ending on a list that momentarily has no adapter,
        // since rows then returns an empty list.
        AppHost.waitFor(() -> !rows(f).isEmpty() && !rows(f).contains("10115 Berlin  +  30 km"));
        // After the release the place must be gone both at the webservice and from the local
        // database.
        assertFalse(subscriptions().contains("10115 Berlin"));
        assertFalse(LKDatabaseManager.getAllLandkreiseFromDatabase().stream().anyMatch(l -> l.getName().equals("10115 Berlin")));
    }

    /** The "+" menu item of the My places tab; the host builds the chooser from the intent. */
    static LandkreisChooserActivity openChooser(MainActivity m) throws Exception {
        // the action bar's options panel, built as the window builds it (MainActivity does not
        // hand its menu to Robolectric's shadow)
        com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(m);
        // The panel menu is created and then prepared, in the window's order, so the "+" item
        // exists before its action is performed.
        m.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        m.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        menu.performIdentifierAction(R.id.action_add_subscription, 0);
        // the chooser's start, past any other start MainActivity made before it
        Intent intent = AppHost.waitFor(() -> {
            // getNextStartedActivity consumes each recorded start; any other start is dropped, and
            // null is returned for it.
            Intent next = shadowOf(m).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LandkreisChooserActivity.class.getName()) ? next : null;
        });
        // Robolectric only records the start, so the chooser is built from the recorded intent.
        return Robolectric.buildActivity(LandkreisChooserActivity.class, intent).setup().get();
    }

    /** The chooser has closed with its result, which the host hands back to MainActivity. */
    static void chooserClosed(MainActivity m, LandkreisChooserActivity chooser) throws Exception {
        AppHost.waitFor(chooser::isFinishing);
        // The chooser must finish with result code 1.
        assertEquals(1, shadowOf(chooser).getResultCode());
        // receiveResult delivers the chooser's result to MainActivity, with the chooser's own
        // intent as the request.
        shadowOf(m).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Searches "Berl" in the chooser and picks the first area found. */
    static void pickBerlin(LandkreisChooserActivity chooser) throws Exception {
        // The search page is found by its fragment tag "Suche".
        LandkrPickerListFragment search = (LandkrPickerListFragment) chooser.getFragmentManager().findFragmentByTag("Suche");
        ((EditText) search.getView().findViewById(R.id.searchField)).setText("Berl");
        ListView areas = search.getView().findViewById(R.id.landkrChooserList);
        AppHost.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        // The first hit for "Berl" must be "10115 Berlin".
        assertEquals("10115 Berlin", ((AreaPickerListItem) areas.getAdapter().getItem(0)).getTitle());
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
    }

    static Dialog shownDialog() throws Exception {
        // Waits until the latest dialog both exists and is showing, then returns it.
        return AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void addPlaceBySearch() throws Exception {
        AppHost.fix(52.52, 13.40);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        AppHost.waitFor(() -> rows(f).contains("Mein Wächter  +  20 km"));
        LandkreisChooserActivity chooser = openChooser(m);
        pickBerlin(chooser);
        // The latch goes in after the pick, so the tasks the dialog queues from here on, such as
        // loading its categories, are held.
        CountDownLatch slow = slowNetwork();

        Dialog dialog = shownDialog();
        assertEquals("Ort hinzufügen", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_delete).getVisibility());
        // OK before the categories have come (a slow network): the dialog waits for them
        dialog.findViewById(R.id.dialog_ok).performClick();
        // OK pressed before the categories have arrived must leave the dialog open.
        assertTrue(dialog.isShowing());
        slow.countDown();
        AppHost.waitFor(() -> ((ListView) dialog.findViewById(R.id.channelListView)).getAdapter() != null);
        // The second OK, now with the categories loaded, saves the place and closes the chooser.
        dialog.findViewById(R.id.dialog_ok).performClick();
        chooserClosed(m, chooser);
        // With no radius changed, the place gets 20 km.
        AppHost.waitFor(() -> rows(f).contains("10115 Berlin  +  20 km"));
        assertTrue(subscriptions().contains("\"title\":\"10115 Berlin\""));

        // the phone moves 15 km (the guardian service moves the guardian place), then offline:
        // the stored list still holds every place
        AppHost.fix(52.655, 13.40);
        // Waits until some stored area lies north of 52.6, which only follows from the new
        // position.
        AppHost.waitFor(() -> LKDatabaseManager.getAllLandkreiseFromDatabase().stream().anyMatch(l -> l.getLat() > 52.6));
        AppHost.offline();
        PreferencesFragment offline = placesTab(AppHost.start());
        // A fresh start offline must show exactly two rows, the guardian and the added place.
        AppHost.waitFor(() -> rows(offline).size() == 2 && rows(offline).contains("10115 Berlin  +  20 km"));
    }

    @Test
    public void addPlaceWhileTheWebserviceIsDown() throws Exception {
        // No position is set before this start.
        MainActivity m = AppHost.start();
        placesTab(m);
        LandkreisChooserActivity chooser = openChooser(m);
        pickBerlin(chooser);
        Dialog dialog = shownDialog();
        AppHost.waitFor(() -> ((ListView) dialog.findViewById(R.id.channelListView)).getAdapter() != null);
        // the place is not saved: the chooser stays open
        try (AutoCloseable down = AppHost.webserviceDown()) {
            dialog.findViewById(R.id.dialog_ok).performClick();
            // The queued tasks are run out twice, both times while the webservice is still down.
            AppHost.queuedTasksDone();
            AppHost.queuedTasksDone();
        }
        // The failed save must leave the chooser open.
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void addPlaceOnTheMap() throws Exception {
        AppHost.fix(52.52, 13.40);
        MainActivity m = AppHost.start();
        PreferencesFragment f = placesTab(m);
        AppHost.waitFor(() -> rows(f).contains("Mein Wächter  +  20 km"));
        LandkreisChooserActivity chooser = openChooser(m);
        LandkrPickerListFragment search = (LandkrPickerListFragment) chooser.getFragmentManager().findFragmentByTag("Suche");
        // The button switches the chooser to its map page, tagged "Karte".
        search.getView().findViewById(R.id.chooseFromMapButton).performClick();
        LandkrPickerMapFragment mapTab = (LandkrPickerMapFragment) AppHost.waitFor(() -> chooser.getFragmentManager().findFragmentByTag("Karte"));
        MapView mapView = AppHost.waitFor(() -> mapTab.getView().findViewById(R.id.map));
        GoogleMap map = AppHost.waitFor(mapView::getMap);

        // Sets the address parts the geocoder will answer with for the pressed point.
        AppHost.geocoder("Unter den Linden", "10117", "Berlin");
        long t = SystemClock.uptimeMillis();
        // Makes a long press: the down event, then the main looper advanced past the long-press
        // timeout plus the tap timeout plus 50 ms, then the up event at the same point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        // The marker must take its title from the city in the geocoder's answer.
        assertEquals("Berlin", map.getMarkers().get(0).getTitle());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ort hinzufügen", shadowOf(dialog).getTitle().toString());
        AppHost.waitFor(() -> ((ListView) dialog.findViewById(R.id.channelListView)).getAdapter() != null);
        dialog.findViewById(R.id.dialog_ok).performClick();
        AppHost.waitFor(() -> map.getCircles().size() == 1);
        // Confirming must draw the place's circle, and 20000 m is the default 20 km.
        assertEquals(20000, map.getCircles().get(0).getRadius(), 0.1);
        chooserClosed(m, chooser);
        // The row must use the city as its title.
        AppHost.waitFor(() -> rows(f).contains("Berlin  +  20 km"));
    }
}
