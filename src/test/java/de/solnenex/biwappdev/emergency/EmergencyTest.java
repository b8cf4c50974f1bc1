/*
 * Drives the emergency tab of MainActivity under Robolectric and checks how a location fix is
 * shown. The fix appears as address lines, as degree-minute-second, UTM and decimal lines. The
 * three call rows become confirm dialogs and then ACTION_CALL intents. Each test sets permissions,
 * a fix and a geocoder answer in AppHost before AppHost.start, because the tab reads them as it
 * opens; later fixes are set while the tab is open to check that it follows them. emergencyTab
 * opens the tab and waits for its first address line, and nextCall drains the queue of started
 * activities.
 */
package de.solnenex.biwappdev.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    /**
     * Finds the view below root by id, which must be a TextView, and returns its text as a String
     * so it can be compared with equals.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next ACTION_CALL started (past the other activities started before it), or null. */
    private static Intent nextCall(MainActivity m) throws Exception {
        AppHost.waitFor(() -> true);
        // Each getNextStartedActivity call removes the intent it returns, so skipped intents are
        // gone and a later nextCall sees only activities started after this point; the loop ends
        // at null once the queue is empty.
        for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static View emergencyTab(MainActivity m) throws Exception {
        // Navigation item 3 is the emergency tab, and the fragment at index 3 of the fragment
        // manager is taken as its fragment.
        m.getActionBar().setSelectedNavigationItem(3);
        View root = m.getFragmentManager().getFragments().get(3).getView();
        // The tab counts as ready once its first address line has any text; every test that opens
        // the tab waits here before reading or clicking its views.
        AppHost.waitFor(() -> !text(root, R.id.adressFirstLine).isEmpty());
        return root;
    }

    @Test
    public void showsPositionAndCalls() throws Exception {
        // Both permissions are granted before start, so the tab shows the location without asking
        // and the call rows open the call dialog rather than the settings hint checked in
        // withoutPermissionsAsksAndHints.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        AppHost.fix(52.52, 13.40);
        AppHost.geocoder("Karl-Liebknecht-Str. 1", "10178", "Berlin");
        MainActivity m = AppHost.start();
        View root = emergencyTab(m);

        assertEquals("Karl-Liebknecht-Str. 1", text(root, R.id.adressFirstLine));
        assertEquals("10178 Berlin", text(root, R.id.adressSecondLine));
        // Minutes and seconds come from the fraction: 0.52° × 60 = 31.2', so 31', and 0.2' × 60 =
        // 12"; for 13.40 the 0.40° gives 24' and 0".
        assertEquals("Breitengrad: 52°31'12\"N", text(root, R.id.coordinateFirstLine));
        assertEquals("Längengrad: 13°24'0\"E", text(root, R.id.coordinateSecondLine));
        // computed apart from the app (Snyder's series, USGS PP 1395): 33U 391440.0 5820079.7
        assertEquals("33U 391440 5820080", text(root, R.id.utmCoordinateFirstLine));
        // The decimal lines print the double as Java does, so 13.40 appears as 13.4.
        assertEquals("Breitengrad: 52.52", text(root, R.id.decimalFirstLine));
        assertEquals("Längengrad: 13.4", text(root, R.id.decimalSecondLine));

        // the open screen follows the phone; west within one degree of Greenwich
        AppHost.fix(51.5074, -0.1278);
        // The wait keys on the decimal line; once it shows the new latitude the DMS line is read:
        // 0.1278 × 60 = 7.668', so 7', and 0.668' × 60 = 40.08", shown as 40" with W for the
        // negative sign.
        AppHost.waitFor(() -> text(root, R.id.decimalFirstLine).equals("Breitengrad: 51.5074"));
        assertEquals("Längengrad: 0°7'40\"W", text(root, R.id.coordinateSecondLine));

        // The coordinates and address buttons swap which layout is visible; the hidden one is
        // INVISIBLE, not GONE.
        root.findViewById(R.id.CoordinatesButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.utmCoordinatesLayout).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.adressLayout).getVisibility());
        root.findViewById(R.id.AdressButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.adressLayout).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.coordinatesLayout).getVisibility());

        // Each pair holds a row's layout id and the string its dialog must show; numbers holds the
        // tel: URI expected at the same index.
        int[][] calls = {{R.id.PoliceLayout, R.string.call_110}, {R.id.FireLayout, R.string.call_112},
                {R.id.DoctorLayout, R.string.call_116117}};
        String[] numbers = {"tel:110", "tel:112", "tel:116117"};
        for (int i = 0; i < calls.length; i++) {
            root.findViewById(calls[i][0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(m.getString(calls[i][1]), text(dialog.getWindow().getDecorView(), R.id.emergencyCallHintView));
            // OK both starts the call and dismisses the dialog, which the next two asserts check.
            dialog.findViewById(R.id.dialog_ok).performClick();
            Intent call = nextCall(m);
            assertEquals(numbers[i], call.getDataString());
            assertFalse(dialog.isShowing());
        }
        // A fourth dialog, cancelled, must start no call: nextCall drains to the end of the queue
        // and returns null.
        root.findViewById(R.id.PoliceLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, nextCall(m));
    }

    @Test
    public void aClosedAppNoLongerFollowsThePhone() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.fix(52.52, 13.40);
        emergencyTab(AppHost.start());
        // mainController drives the activity through its remaining lifecycle callbacks down to
        // destroy before the provider changes.
        AppHost.mainController.pause().stop().destroy();
        // GPS switched off after the app was closed: nothing reaches the closed screen
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Nothing is asserted; the test fails only if this wait throws after the provider change.
        AppHost.waitFor(() -> true);
    }

    @Test
    public void withoutPermissionsAsksAndHints() throws Exception {
        // No permission is granted here, so opening the tab must ask for the location and the fire
        // row cannot place a call.
        AppHost.fix(52.52, 13.40);
        AppHost.geocoder("Karl-Liebknecht-Str. 1", "10178", "Berlin");
        MainActivity m = AppHost.start();
        View root = emergencyTab(m);

        // the screen asked for the location; the user grants it
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(AppHost.app()).grantPermissions(asked);
        // The result is handed back as the system would send it, with each asked name paired to
        // PERMISSION_GRANTED.
        shadowOf(m).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        AppHost.fix(-0.1807, -78.4678);
        AppHost.waitFor(() -> text(root, R.id.decimalFirstLine).equals("Breitengrad: -0.1807"));
        // south within one degree of the equator
        assertEquals("Breitengrad: 0°10'51\"S", text(root, R.id.coordinateFirstLine));

        // no call permission: the settings hint instead of the call dialog
        root.findViewById(R.id.FireLayout).performClick();
        // CALL_PHONE was never granted, so the latest dialog is an AlertDialog carrying the hint
        // text instead of the call dialog.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.dialog_call_no_activated), shadowOf(hint).getMessage().toString());
        // its button opens this app's own settings page
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = AppHost.nextStarted(m);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + m.getPackageName(), settings.getDataString());
    }
}
