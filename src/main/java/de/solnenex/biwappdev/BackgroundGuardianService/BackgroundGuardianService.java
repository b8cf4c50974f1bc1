package de.solnenex.biwappdev.BackgroundGuardianService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

import org.json.JSONObject;

/**
 * Hintergrund-Service für den Guardian.
 * Der Guardian wird fortlaufend im Hintergrund über den aktuellen Standort aktualisiert.
 **/
public class BackgroundGuardianService extends Service implements LocationListener{

	WebserviceConnection webservice = new WebserviceConnection();
	String TAG = "BackGuardS";

	/**
	 * Together with the distance below, an update is delivered at most once a minute and only
	 * after moving 10 000 m.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 * 1 Minuten = alle Minute wird versucht, den Standort neu zu setzen!
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10000; // 10 kilometers bevor standort geupdatet wird!

	// Wird nachfolgend wie allgemein üblich Global intialisiert!
	Location location;
	// Breiten und Länge Grad wird nachfolgend angelegt
	double latitude;
	double longitude;

	// Dient zum feststellen der Netzwerk-Verbindung sowie GPS Verbindung
	boolean isGPSEnabled = false;
	// Netzwerkverbindung
	boolean isNetworkEnabled = false;
	// Standort Funktion
	boolean canGetLocation = false;
	// Declaring a Location Manager
	private LocationManager m_locationManager;
	private NotificationManager m_notificationManager;

	// ID der Notification
	private int NOTIFICATION = R.string.guardian_background_service_started;
	@Override
	public void onCreate() {
		m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		// Der Guardiand der als Service gestartet wurde a. & b. über ein Location Listener angelegt diese regliert der Nutzer über das Menü
		SharedPreferences prefs = getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
		// Defaults to true, so the listener starts when the preference has never been written.
		if(prefs.getBoolean("guardianActivated", true))
		{
			startLocationListener();
		}
		// Der Guardian wird mir ersetztem Status gestartet
		return START_STICKY;
	}


	@Override
	public void onDestroy() {
        m_notificationManager.cancel(NOTIFICATION);
		stopUsingGPS();
	}

	private void startLocationListener(){
		// a location kept from an earlier start would stop GPS from being registered again
		location = null;
		try {
			m_locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

			// Holt sich den Status der GPSPprovider nachfolgend
			isGPSEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Netzwerk Position  nachfolgend angelegt
			isNetworkEnabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
				// Keine Angaben verfügbar
			} else {
				this.canGetLocation = true;


				// The network provider is registered first; GPS is registered only when no last
				// known network location exists, so usually only one provider is listening.
				if (isNetworkEnabled) {

					m_locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("Network", "Network");
					if (m_locationManager != null) {
						location = m_locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}

				// GPS Provider, falls kein Standort über das Netzwerk vorliegt
				if (isGPSEnabled) {
					if (location == null) {
						m_locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						Log.d("GPS Enabled", "GPS Enabled");
						if (m_locationManager != null) {
							location = m_locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "Location updated - lat: " + latitude + " lon: " + longitude);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	private final IBinder mBinder = new GuardianBinder();

	// Bei jeder Standortänderung wird der Eintrag des Guardians aktualisiert
	@Override
	public void onLocationChanged(Location location) {
		Log.v(TAG, "IN ON LOCATION CHANGE, lat="+location.getLatitude()+", lon="+location.getLongitude());
		updateGuardianEntry(location);
	}

	private void updateGuardianEntry(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		// A coordinate of exactly 0.0 on either axis is treated as "no fix" and no subscription
		// update is sent.
		if(lat != 0.0d && lon != 0.0d)
		{

			new GuardianSubscriptionTask(location).execute();
		}
		else
			Log.i(TAG, "Location not available!");
	}

	/**
	 * Class for clients to access.
	 */
	public class GuardianBinder extends Binder {
		public BackgroundGuardianService getService() {
			return BackgroundGuardianService.this;
		}
	}
	/**
	 * Stoppt die Instanz des Guardians
	 */
	public void stopMe()
	{
		Log.i(TAG, "Stopped Guardian Background Service.");
		// Updates are removed before stopSelf so the listener does not keep the service's
		// callbacks alive after it stops.
		stopUsingGPS();
		stopSelf();
	}
	/**
	 * Startet den Guardian erneut
	 */
	public void startMe()
	{
		startLocationListener();
	}
	/**
	 * Location Listener wird beendet
	 * */
	public void stopUsingGPS(){
		if(m_locationManager != null){
			m_locationManager.removeUpdates(this);
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Stellt sicher, dass der Background Service dann zusammen mit der Standortabfrage einen Aufruf erstellt, der
	 * Daten in die Datebank mittels Async Task speichert und gleichzeitig verteilt
	 */
	public class GuardianSubscriptionTask extends AsyncTask<String, Integer, String> {

		/*
		 * Initializing Variables
		 * */
		SharedPreferences prefs = getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
		Location newLocation;
		/**
		 * Read once when the task is created; -1 means no guardian subscription exists yet and the
		 * server is expected to return a new id.
		 */
		int sub_id = prefs.getInt("subid", -1);

		public GuardianSubscriptionTask(Location location) {
			this.newLocation = location;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return createOrUpdateSubscription();
		}

        /**
         * Erstellt oder aktualisiert das Abo für den Guardian
         * @return JSON-String
         */
		public String createOrUpdateSubscription() {

			//Parameter zurechtbasteln
			String lat = String.valueOf(newLocation.getLatitude());
			String lng = String.valueOf(newLocation.getLongitude());
			Double myLat = newLocation.getLatitude();
			Double myLng = newLocation.getLongitude();
			int user_id = prefs.getInt("userId", -1);
			String userUUID = prefs.getString("uuid", "");
			String radius = String.valueOf(prefs.getInt(getString(R.string.guardian_range), 20)); // Radius in km


			int intrad = prefs.getInt(getString(R.string.guardian_range), 20); // Radius in km

			String parameter =
					"sub_id=" + (sub_id) +
							"&lat=" + lat.replace(".", ",") +
							"&lon=" + lng.replace(".", ",") +
							"&radius=" + radius +
							"&push_activated=" + prefs.getBoolean("guardian_push", true) +
							"&user_id=" + user_id +
							"&title=Mein Wächter" +
							"&token=" + userUUID;

			// Eintrag des Guardians lokal speichern
			Landkreis guardianLandkreis = new Landkreis();
			// Es wird dann dem basisname  der name des derzeetigen ortes zugewiesen -> Mein Wächter
			guardianLandkreis.setName("Mein Wächter");
			guardianLandkreis.setLat(myLat);
			guardianLandkreis.setLng(myLng);
			guardianLandkreis.setRadius(intrad);
			// Saved locally before the server reply, so a first run stores the entry with id -1
			// until onPostExecute writes the returned id to preferences.
			guardianLandkreis.setId(sub_id);

			try {
				LKDatabaseManager.saveOrUpdateLandkreis(guardianLandkreis);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			try {
				// The stored shape is the eight-point circle from getCircleCoordinates, keyed by
				// the entry name.
				LKDatabaseManager.saveOrUpdateShape(converter.convertLatLngListToString(polygon.getCircleCoordinates(new LatLng( myLat, myLng), guardianLandkreis.getRadius())), guardianLandkreis.getName());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			return webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_OR_CREATE_SUBSCRIPTION, parameter, TAG, "createOrUpdateSubscription()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or non-JSON reply throws here and is caught, leaving "subid" unchanged.
				JSONObject jsonPost = new JSONObject(result);
				int insertid = jsonPost.getInt("id");
				prefs.edit().putInt("subid",insertid).apply(); // Wenn mein Wächter hinzugefügt wird, wird auch direkt dessen ID gesetzt!
				prefs.edit().commit();
				Log.i(TAG, "GuardianSubscriptionTask onPostExecute subid: " +insertid);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
