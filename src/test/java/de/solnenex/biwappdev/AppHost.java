package de.solnenex.biwappdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.solnenex.biwappdev.BackgroundGuardianService.BackgroundGuardianService;
import de.solnenex.biwappdev.app.SplashScreenActivity;
import webservice.WebserviceStandIn;

/**
 * Plays the host's part for runs and tests: the webservice stand-in, a location fix, a geocoder
 * answer, the services the app asks for, and waiting for the AsyncTasks' results.
 */
public final class AppHost {

    /** Started once per JVM; its address is the setting URLRepo reads. */
    public static synchronized void backend() throws Exception {
        if (System.getProperty("biwapp.webservice") == null) {
            WebserviceStandIn ws = WebserviceStandIn.start(0, new File("stubs/webservice/data.json"));
            System.getProperties().put(STAND_IN, ws);
            System.setProperty("biwapp.webservice", "http://127.0.0.1:" + ws.getPort() + "/");
        }
    }

    /** The running stand-in, kept JVM-wide (each Robolectric sandbox has its own classes). */
    private static final String STAND_IN = "biwapp.webservice.standin";

    /**
     * The webservice is down (the stand-in stopped) until the returned handle is closed, which
     * starts it again on the same address with the data file's state.
     */
    public static AutoCloseable webserviceDown() throws Exception {
        backend();
        Object running = System.getProperties().get(STAND_IN);
        int port = (Integer) running.getClass().getMethod("getPort").invoke(running);
        running.getClass().getMethod("stop").invoke(running);
        return () -> System.getProperties().put(STAND_IN,
                WebserviceStandIn.start(port, new File("stubs/webservice/data.json")));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the phone a GPS fix. */
    public static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** The geocoder's answer for any point. */
    public static void geocoder(String street, String postalCode, String locality) {
        Address a = new Address(Locale.GERMANY);
        a.setAddressLine(0, street);
        a.setAddressLine(1, postalCode + " " + locality);
        a.setThoroughfare(street);
        a.setPostalCode(postalCode);
        a.setLocality(locality);
        a.setLatitude(52.52);
        a.setLongitude(13.40);
        GeocoderShadow.answer(Collections.singletonList(a));
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The guardian service made by the last guardianService(). */
    public static BackgroundGuardianService guardian;

    /** Creates the guardian service so that the app's bindService reaches its binder. */
    public static BackgroundGuardianService guardianService() {
        BackgroundGuardianService service = guardian = Robolectric.buildService(BackgroundGuardianService.class).create().get();
        ShadowApplication sa = shadowOf(app());
        sa.setComponentNameAndServiceForBindService(new ComponentName(app(), BackgroundGuardianService.class),
                service.onBind(null));
        return service;
    }

    /** Creates and starts every service the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static List<Service> runServices() throws Exception {
        List<Service> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            started.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        }
        return started;
    }

    /** Runs the main looper until the condition holds (the AsyncTasks work on real threads). */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = null;
            try {
                value = condition.call();
            } catch (RuntimeException ignored) {
            }
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Waits for the background work of the AsyncTasks queued so far (serially, as execute() queues them), then runs their results. */
    public static void queuedTasksDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, past the system's permission requests. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        return waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next == null || !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())
                    ? next : nextStarted(activity);
        });
    }

    /** The MainActivity that start() launched last, to leave (pause, stop, destroy) it. */
    public static ActivityController<MainActivity> mainController;

    /** Taps refresh, leaves the app (pause, stop, destroy), then lets the held reload run to its end. */
    public static void leaveWhileRefreshing(MainActivity m) throws Exception {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        m.findViewById(R.id.action_refresh).performClick();
        mainController.pause().stop().destroy();
        for (Runnable load : held) {
            load.run();
        }
        waitFor(() -> true);
    }

    /** Launches the app from its launcher activity and follows it into MainActivity. */
    public static MainActivity start() throws Exception {
        backend();
        guardianService();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent main = nextStarted(splash);
        return (mainController = Robolectric.buildActivity(MainActivity.class, main).setup()).get();
    }
}
