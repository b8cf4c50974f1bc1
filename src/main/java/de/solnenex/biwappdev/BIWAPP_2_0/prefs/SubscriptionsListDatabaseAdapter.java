/*
 * Binds a list of Landkreis subscriptions to list rows, each with a label, a details button and a
 * push switch. getView builds every row, and its listeners read the shared list and the prefs
 * field that getView sets. Tapping the label or the details button opens DialogHandler with both
 * callbacks. Toggling the switch updates the local database and the list entry, and for every
 * entry except "Mein Wächter" also starts UpdatePushActivated, which posts the new state to the
 * webservice off the UI thread.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.prefs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.solnenex.biwappdev.BIWAPP_2_0.database.LandkreisDatabase.LKDatabaseManager;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Landkreis;
import de.solnenex.biwappdev.prefs.AlertDialogCallback;
import de.solnenex.biwappdev.prefs.AsyncTaskSuccessCallback;
import de.solnenex.biwappdev.prefs.DialogHandler;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionsListDatabaseAdapter extends BaseAdapter implements ListAdapter {

	SharedPreferences prefs;
	String TAG = "SubsListA";
	WebserviceConnection webservice = new WebserviceConnection();
	private AsyncTaskSuccessCallback<Boolean> callbackReference;
	private AlertDialogCallback<Landkreis> dialogCallback;

	private List<Landkreis> list = new ArrayList<Landkreis>();

	private Activity context;

	public SubscriptionsListDatabaseAdapter(ArrayList<Landkreis> list, Activity context,
											AsyncTaskSuccessCallback<Boolean> callbackReference,
											AlertDialogCallback<Landkreis> dialogCallback) {
		super();
		// Keeps the caller's list reference, so getCount and getView see whatever that list holds
		// at call time.
		this.list = list;
		this.context = context;
		this.callbackReference = callbackReference;
		this.dialogCallback = dialogCallback;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}

	public long getItemId(int pos) {
		// Every row reports id 0, so positions are the only way to tell rows apart.
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {

		// Für den Wächter wird ein eigenes Layout verwendet
		final int pos = position;
		// The recycled view passed in is never reused; each call inflates a fresh row, so no
		// listeners carry over from an earlier row.
		if(!list.get(position).getName().equals(("Mein Wächter")))
		{
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_subscriptions, null);
		}
		else
		{
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_subscriptions_guardian, null);
		}
		// Stored in a field because the switch listener below reads the uuid from it when the user
		// toggles.
		prefs = context.getSharedPreferences("de.solnenex.biwapp",Context.MODE_PRIVATE);

		TextView TVsublistItem = (TextView) view.findViewById(R.id.subscriptionsTextView);
		TVsublistItem.setText(list.get(position).getName() + "  +  " + list.get(position).getRadius() + " km");
		TVsublistItem.setTextColor(Color.BLACK);
		TVsublistItem.setTypeface(MainActivity.roboto_light);


		//Handle buttons and add onClickListeners
		ImageButton btnDetails = (ImageButton) view.findViewById(R.id.subscriptionDetailsImageButton);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { // Show Dialog with detailed info
				// Reads the entry at click time, so it reflects the current state of the list
				// rather than the state when the row was built.
				Landkreis selectedLandkreis = list.get(pos);
				new DialogHandler(context).showDialog(selectedLandkreis,dialogCallback,callbackReference);
			}
		};

		// Seitenschiebereglerschalter für die push aktivierung
		final Switch pushActivated = (Switch) view.findViewById(R.id.subscriptionActivatedSwitch);
		// Set before the change listener is attached, so showing the stored state does not fire a
		// toast, a database write or a server call.
		pushActivated.setChecked(list.get(position).isPushActivated());

		// Wenn keine internetverbindung besteht und den schalter bericht wird eine fehlermedlung angezeigt
		if(!Util.isNetworkAvailable(context))
		{
			// Network is checked only while the row is built; if it comes back later, the switch
			// stays blocked until getView runs again.
			pushActivated.setClickable(false);
			pushActivated.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Toast.makeText(context, "Für diese Funktion benötigen Sie eine Internetverbindung.", Toast.LENGTH_SHORT).show();
					// Returning true consumes the touch, so the switch never toggles and only the
					// toast appears.
					return true;
				}
			});
		}

		// OnCheckedChangeListener für das Switch - PushActivated
		pushActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Landkreis landkreis = list.get(pos);
				boolean activated;
				// isChecked and pushActivated.isChecked() hold the same value here; the local
				// database and the list's entry are updated for every entry, including the guardian.
				if(pushActivated.isChecked())
				{
					Toast.makeText(context, "Die Push-Funktion für den Ort '"+landkreis.getName()+"' wurde aktiviert.", Toast.LENGTH_SHORT).show();
					activated = true;
				}
				else
				{
					Toast.makeText(context, "Die Push-Funktion für den Ort '"+landkreis.getName()+"' wurde deaktiviert.", Toast.LENGTH_SHORT).show();
					activated = false;
				}

				//Datebank Eintrag wird geupdatedt
				LKDatabaseManager.updateLandkreisActivated(activated,landkreis.getName());
				// The database row is matched by name, while the server call below uses the
				// entry's id.
				landkreis.setPushActivated(isChecked);

				// The guardian's state is kept only locally here; its server entry is written with
				// its push setting by the guardian subscription task.
				if(!landkreis.getName().equals(("Mein Wächter"))) {

					try {
						// Push-Status wird an den Server übermittelt
						Log.d("Adapter", "Updating Landkreis" + landkreis.getName() + " Push activated: " + landkreis.isPushActivated());
						String userUUID = prefs.getString("uuid", "");
						new UpdatePushActivated(landkreis.getId(), isChecked, userUUID).execute();
						// Both flags are set as soon as the task starts, not once the server has
						// answered.
						MainActivity.setUpdatedCatastrophy(true);
						MainActivity.setUpdatedNews(true);
					}catch (Exception ex){
						// On failure the local database and list keep the new state; only the
						// stack trace is printed.
						ex.printStackTrace();
					}
				}
			}
		});

		btnDetails.setOnClickListener(onClickListener);
		TVsublistItem.setOnClickListener(onClickListener);

		return view;
	}


	//---------------------	Background Tasks -----------------------


	public class UpdatePushActivated extends AsyncTask<String, Integer, String> {

		private int sub_id;
		private boolean activated;
		private String userUUID;

		public UpdatePushActivated(int sub_id, boolean activated, String userUUID) {
			this.sub_id = sub_id;
			this.activated = activated;
			this.userUUID = userUUID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {
			return updatePushActivated();
		}

		private String getQuery(ContentValues params) throws UnsupportedEncodingException {
			// Encodes each key and value as UTF-8 and joins the pairs with "&", e.g.
			// push_activated "true" and sub_id "7" give "push_activated=true&sub_id=7".
			return URLEncoder.encode("push_activated", "UTF-8") + "="
					+ URLEncoder.encode(params.getAsString("push_activated"), "UTF-8") + "&"
					+ URLEncoder.encode("sub_id", "UTF-8") + "="
					+ URLEncoder.encode(params.getAsString("sub_id"), "UTF-8");
		}

		public String updatePushActivated() {
			// Built without URL encoding, e.g. activated true and sub_id 12 give
			// "push_activated=true&sub_id=12&token=" followed by the uuid.
			String parameter =
					"push_activated=" + activated +
							"&sub_id=" + sub_id +
							"&token=" + userUUID;

			return webservice.getJsonFromWebservice(URLRepo.URL_UPDATE_PUSH_ENABLED, parameter, TAG,
					"updatePushActivated()");

		}

		@Override
		protected void onPostExecute(String result) {
			// The webservice response is passed here but not read.
			super.onPostExecute(result);
		}
	}
}
