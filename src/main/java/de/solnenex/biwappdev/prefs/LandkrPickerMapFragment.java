/*
 * Lets the user pick an area by long-pressing a map, then shows it as a circle before closing the
 * picker. The MapView is created in onCreateView and receives the fragment's resume, pause and
 * destroy calls. getMapAsync delivers the map to onMapReady, which sets the start view and
 * installs the long-press listener. A long press reverse-geocodes the point, places a marker and
 * offers a new Landkreis in DialogHandler's dialog. alertDialogCallback stores that area, and
 * asyncTaskCallback then draws its circle, animates to it and finishes the activity with result 1.
 */
package de.solnenex.biwappdev.prefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LandkrPickerMapFragment extends Fragment implements
		AlertDialogCallback<Landkreis>, AsyncTaskSuccessCallback<Boolean>,
		OnMapReadyCallback {
	
	ArrayList<Landkreis> list;
	private ArrayList<Marker> mMarkers;
	private MapView mMapView = null;
	CameraUpdate cu;
	LatLngBounds bounds;
	private Context context;
	private GoogleMap googleMap;
	/**
	 * Marker of the latest successful long press, replaced on each press and used as the circle
	 * centre.
	 */
	Marker lastMarker;
	Address lastAdress;
	/**
	 * Area from the dialog, kept until asyncTaskCallback zooms to it.
	 */
	private Landkreis insertedLandkreis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating the layout for this fragment

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_choose_landkreis_map, container, false);
		// Retrieving the map from the layout and setting its attributes
		mMapView = (MapView) rootView.findViewById(R.id.map);
		// A MapView needs its host's lifecycle forwarded, starting with onCreate. onResume is also
		// called here so the map shows at once.
		mMapView.onCreate(savedInstanceState);
		final TextView hintLabelList = (TextView) rootView
				.findViewById(R.id.hintLabelMap);

		hintLabelList.setTypeface(MainActivity.roboto_light);

		mMapView.onResume();
		// Needed to display the map
		try {
			// Map services must be initialized before map objects are used. A failure is only
			// logged.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defining the map that will be used
		mMapView.getMapAsync(this);

		// Returning the view with the map
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// Each onCreateView makes a new MapView, so the one of this view is released here.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
	}

	public void setPois(final GoogleMap map) {
		DataWrapper data = (DataWrapper) getActivity().getIntent()
				.getSerializableExtra("data");
		// Reads the areas passed in the host activity's intent under "data", and adds one marker
		// per area.
		list = data.getLandkreise();

		if (map != null) {
			// Iterating the elements to be added in the Map
			mMarkers = new ArrayList<Marker>();
			for (Landkreis element : list) {
				Marker mMarker = map.addMarker(new MarkerOptions()
						.position(new LatLng(element.getLat(), element.getLng()))
						.title(element.getName()));
				mMarkers.add(mMarker);
			}
			// Taking the coordinates of the markers previously added
			// in an array to create a bounding box that shall be used
			// in the animate camera method
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (Marker m : mMarkers) {
				builder.include(m.getPosition());
			}
			// LatLngBounds.Builder.build throws IllegalStateException when no point was included,
			// which happens for an empty list.
			bounds = builder.build();
			System.out.println("Bounds : " + bounds);
			cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
		}

		// Fit the camera to all markers once, then stop listening
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			public void onCameraChange(final CameraPosition arg0) {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				map.setOnCameraChangeListener(null);
			}
		});

	}

	private void zoomCameraOnSelectedLandkreis(Landkreis landkreis) {
		CircleOptions circleOptions = new CircleOptions();
		// Clears all earlier markers and shapes so only the new circle is shown.
		googleMap.clear();
		// The radius is in kilometres and Circle takes metres, so the default 20 becomes 20000 m.
		// The colour is parsed as a long and cast so that all 32 bits of the eight-digit hex value
		// survive.
		Circle circle = googleMap.addCircle(circleOptions
				.center(new LatLng(lastMarker.getPosition().latitude,
						lastMarker.getPosition().longitude))
				.radius(landkreis.getRadius() * 1000)
				.fillColor((int) Long.parseLong("95ADEAEA", 16))
				.strokeWidth(3.0f).strokeColor(Color.GREEN));
		circle.getCenter();
		Double radius = circle.getRadius();
		// Diagonal extent of the circle plus margin
		double diagonal = Math.sqrt(2) * radius * 1.5;

		LatLngBounds bounds = BoundsCalculator.boundsWithCenterAndLatLngDistance( new LatLng(lastMarker.getPosition().latitude,
						lastMarker.getPosition().longitude), diagonal, diagonal);
		// The activity finishes with result 1 only when the zoom animation completes. A cancelled
		// animation, for example by a user gesture, leaves the picker open.
		GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				Intent data = new Intent();
				getActivity().setResult(1, data);
				getActivity().finish();
				Log.d("animation", "onFinishCalled");
			}

			@Override
			public void onCancel() {
				Log.d("animation", "onCancel");
			}
		};

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
		googleMap.animateCamera(cu, callback);

	}

	@Override
	public void alertDialogCallback(Landkreis result) {
		insertedLandkreis = result;
	}

	@Override
	public void asyncTaskCallback(Boolean result) {
		// Reads insertedLandkreis, so alertDialogCallback must have stored an area first, or the
		// field is still null.
		zoomCameraOnSelectedLandkreis(insertedLandkreis);
	}

	/**
	 * Each doubling of the radius lowers the zoom by one, with 500 m at level 16. For 20000 m:
	 * scale 40, log2 ≈ 5.32, 16 − 5.32 = 10.68, floored to 10. A null circle gives 11.
	 */
	public int getZoomLevel(Circle circle) {
		int zoomLevel = 11;
		if (circle != null) {
			double radius = circle.getRadius();
			double scale = radius / 500;
			zoomLevel = (int) Math.floor(16 - Math.log(scale) / Math.log(2));
		}
		return zoomLevel;
	}
	@Override
	public void onMapReady(GoogleMap map) {
		// Any exception during setup is swallowed, which can leave the map without long-press
		// handling.
		try {
			googleMap = map;

			// Fixed starting view at zoom 6 until the user picks a point.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(51.549, 9.993181)).zoom(6).build();

			googleMap
					.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
			// activate zoom controls
			googleMap.getUiSettings().setZoomControlsEnabled(true);

			final AlertDialogCallback<Landkreis> callbackReference = this;
			final AsyncTaskSuccessCallback<Boolean> asyncReference = this;

			googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					Geocoder geocoder = new Geocoder(getActivity()
							.getApplicationContext(), Locale.getDefault());
					List<Address> addresses = null;
					try {
						// At most one result is requested. The loop keeps the last address that
						// has a locality, and only such an address counts as a hit. An IOException
						// leaves addresses null and leads to the toast below.
						addresses = geocoder.getFromLocation(point.latitude,
								point.longitude, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Address destinationlocation = null;
					if (addresses != null) {
						for (Address address : addresses) {
							System.out.println(address);
							if (address.getLocality() != null) {
								destinationlocation = address;
							}
						}
					}
					// The previous marker is removed even when this press finds nothing, so a
					// failed press leaves no marker.
					if (lastMarker != null) {
						lastMarker.remove();
					}
					// set new marker
					if ((destinationlocation != null)) {
						lastMarker = googleMap.addMarker(new MarkerOptions()
								.position(point)
								.title(destinationlocation.getLocality())
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
						lastAdress = addresses.get(0);

						lastMarker.showInfoWindow();
						Landkreis newLandkreis = new Landkreis();
						newLandkreis.setName(lastMarker.getTitle());
						// The postal code is the digits in the locality name. A name without
						// digits gives an empty string.
						newLandkreis.setPLZ(lastMarker.getTitle().replaceAll("[^0-9]", ""));
						newLandkreis.setPushActivated(true);
						newLandkreis.setRadius(20);
						
						newLandkreis.setLat(lastMarker.getPosition().latitude);
						newLandkreis.setLng(lastMarker.getPosition().longitude);
						newLandkreis.setRemoteId(-1);
						DialogHandler handler = new DialogHandler(getActivity());
						handler.showDialog(newLandkreis, callbackReference, asyncReference);
					} else {
						Toast.makeText(
								getActivity(),
								"Kein Postleitzahlgebiet gefunden, wählen sie einen Punkt in der Nähe",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		} catch (Exception e) {

		}

	}
}
