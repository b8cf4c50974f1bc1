package de.solnenex.biwappdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;

import de.solnenex.biwappdev.BIWAPP_2_0.database.CategoriesDatabase.CatDataSource;
import de.solnenex.biwappdev.app.SplashScreenActivity;
import de.solnenex.biwappdev.messaging.RegistrationIntentService;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

/** The start: splash, user registration, guardian place, main screen with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void registersUserAndGuardianThenShowsTheTabs() throws Exception {
        AppHost.backend();
        AppHost.guardianService();
        AppHost.fix(52.52, 13.405);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent main = AppHost.nextStarted(splash);

        SharedPreferences prefs = AppHost.app().getSharedPreferences("de.solnenex.biwapp", 0);
        int userId = prefs.getInt("userId", -1);
        String uuid = prefs.getString("uuid", "");
        int subId = prefs.getInt("subid", -1);
        assertTrue(userId > 0 && !uuid.isEmpty() && subId > 0);
        WebserviceConnection ws = new WebserviceConnection();
        String places = ws.getJsonFromWebservice(URLRepo.URL_GET_SUBSCRIPTIONS, "user_id=" + userId + "&token=" + uuid, "T", "t");
        assertTrue(places.contains("\"title\":\"Mein Wächter\"") && places.contains("\"lat\":52.52,\"lon\":13.405"));
        AppHost.waitFor(() -> !ws.getJsonFromWebservice(URLRepo.URL_GET_CATEGORIES, "sub_id=" + subId + "&token=" + uuid,
                "T", "t").contains("\"activated\":false"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity()); // MainActivity opens once

        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ActionBar bar = m.getActionBar();
        TextView title = bar.getCustomView().findViewById(R.id.title);
        String[] titles = {"Meldungen", "Katastrophen", "Meine Orte", "Notruf", "Info"};
        assertEquals(5, bar.getTabCount());
        for (int i = 4; i >= 0; i--) {
            bar.setSelectedNavigationItem(i);
            assertEquals(titles[i], title.getText().toString());
        }
        AppHost.waitFor(() -> shadowOf(AppHost.app()).getAllStartedServices().stream().anyMatch(
                s -> RegistrationIntentService.class.getName().equals(s.getComponent().getClassName())));
        assertEquals(userId, prefs.getInt("userId", -1));

        m.onBackPressed();
        assertEquals(m.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());

        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppHost.nextStarted(again);
        assertEquals(userId, prefs.getInt("userId", -1));
        assertEquals(subId, prefs.getInt("subid", -1));

        // once more, the webservice failing after it updated the guardian place: the categories
        // saved before stay, and the main screen opens
        AutoCloseable[] down = {null};
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("GST: createOrUpdateSubscription(): ") && down[0] == null) {
                        down[0] = AppHost.webserviceDown();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        try {
            AppHost.nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        } finally {
            ShadowLog.stream = null;
            down[0].close();
        }
        CatDataSource categories = new CatDataSource(m);
        categories.open();
        assertEquals(8, categories.getAllSubscriptionsInDB().size());
        categories.close();
    }

    @Test
    public void webserviceDownShowsTheErrorAndOkSchedulesTheRestart() throws Exception {
        SplashScreenActivity splash;
        AlertDialog dialog;
        try (AutoCloseable down = AppHost.webserviceDown()) {
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            dialog = AppHost.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        }
        assertEquals(splash.getString(R.string.dialog_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineOpensTheMainScreenAtOnce() throws Exception {
        AppHost.offline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
