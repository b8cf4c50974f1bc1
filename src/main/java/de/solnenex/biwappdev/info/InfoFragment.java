/*
 * Shows the info screen as a list of buttons backed by InfoEntry items. onCreateView inflates the
 * layout, keeps the list view, activity and preferences in fields, and then starts one of two
 * AsyncTasks depending on Util.isNetworkAvailable. The online task fetches JSON on a background
 * thread, turns each element of its "infos" array into an entry and adds one ID entry. The offline
 * task adds a single marker entry instead. Both tasks append to the shared infoList and then
 * attach a new InfoListAdapter on the UI thread, so the fields must be set before either task
 * starts.
 */
package de.solnenex.biwappdev.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.InfoEntry;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {

    /**
     * Assigned in onCreateView and read in both tasks' onPostExecute, which runs after
     * onCreateView has returned.
     */
    ListView listView;
    private Activity context;
    SharedPreferences prefs;

    String TAG = "Info";

    WebserviceConnection webservice = new WebserviceConnection();

    /**
     * Both tasks append to this list and hand the same list to the adapter; nothing here clears
     * it, so every run on the same fragment instance adds to the earlier entries.
     */
    ArrayList<InfoEntry> infoList = new ArrayList<InfoEntry>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the "de.solnenex.biwapp" preferences file, which is also where InfoListAdapter reads
        // "userId", so the two names must stay the same.
        prefs = this.getActivity().getSharedPreferences("de.solnenex.biwapp", getActivity().MODE_PRIVATE);
        // Kept so the tasks can build the adapter, which needs an Activity.
        context = getActivity();

        ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.fragment_info, container, false);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        listView = (ListView) rootview.findViewById(R.id.info_items_list);


        // Only one task runs per call: the online fetch or the fixed offline entry.
        if ( Util.isNetworkAvailable(context) ) {
            new GetInfoItemsTask().execute();
        } else {
            new GetOfflineInfoItemTask().execute();
        }

        return rootview;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("onOptionsItemSelected", "yes");
        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        // The menu must contain action_refresh here, because findItem returns null for a missing
        // item.
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Does no real background work: the result is a fixed entry whose url "offline" makes
     * InfoListAdapter show its no-connection message instead of a button.
     */
    public class GetOfflineInfoItemTask extends AsyncTask<InfoEntry, Integer, InfoEntry> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected InfoEntry doInBackground(InfoEntry... p) {
            return fetchOfflineInfoItem();
        }

        public InfoEntry fetchOfflineInfoItem() {
            return new InfoEntry("Dieser Bereich steht Ihnen im Offlinemodus nicht zur Verfügung.", "offline");
        }

        @Override
        protected void onPostExecute(InfoEntry infoEntry) {
            super.onPostExecute(infoEntry);

            System.out.println("Result:" + infoEntry);

            try {
                infoList.add(infoEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }

            InfoListAdapter infoListAdapater = new InfoListAdapter(infoList, context);
            listView.setAdapter(infoListAdapater);

        }

    }

    public class GetInfoItemsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... p) {
            return fetchInfoItems();
        }

        public String fetchInfoItems() {
            // Falls back to -1 when no "userId" is stored, so the request becomes "user_id=-1"; a
            // stored 42 gives "user_id=42".
            String userId = prefs.getInt("userId", -1)+"";
            String params = "user_id="+userId;
            // Runs on the background thread, and its returned string goes to onPostExecute.
            return webservice.getJsonFromWebservice(URLRepo.URL_GET_INFO_ITEMS, params, TAG, "fetchInfoItems()");
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            InfoEntry infoEntry;

            System.out.println("Result:" + json);

            try {
                // Expects a shape like {"infos":[{"title":"...","url":"..."}]}. A JSONException
                // skips the rest of the parsing, including the ID entry, but keeps any entries
                // that were already added.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("infos");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject)jsonArray.get(i);
                    infoEntry = new InfoEntry(item.getString("title"), item.getString("url"));
                    infoList.add(infoEntry);
                }
                // With userId 42 the title is "BIWAPP-ID: 42". The url "biwappId" marks the row
                // that InfoListAdapter shows as a plain ID button with no click action.
                String biwappId = "BIWAPP-ID: "+prefs.getInt("userId", -1);
                infoEntry = new InfoEntry(biwappId, "biwappId");
                infoList.add(infoEntry);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the list shows whatever entries were collected.
            InfoListAdapter infoListAdapater = new InfoListAdapter(infoList, context);
            listView.setAdapter(infoListAdapater);

        }

    }

}
