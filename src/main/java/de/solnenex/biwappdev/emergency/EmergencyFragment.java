/*
 * Shows the user's current position on an emergency screen and lets them call three fixed
 * emergency numbers. onCreate takes the shared GPSTracker and ConverterUTM instances from
 * MainActivity, asks for fine-location permission and, once it is granted, registers
 * mLocationListener with the system LocationManager. Every fix the listener receives, and every
 * onStart, runs updateUI, which reads the position from gpsTracker. updateUI fills the
 * degree/minute/second, UTM and decimal views and starts a SetAdress task that looks up the street
 * address in the background. Two tab buttons switch between the address and coordinate views, and
 * the three call tiles either confirm a call in a dialog or, without CALL_PHONE permission, point
 * the user to the app's settings page.
 */
package de.solnenex.biwappdev.emergency;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.util.ConverterUTM;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Google API client connection callbacks with empty bodies; the location data
 * actually shown comes from LocationManager updates and gpsTracker. Service fields are set in
 * onCreate and view fields in onCreateView. A NullPointerException in updateUI, for example from
 * coordinatesLine1 before onCreateView has bound it, is caught there and only printed.
 */
public class EmergencyFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Log tag shared by updateUI, the lifecycle callbacks and the status callback of
     * mLocationListener.
     */
    private static final String TAG = "LocationActivity";
    /**
     * Set by onLocationChanged with each new fix; updateUI reads the position from gpsTracker, not
     * from this field.
     */
    Location mLastLocation;
    ConverterUTM converterUTM;

    /**
     * Tab buttons: Adress shows the address block with the call tiles, and Coordinates shows the
     * three coordinate formats. Their click handlers swap the background and text colour to mark
     * which tab is active.
     */
    Button Adress, Coordinates;
    LinearLayout adressLayout, coordinatesLayout, utmCoordinatesLayout, buttonLayout, QuestionLayout;
    LinearLayout policeLayout, fireLayout, doctorLayout;
    TextView adressLabel, adressLine1, adressLine2;
    TextView coordinatesLabel, coordinatesLine1, coordinatesLine2;
    TextView utmCoordinatesLabel, utmCoordinatesLine1;
    TextView fireNumber, fireText, policeNumber, policeText, doctorNumber, doctorText;
    TextView QuestionTitle, FirstQuestion, SecondQuestion, ThirdQuestion, FourthQuestion, FifthQuestion;
    ImageView emergencyFire, emergencyPolice, emergencyDoctor;
    /**
     * Shared instance taken from MainActivity in onCreate; it supplies the latitude and longitude
     * that updateUI and SetAdress display.
     */
    GPSTracker gpsTracker;
    /**
     * Written by SetAdress.doInBackground on a worker thread and read by its onPostExecute on the
     * main thread. It holds at most one entry because the geocoder is asked for a single result.
     */
    List<Address> addresses = null;
    /**
     * True while positioning is believed on, as last set by setUserVisibleHint or the provider
     * callbacks. It is false until one of them runs, so an early tap on a position line opens the
     * settings alert.
     */
    boolean mPositioningActivated;

    TextView decimalLabel, decimalLine1, decimalLine2;

    LinearLayout internlayout, fireTexts, policeTexts, doctorTexts, decimalLayout;

    /**
     * The hosting activity, stored in onCreate and used for permission checks, dialogs, the
     * geocoder and the network checks in SetAdress.
     */
    protected Context context;

    private LocationManager locationManager;
    /**
     * Name returned by getBestProvider with an empty Criteria. Because enabledOnly is false, it
     * can name a provider that is currently switched off.
     */
    private String provider;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * answer to this request can be told apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the request and
     * returns false at once; when the system says a rationale should be shown, the request is made
     * from an explanation dialog's OK button. The check runs against MainActivity.mainActivity,
     * but requestPermissions is the fragment's own, so the answer reaches this fragment's
     * onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(MainActivity.mainActivity).setTitle("Standortbestimmung").setMessage("Um unter 'Notruf' ihren aktuellen Standort sehen zu können, müssen Sie den Zugriff auf Ihren Standort erlauben.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                }).create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // False also on the dialog path, because the user has not answered yet, so the caller
            // must not start location updates now.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts location updates once the user grants fine location. A cancelled dialog leaves
     * grantResults empty and does nothing. A denial also leaves updates off, and the permission is
     * asked for again only the next time onCreate runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Checked again because requestLocationUpdates needs the permission to be held
                    // at the moment it is called.
                    if (ContextCompat.checkSelfPermission(MainActivity.mainActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // For most efficient use the best provider
                        provider = locationManager.getBestProvider(new Criteria(), false);
                        // Delivers an update at most every 400 ms and after at least 1 m of
                        // movement; each update reaches onLocationChanged and so updateUI.
                        locationManager.requestLocationUpdates(provider, 400, 1, mLocationListener);
                    }
                }
            }
        }
    }

    /**
     * Must run before setUserVisibleHint, onRequestPermissionsResult and onDestroy use
     * locationManager, and before onCreateView relies on gpsTracker and converterUTM.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs only after the fragment is attached.
        context = getActivity();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Both helpers are static fields of MainActivity, so this fragment uses the activity's
        // instances instead of creating its own.
        converterUTM = MainActivity.converterUTM;
        gpsTracker = MainActivity.gpsTracker;

        // With the permission already granted, the updates start here as in
        // onRequestPermissionsResult; otherwise that handler starts them once it is granted.
        if (checkLocationPermission()) {
            provider = locationManager.getBestProvider(new Criteria(), false);
            locationManager.requestLocationUpdates(provider, 400, 1, mLocationListener);
        }
    }

    /**
     * Called when a pager shows or hides this page, which can happen before the view exists or
     * even before onCreate. The isVisible guard skips those cases, so locationManager is already
     * set when it is read below.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            mPositioningActivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // we check if the fragment is becoming visible
            if (isVisibleToUser) {
                // The settings alert appears only when GPS is off and the stored flag
                // askedForLocationServices is false. A missing flag counts as false, so the alert
                // keeps appearing until something stores true under that key.
                if (!mPositioningActivated && !getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE).getBoolean("askedForLocationServices", false)) {
                    gpsTracker.showSettingsAlert();
                }
                Log.d("setUserVisibleHint", "Refreshing table");
            }
        }
    }

    /**
     * Only delegates to the superclass; refreshing is done in onStart and by the location
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inflates the layout, binds every view field, and wires the tab buttons, call tiles and
     * position lines. It then applies the shared typefaces and shows a first position through
     * updateUI before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(
                R.layout.fragment_emergency, container, false);
        // Without this call onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        Adress = (Button) fragmentView.findViewById(R.id.AdressButton);
        Coordinates = (Button) fragmentView.findViewById(R.id.CoordinatesButton);

        adressLayout = (LinearLayout) fragmentView.findViewById(R.id.adressLayout);
        adressLabel = (TextView) fragmentView.findViewById(R.id.adressLabel);
        adressLine1 = (TextView) fragmentView.findViewById(R.id.adressFirstLine);
        adressLine2 = (TextView) fragmentView.findViewById(R.id.adressSecondLine);

        coordinatesLayout = (LinearLayout) fragmentView.findViewById(R.id.coordinatesLayout);
        coordinatesLabel = (TextView) fragmentView.findViewById(R.id.coordinateLabel);
        coordinatesLine1 = (TextView) fragmentView.findViewById(R.id.coordinateFirstLine);
        coordinatesLine2 = (TextView) fragmentView.findViewById(R.id.coordinateSecondLine);

        utmCoordinatesLayout = (LinearLayout) fragmentView.findViewById(R.id.utmCoordinatesLayout);
        utmCoordinatesLabel = (TextView) fragmentView.findViewById(R.id.utmCoordinateLabel);
        utmCoordinatesLine1 = (TextView) fragmentView.findViewById(R.id.utmCoordinateFirstLine);

        decimalLayout = (LinearLayout) fragmentView.findViewById(R.id.DecimalLayout);
        decimalLabel = (TextView) fragmentView.findViewById(R.id.decimalLabel);
        decimalLine1 = (TextView) fragmentView.findViewById(R.id.decimalFirstLine);
        decimalLine2 = (TextView) fragmentView.findViewById(R.id.decimalSecondLine);

        buttonLayout = (LinearLayout) fragmentView.findViewById(R.id.buttonLayout);
        internlayout = (LinearLayout) fragmentView.findViewById(R.id.internLayout);

        fireLayout = (LinearLayout) fragmentView.findViewById(R.id.FireLayout);
        emergencyFire = (ImageView) fragmentView.findViewById(R.id.emergencyFire);
        fireTexts = (LinearLayout) fragmentView.findViewById(R.id.fireTexts);
        fireNumber = (TextView) fragmentView.findViewById(R.id.fireNumberView);
        fireText = (TextView) fragmentView.findViewById(R.id.fireTextView);

        policeLayout = (LinearLayout) fragmentView.findViewById(R.id.PoliceLayout);
        emergencyPolice = (ImageView) fragmentView.findViewById(R.id.emergencyPolice);
        policeTexts = (LinearLayout) fragmentView.findViewById(R.id.policeTexts);
        policeNumber = (TextView) fragmentView.findViewById(R.id.policeNumberView);
        policeText = (TextView) fragmentView.findViewById(R.id.policeTextView);

        doctorLayout = (LinearLayout) fragmentView.findViewById(R.id.DoctorLayout);
        emergencyDoctor = (ImageView) fragmentView.findViewById(R.id.emergencyDoctor);
        doctorTexts = (LinearLayout) fragmentView.findViewById(R.id.doctorTexts);
        doctorNumber = (TextView) fragmentView.findViewById(R.id.doctorNumberView);
        doctorText = (TextView) fragmentView.findViewById(R.id.doctorTextView);

        QuestionLayout = (LinearLayout) fragmentView.findViewById(R.id.QuestionLayout);
        QuestionTitle = (TextView) fragmentView.findViewById(R.id.QuestionTitle);
        FirstQuestion = (TextView) fragmentView.findViewById(R.id.FirstQuestion);
        SecondQuestion = (TextView) fragmentView.findViewById(R.id.SecondQuestion);
        ThirdQuestion = (TextView) fragmentView.findViewById(R.id.ThirdQuestion);
        FourthQuestion = (TextView) fragmentView.findViewById(R.id.FourthQuestion);
        FifthQuestion = (TextView) fragmentView.findViewById(R.id.FifthQuestion);

        // Shows the address block together with the call tiles and the question list, and hides
        // the three coordinate blocks. INVISIBLE keeps the space of the hidden blocks in the
        // layout, unlike GONE.
        Adress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adress.setBackgroundResource(R.drawable.layout_bg_active);
                Adress.setTextColor(getResources().getColor(R.color.white));
                Coordinates.setBackgroundResource(R.drawable.layout_bg_inactive);
                Coordinates.setTextColor(getResources().getColor(R.color.biwapp_blue));
                adressLayout.setVisibility(View.VISIBLE);
                coordinatesLayout.setVisibility(View.INVISIBLE);
                utmCoordinatesLayout.setVisibility(View.INVISIBLE);
                decimalLayout.setVisibility(View.INVISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                QuestionLayout.setVisibility(View.VISIBLE);
            }
        });

        // Mirror image of the address tab: the coordinate blocks become visible, while the
        // address, call tiles and questions are hidden.
        Coordinates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adress.setBackgroundResource(R.drawable.layout_bg_inactive);
                Adress.setTextColor(getResources().getColor(R.color.biwapp_blue));
                Coordinates.setBackgroundResource(R.drawable.layout_bg_active);
                Coordinates.setTextColor(getResources().getColor(R.color.white));
                adressLayout.setVisibility(View.INVISIBLE);
                coordinatesLayout.setVisibility(View.VISIBLE);
                utmCoordinatesLayout.setVisibility(View.VISIBLE);
                decimalLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.INVISIBLE);
                QuestionLayout.setVisibility(View.INVISIBLE);
            }
        });

        // The call is placed through ACTION_CALL, which dials without further confirmation and
        // needs CALL_PHONE. Without that permission the user is sent to showCallAlert, because the
        // permission is never requested here.
        policeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showCallAlert();
                } else {
                    // A new dialog is built on each tap. Its OK button dials and then dismisses,
                    // while Cancel only dismisses.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.emergency_dialog);
                    dialog.setTitle("Notruf");
                    TextView text = (TextView) dialog.findViewById(R.id.emergencyCallHintView);
                    text.setText(R.string.call_110);
                    Button dialogOK = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:110"));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });

        // Same flow as the police tile, with the hint text call_112 and the number tel:112.
        fireLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showCallAlert();
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.emergency_dialog);
                    dialog.setTitle("Notruf");
                    TextView text = (TextView) dialog.findViewById(R.id.emergencyCallHintView);
                    text.setText(R.string.call_112);
                    Button dialogOK = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:112"));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }

            }
        });

        // Same flow again, with the hint text call_116117 and the number tel:116117.
        doctorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showCallAlert();
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.emergency_dialog);
                    dialog.setTitle("Notruf");
                    TextView text = (TextView) dialog.findViewById(R.id.emergencyCallHintView);
                    text.setText(R.string.call_116117);
                    Button dialogOK = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:116117"));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });

        // One listener shared by every label and line of the address and coordinate blocks. While
        // positioning is believed off, a tap opens the tracker's settings alert; otherwise the tap
        // does nothing.
        View.OnClickListener positioningClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPositioningActivated) {
                    gpsTracker.showSettingsAlert();
                }
            }
        };

        adressLabel.setOnClickListener(positioningClickListener);
        adressLine1.setOnClickListener(positioningClickListener);
        adressLine2.setOnClickListener(positioningClickListener);
        coordinatesLabel.setOnClickListener(positioningClickListener);
        coordinatesLine1.setOnClickListener(positioningClickListener);
        coordinatesLine2.setOnClickListener(positioningClickListener);
        utmCoordinatesLabel.setOnClickListener(positioningClickListener);
        utmCoordinatesLine1.setOnClickListener(positioningClickListener);
        decimalLabel.setOnClickListener(positioningClickListener);
        decimalLine1.setOnClickListener(positioningClickListener);
        decimalLine2.setOnClickListener(positioningClickListener);

        // Typefaces come from static fields of MainActivity: bold for labels, numbers and the
        // question title, and regular for everything else.
        Adress.setTypeface(MainActivity.roboto_regular);
        Coordinates.setTypeface(MainActivity.roboto_regular);

        adressLabel.setTypeface(MainActivity.roboto_bold);
        adressLine1.setTypeface(MainActivity.roboto_regular);
        adressLine2.setTypeface(MainActivity.roboto_regular);

        coordinatesLabel.setTypeface(MainActivity.roboto_bold);
        coordinatesLine1.setTypeface(MainActivity.roboto_regular);
        coordinatesLine2.setTypeface(MainActivity.roboto_regular);

        utmCoordinatesLabel.setTypeface(MainActivity.roboto_bold);
        utmCoordinatesLine1.setTypeface(MainActivity.roboto_regular);

        decimalLabel.setTypeface(MainActivity.roboto_bold);
        decimalLine1.setTypeface(MainActivity.roboto_regular);
        decimalLine2.setTypeface(MainActivity.roboto_regular);

        fireNumber.setTypeface(MainActivity.roboto_bold);
        fireText.setTypeface(MainActivity.roboto_regular);

        policeNumber.setTypeface(MainActivity.roboto_bold);
        policeText.setTypeface(MainActivity.roboto_regular);

        doctorNumber.setTypeface(MainActivity.roboto_bold);
        doctorText.setTypeface(MainActivity.roboto_regular);

        QuestionTitle.setTypeface(MainActivity.roboto_bold);
        FirstQuestion.setTypeface(MainActivity.roboto_regular);
        SecondQuestion.setTypeface(MainActivity.roboto_regular);
        ThirdQuestion.setTypeface(MainActivity.roboto_regular);
        FourthQuestion.setTypeface(MainActivity.roboto_regular);
        FifthQuestion.setTypeface(MainActivity.roboto_regular);

        // Fills the views right away from gpsTracker's current position instead of waiting for the
        // first location update.
        updateUI();
        Log.d(TAG, "onCreate ...............................");
        return fragmentView;
    }

    /**
     * Does nothing when there is no tracker. Otherwise it logs the tracker's location and starts a
     * SetAdress task for the address lines. It then writes the position three ways: degrees,
     * minutes and seconds; a UTM string from converterUTM; and plain decimals. A
     * NullPointerException, such as getLocation returning null, ends the refresh early and leaves
     * earlier texts on screen.
     */
    private void updateUI() {
        Log.d(TAG, "UI update initiated .............");
        if (null != gpsTracker) {
            try {
                Log.i("Location", gpsTracker.getLocation().toString());
                // The task runs in the background, so the address lines change after this method
                // has returned.
                new SetAdress().execute();
                // Rounds to whole arc seconds first, so the split below can never produce 60
                // seconds or 60 minutes. For example, latitude 52.52 gives 187272.
                int latitudeSeconds = (int) Math.round(gpsTracker.getLatitude() * 3600); // Erhalte Sekunden (Breite)
                int longitudeSeconds = (int) Math.round(gpsTracker.getLongitude() * 3600); // Erhalte Sekunden (Länge)

                // Integer division truncates toward zero, so the degrees keep the sign of the
                // position: 187272 / 3600 gives 52.
                int latitudeDegrees = latitudeSeconds / 3600; // Genauigkeit: Grad
                // Java's remainder has the sign of the dividend, which is why abs is applied. Here
                // 187272 % 3600 leaves 72 seconds past the whole degree.
                latitudeSeconds = Math.abs(latitudeSeconds % 3600); // Änderung: Umrechnen in Minuten
                // 72 / 60 gives 1 minute.
                int latitudeMinutes = latitudeSeconds / 60; // Genauigkeit: Minuten
                // 72 % 60 leaves 12, so the latitude text reads 52°1'12"N.
                latitudeSeconds %= 60; // Änderung: Umrechnen in Sekunden
                // Sekunden werden bleiben und entsprechen gleichzeitig der Genauigkeit: Sekunden

                int longitudeDegrees = longitudeSeconds / 3600; // Genauigkeit: Grad
                // For longitude -0.1278, longitudeSeconds is -460 and longitudeDegrees is -460 /
                // 3600 = 0. The remainder -460 becomes 460 through abs.
                longitudeSeconds = Math.abs(longitudeSeconds % 3600); // Änderung: Umrechnen in Minuten
                // 460 / 60 gives 7 minutes.
                int longitudeMinutes = longitudeSeconds / 60; // Genauigkeit: Minuten
                // 40 seconds remain, so the longitude text reads 0°7'40"W.
                longitudeSeconds %= 60; // Änderung: Umrechnen in Sekunden
                // Sekunden werden bleiben und entsprechen gleichzeitig der Genauigkeit: Sekunden

                String latitudeDirection = "N";
                // The hemisphere comes from the sign of the position itself (the whole degrees are
                // 0 within one degree of the equator). The text below prints abs(degrees) and N/S.
                if (gpsTracker.getLatitude() < 0) {
                    latitudeDirection = "S";
                }

                String longitudeDirection = "E";
                // East or west likewise comes from the sign of the position, and abs(degrees) is
                // printed.
                if (gpsTracker.getLongitude() < 0) {
                    longitudeDirection = "W";
                }

                // Degrees are printed without a sign because the direction letter already carries
                // it.
                String latitudeText = "Breitengrad: " + Math.abs(latitudeDegrees) + "°" + latitudeMinutes + "'" + latitudeSeconds + "\"" + latitudeDirection;
                String longitudeText = "Längengrad: " + Math.abs(longitudeDegrees) + "°" + longitudeMinutes + "'" + longitudeSeconds + "\"" + longitudeDirection;

                coordinatesLine1.setText(latitudeText);
                coordinatesLine2.setText(longitudeText);

                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();

                // The UTM text is built from the unrounded decimal position, not from the rounded
                // seconds above.
                String result_utm = converterUTM.Deg2UTM(latitude, longitude);
                utmCoordinatesLine1.setText(result_utm);
                // The decimal lines show the raw doubles in Java's default double-to-string form,
                // without rounding.
                decimalLine1.setText("Breitengrad: " + gpsTracker.getLatitude());
                decimalLine2.setText("Längengrad: " + gpsTracker.getLongitude());

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the display each time the fragment is started, so returning from another screen
     * shows the tracker's current position.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateUI();
        Log.d(TAG, "onStart fired ..............");
    }

    /**
     * Tells the tracker to stop using GPS while the fragment is stopped, and prints and ignores
     * any exception so the stop still completes. The LocationManager updates registered for
     * mLocationListener stay active until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            gpsTracker.stopUsingGPS();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onStop fired ..............");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updates registered in onCreate or onRequestPermissionsResult end with the fragment.
        locationManager.removeUpdates(mLocationListener);
    }

    /**
     * Hides the refresh action while this fragment is shown. findItem returns null when the menu
     * has no item with that id, so the menu must contain action_refresh.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("onOptionsItemSelected", "yes");
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public class SetAdress extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Without a network the geocoder is not called, and addresses keeps whatever it held
            // before.
            if (Util.isNetworkAvailable(context)) {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for a single result, so addresses holds at most one entry; the list can
                    // be empty when nothing matches the position.
                    addresses = geocoder.getFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No address for this position: onPostExecute shows "not available", not an
                    // earlier address.
                    addresses = null;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, so it may update the views. The network is checked again here:
         * if it has dropped since doInBackground, not_available is shown even when an address was
         * found.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Util.isNetworkAvailable(context)) {
                if (addresses != null) {
                    try {
                        // An empty list makes get(0) throw IndexOutOfBoundsException, which the
                        // catch below turns into not_available.
                        if (addresses.get(0) != null) {
                            // getAddressLine returns null for an index past the last line, which
                            // leaves that view empty.
                            String City = addresses.get(0).getAddressLine(1);
                            adressLine2.setText(City);
                            String Street = addresses.get(0).getAddressLine(0);
                            adressLine1.setText(Street);
                        } else {
                            adressLine1.setText(R.string.not_available);
                            adressLine2.setText(R.string.not_available);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adressLine1.setText(R.string.not_available);
                        adressLine2.setText(R.string.not_available);
                    }
                } else {
                    adressLine1.setText(R.string.not_available);
                    adressLine2.setText(R.string.not_available);
                }
            } else {
                adressLine1.setText(R.string.not_available);
                adressLine2.setText(R.string.not_available);
            }
        }
    }

    /**
     * Created together with the fragment, so it exists before onCreate registers it. The same
     * instance must be passed to removeUpdates in onDestroy.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // The fix is stored in mLastLocation, but updateUI takes the coordinates from
            // gpsTracker rather than from this argument.
            mLastLocation = location;
            updateUI();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "STATUS CHANGED" + provider + " Status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only the provider passed to requestLocationUpdates reports here. That provider may
            // differ from GPS, which is the one setUserVisibleHint checks.
            mPositioningActivated = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shows the provider name in capitals, for example "GPS ist nicht aktiviert.", and
            // marks positioning as off so the next tap on a position line opens the settings
            // alert.
            Toast.makeText(getActivity(), provider.toUpperCase() + " ist nicht aktiviert.", Toast.LENGTH_SHORT).show();
            mPositioningActivated = false;
        }
    };

    /**
     * Explains that calling is not permitted and offers to open the app-details settings screen,
     * where CALL_PHONE can be granted by hand. The target package for that screen is given as a
     * literal string.
     */
    public void showCallAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context); // Current Context
        builder.setTitle(context.getString(R.string.call));
        builder.setMessage(context.getString(R.string.dialog_call_no_activated));
        builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", "de.solnenex.biwapp", null));
                startActivity(i);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel the alert box
                        dialog.cancel();

                    }
                });
        builder.show();
    }

    /**
     * Empty because no GoogleApiClient is built or connected in this class; these three methods
     * only satisfy the implemented interfaces.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
