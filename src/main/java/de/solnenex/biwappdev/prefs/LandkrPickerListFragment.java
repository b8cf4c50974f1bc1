/*
 * Lets the user search for an area by typed text and pick one from the result list, then stores
 * it. Each text change cancels a still-running GetLandkreiseTask and starts a new one, whose reply
 * refills the shared landkreise list and the ListView adapter. Tapping a row starts GetLatLngTask
 * with that row's id. Its coordinates become a Landkreis with radius 20, which is handed to
 * DialogHandler with this fragment as both callbacks. alertDialogCallback persists the area and
 * its circular shape, and a true asyncTaskCallback closes the host activity with result code 1.
 */
package de.solnenex.biwappdev.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;

public class LandkrPickerListFragment extends Fragment implements AlertDialogCallback<Landkreis>, AsyncTaskSuccessCallback<Boolean> {
	String TAG = "LPickerFr";
	/**
	 * Most recently started search, kept so the next keystroke can cancel it while it is still
	 * running.
	 */
	GetLandkreiseTask task;
	ListView listView;
	/**
	 * This fragment typed as the two callback interfaces, so GetLatLngTask can pass it to
	 * DialogHandler.
	 */
	final AlertDialogCallback<Landkreis> callbackReference = this;
	final AsyncTaskSuccessCallback<Boolean> asyncReference = this;
	WebserviceConnection webservice = new WebserviceConnection();
	LandkrPickerListFragment landkrPickerListFragment = this;

	ViewGroup rootView;
	/**
	 * Items of the current search result. ListView row positions index directly into this list, so
	 * it must be refilled together with a new adapter, as GetLandkreiseTask does.
	 */
	ArrayList<AreaPickerListItem> landkreise = new ArrayList<AreaPickerListItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_choose_landkreis_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.landkrChooserList);
		final TextView hintLabelList = (TextView) rootView
				.findViewById(R.id.hintLabelList);
		final TextView orLabel = (TextView) rootView.findViewById(R.id.orLabel);
		final Button chooseFromMapButton = (Button) rootView.findViewById(R.id.chooseFromMapButton);
		// Hides the keyboard opened by the search field before switching to the map tab. The cast
		// requires the host to be a LandkreisChooserActivity.
		chooseFromMapButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				EditText edt = (EditText) rootView.findViewById(R.id.searchField);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
				((LandkreisChooserActivity)getActivity()).switchToTab(1);
			}
		});

		hintLabelList.setTypeface(MainActivity.roboto_light);
		orLabel.setTypeface(MainActivity.roboto_light);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position is valid for landkreise because the adapter was built from this same
				// list. The row's opengeo id becomes the request parameter and its title the later
				// area name.
				String itemValue = landkreise.get(position).getTitle();
				new GetLatLngTask(landkreise.get(position).getOpengeoId(), itemValue).execute();
			}

		});

		final EditText edt = (EditText) rootView.findViewById(R.id.searchField);
		edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first keystroke hides the hint, the "or" label and the map button, and
				// nothing in this fragment shows them again.
				orLabel.setVisibility(View.GONE);
				hintLabelList.setVisibility(View.GONE);
				chooseFromMapButton.setVisibility(View.GONE);
				// A cancelled AsyncTask does not run onPostExecute, so an older, slower reply
				// cannot overwrite the list built for the current text.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new GetLandkreiseTask(edt.getText().toString(),
						getActivity());    
				task.execute();
				// 15 sp while the field is empty, 18 sp once something is typed.
				if (s.length() == 0) {
					edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		return rootView;

	}

	/**
	 * True when Double.parseDouble accepts the string: "12.5" and "1e3" give true, and "12,5"
	 * gives false.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@Override
	public void alertDialogCallback(Landkreis landkreis) {
		// After a failed save of the area no shape is stored, as its row does not exist.
		try {
			// Any exception leaves the method before the shape step.
			LKDatabaseManager.saveOrUpdateLandkreis(landkreis);
		} catch (Exception e) {
			return;
		}
		Double lat = landkreis.getLat();
		Double lng = landkreis.getLng();
		// The shape is a polygon approximating a circle of the area's radius around its
		// coordinates. It is serialized to a string and stored under the area name, which links it
		// to the saved row.
		LKDatabaseManager.saveOrUpdateShape(
				converter.convertLatLngListToString(polygon
						.getCircleCoordinates(new LatLng(lat, lng), landkreis
								.getRadius())), landkreis.getName());
	}

	@Override
	public void asyncTaskCallback(Boolean result) {
		// A false result leaves the picker open. isAdded guards getActivity, which returns null
		// once the fragment is detached.
		if (result) {
			Intent data = new Intent();
			if (isAdded()) {
				getActivity().setResult(1, data);
				getActivity().finish();
			}
		}
	}

	public class GetLatLngTask extends AsyncTask<String, Integer, String> {
		private int id;
		private String query;
		private String itemValue;
		private ProgressDialog dialog;

		public GetLatLngTask(String query, String itemValue) {
			this.query = query;
			this.itemValue = itemValue;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isAdded()){
				getActivity().setProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params);
			return getLatLng();
		}

		public String getLatLng() {
			// Sends id=<opengeo id>. The constructor's query holds that id, not the search text.
			String param = "id" + "=" + query;
			return webservice.getJsonFromWebservice(
					URLRepo.URL_LATLNG_FOR_ID, param, TAG, "getLatLng()");
		}

		@Override
		protected void onPostExecute(String result) {
			// result given from the
			// doInBackground(String param){...} part
			super.onPostExecute(result);
			System.out.println("Result:" + result);

			try {
				JSONObject json = new JSONObject(result);
				// Coordinates may arrive with a decimal comma, so ',' is replaced before parsing:
				// "51,549" becomes 51.549.
				String latitude = json.getString("latitude");
				String longitude = json.getString("longitude");
				
				Landkreis newLandkreis = new Landkreis();
				newLandkreis.setName(itemValue);
				// The postal code is the digits left in the title: "12345 Musterstadt" gives
				// "12345", and a title without digits gives an empty string.
				newLandkreis.setPLZ(itemValue.replaceAll("[^0-9]", ""));
				newLandkreis.setPushActivated(true);
				newLandkreis.setRadius(20);
						
				newLandkreis.setLat(Double.parseDouble(latitude.replace(",", ".")));
				newLandkreis.setLng(Double.parseDouble(longitude.replace(",",  ".")));
				newLandkreis.setRemoteId(-1);
				DialogHandler handler = new DialogHandler(getActivity());
				handler.showDialog(newLandkreis, callbackReference, asyncReference);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Result" + result);
			}
			if (isAdded()){
				getActivity().setProgressBarIndeterminateVisibility(false);
			}

		}
	}

	public class GetLandkreiseTask extends AsyncTask<String, Integer, String> {
		private int id;
		private String query;
		private ProgressDialog dialog;
		/**
		 * Activity captured at creation, so the task toggles the progress indicator without
		 * calling getActivity.
		 */
		private Activity activity = null;

		public GetLandkreiseTask(String query, Activity activity) {
			this.query = query;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (activity != null){
				activity.setProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params.toString());
			return getLandkreise();
		}

		public String getLandkreise() {
			String param = "search" + "=" + query;
			return webservice.getJsonFromWebservice(
					URLRepo.URL_LANDKREISE, param, TAG, "getLandkreise()");
		}

		@Override
		protected void onPostExecute(String result) {
			// result given from the
			// doInBackground(String param){...} part
			super.onPostExecute(result);
			System.out.println("Result:" + result);

			// Cleared before parsing, so a failed or empty reply shows an empty list rather than
			// the previous results.
			landkreise.clear();

			try {
				// get result

				JSONObject json = new JSONObject(result);
				// areas and ids are parallel arrays: entry i of ids belongs to entry i of areas.
				// If ids is shorter, getString throws, and the rows added so far remain.
				JSONArray jsonLandkreis = json.getJSONArray("areas");
				Log.d("Landkreis: ", jsonLandkreis.toString());
				JSONArray jsonIds = json.getJSONArray("ids");

				for (int i = 0; i < jsonLandkreis.length(); i++) {
					landkreise.add(new AreaPickerListItem(jsonLandkreis.getString(i), jsonIds.getString(i)));
				}
				for (int j = 0; j < jsonIds.length(); j++) {
				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exeption: Result" + result);
			}

			// A new adapter is set on every reply, failed ones included, so the ListView always
			// matches landkreise.
			AreaPickerListAdapter listAdapter = new AreaPickerListAdapter(landkreise,
					getActivity());
			listView.setAdapter(listAdapter);
			if (activity != null){
				activity.setProgressBarIndeterminateVisibility(false);
			}

		}
	}
}
