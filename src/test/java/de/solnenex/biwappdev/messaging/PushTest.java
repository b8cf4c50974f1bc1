/*
 * Exercises push handling through NotificationsManager. Delivered bundles become notifications
 * with a sound and icon colour chosen by category. A tap leads from SplashScreenActivity through
 * MainActivity to NewsDetailActivity, and an unknown id ends in an error dialog. The token is
 * registered and registered again on refresh, and pushes start LocationService. startRegistered is
 * the shared setup, push builds the bundle each delivery carries, and the static
 * MainActivity.isVisible is set explicitly before deliveries.
 */
package de.solnenex.biwappdev.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.LocationService;
import de.solnenex.biwappdev.app.SplashScreenActivity;
import de.solnenex.biwappdev.news.NewsDetailActivity;
import de.solnenex.biwappdev.news.NewsFragment;

/** Pushes delivered through the registered handler, opened from the notification, and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Both fields are set when JUnit builds the test instance, once per test.
     */
    private final Context app = AppHost.app();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The five string extras a push carries; pushes in these tests differ only by id, sound and
     * category.
     */
    private static Bundle push(String id, String sound, String category) {
        Bundle b = new Bundle();
        b.putString("message", "Text " + id);
        b.putString("id", id);
        b.putString("title", "Titel " + id);
        b.putString("sound", sound);
        b.putString("category", category);
        return b;
    }

    /** Starts the app, waits for its push registration and creates the services it asked for. */
    private static void startRegistered() throws Exception {
        // Called with nulls before the app starts; the wait below ends once getHandlerClass
        // returns a handler after the start.
        NotificationsManager.handleNotifications(null, null, null);
        // NewsIdToDisplay is static and reset so a message id left by an earlier test is not
        // opened on start.
        NewsFragment.NewsIdToDisplay = 0;
        AppHost.fix(52.52, 13.40);
        AppHost.start();
        AppHost.waitFor(NotificationsManager::getHandlerClass);
        AppHost.runServices();
    }

    private int iconPixel(int id) {
        // The large icon is loaded as a BitmapDrawable and sampled at its centre pixel, which the
        // asserts compare with the category's colour.
        Bitmap icon = ((BitmapDrawable) shadowOf(nm).getNotification(id).getLargeIcon().loadDrawable(app)).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushPostsNotificationAndKeepsMissedMessage() throws Exception {
        startRegistered();
        // Pushes 1 to 3 arrive while MainActivity is not visible; push 4 has no message and
        // arrives while visible.
        MainActivity.isVisible = false;
        NotificationsManager.deliver(app, push("1", "airhorn.wav", "dwd"));
        NotificationsManager.deliver(app, push("2", "none", "feuer"));
        NotificationsManager.deliver(app, push("3", "none", "appicon"));
        Bundle noMessage = push("4", "none", "dwd");
        noMessage.remove("message");
        MainActivity.isVisible = true;
        NotificationsManager.deliver(app, noMessage);

        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Titel 1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 1", n.extras.getString(Notification.EXTRA_TEXT));
        // airhorn.wav maps to the raw airhorn resource by URI, while "none" gives the system
        // default notification sound.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.airhorn, n.sound.toString());
        assertEquals("content://settings/system/notification_sound", shadowOf(nm).getNotification(2).sound.toString());
        // dwd is drawn in dwd_blue, feuer in biwapp_red, and appicon shows the plain app icon,
        // compared with the decoded resource's pixel at 24, 24.
        assertEquals(app.getColor(R.color.dwd_blue), iconPixel(1));
        assertEquals(app.getColor(R.color.biwapp_red), iconPixel(2));
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.appicon).getPixel(24, 24), iconPixel(3));
        assertNull(shadowOf(nm).getNotification(4));
        // Only the three pushes delivered while MainActivity was not visible are counted as
        // missed.
        assertEquals(3, app.getSharedPreferences(app.getString(R.string.preferences), 0)
                .getInt(app.getString(R.string.num_of_missed_messages), 0));
    }

    @Test
    public void tappingNotificationOpensTheMessage() throws Exception {
        startRegistered();
        MainActivity.isVisible = true;
        NotificationsManager.deliver(app, push("1", "none", "dwd"));
        // The notification's PendingIntent holds the intent a tap would send; it carries the push
        // id as an int.
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("id", -1));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The splash starts MainActivity, which starts the detail for id 1; creating the detail
        // must remove notification 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(splash)).setup().get();
        Intent detail = AppHost.nextStarted(main);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", -1));
        Robolectric.buildActivity(NewsDetailActivity.class, detail).setup();
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void unknownPushedMessageShowsNoMessageDialog() throws Exception {
        startRegistered();
        MainActivity.isVisible = true;
        NotificationsManager.deliver(app, push("999", "none", "dwd"));
        Intent tap = shadowOf(shadowOf(nm).getNotification(999).contentIntent).getSavedIntent();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(splash)).setup();
        String noMessage = app.getString(R.string.dialog_error_no_news_push);
        // Each shown dialog is cast to AlertDialog; the wait ends when one is still showing with
        // the no-news text.
        AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && noMessage.equals(shadowOf((AlertDialog) d).getMessage().toString())));
    }

    @Test
    public void registersForPushesAndAgainOnTokenRefresh() throws Exception {
        startRegistered();
        assertEquals(MyHandler.class, NotificationsManager.getHandlerClass());
        String senderId = app.getString(R.string.sender_id);
        assertEquals(senderId, NotificationsManager.getSenderId());
        SharedPreferences prefs = app.getSharedPreferences("de.solnenex.biwapp", 0);
        String token = AppHost.waitFor(() -> prefs.getString("registrationToken", null));
        // The stored token must be the one InstanceID returns for the sender id with the GCM
        // scope.
        assertEquals(InstanceID.getInstance(app).getToken(senderId, "GCM", null), token);

        // commit writes synchronously, so the token is gone before onTokenRefresh and the wait
        // sees only the token stored again by the refresh.
        prefs.edit().remove("registrationToken").commit();
        Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh();
        AppHost.runServices();
        assertEquals(token, AppHost.waitFor(() -> prefs.getString("registrationToken", null)));
    }

    @Test
    public void locationServiceStartedByPushBroadcastsFixes() throws Exception {
        MainActivity.isVisible = true;
        // An empty bundle to onReceive while visible is enough to request LocationService, which
        // runServices then creates.
        new MyHandler().onReceive(app, new Bundle());
        AppHost.runServices();
        AppHost.fix(52.53, 13.41);
        // The first broadcast with BROADCAST_ACTION carries the fix as Latitude, Longitude and
        // Provider extras.
        Intent fix = AppHost.waitFor(() -> shadowOf(AppHost.app()).getBroadcastIntents().stream()
                .filter(i -> LocationService.BROADCAST_ACTION.equals(i.getAction())).findFirst().orElse(null));
        assertEquals(52.53, fix.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(13.41, fix.getDoubleExtra("Longitude", 0), 1e-9);
        assertEquals("gps", fix.getStringExtra("Provider"));
    }

    @Test
    public void locationServiceStartedByTwoPushesStopsOnDestroy() throws Exception {
        MainActivity.isVisible = true;
        new MyHandler().onReceive(app, new Bundle());
        new MyHandler().onReceive(app, new Bundle());
        // The service is built from the first start intent and given two start commands, ids 1 and
        // 2, then destroyed before any fix.
        Robolectric.buildService(LocationService.class, shadowOf(AppHost.app()).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2).destroy();
        AppHost.fix(52.53, 13.41);
        // Idling the main looper lets any pending location callback run; after destroy none may
        // broadcast a fix.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream().noneMatch(i -> LocationService.BROADCAST_ACTION.equals(i.getAction())));
    }
}
