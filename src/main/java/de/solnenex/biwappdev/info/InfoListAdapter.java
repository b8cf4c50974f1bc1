/*
 * Renders each InfoEntry as a row of list_row_info that holds two buttons and a text view, and the
 * entry's url selects which of them is visible. The url "biwappId" shows the ID button, "offline"
 * shows the no-connection text, and any other url shows the main button with a click handler. On
 * click, the handler compares the url with URLRepo.URL_SHARE and URLRepo.URL_FEEDBACK. A match
 * starts a share intent or a feedback mail intent; otherwise WebViewActivity opens with the
 * entry's url and title. The adapter keeps the list reference it is given, so it reads the
 * caller's list directly.
 */
package de.solnenex.biwappdev.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.InfoEntry;
import de.solnenex.biwappdev.util.URLRepo;
import de.solnenex.biwappdev.util.Util;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The constructor replaces this initial list with the caller's list.
     */
    private ArrayList<InfoEntry> list = new ArrayList<InfoEntry>();
    private Activity context;

    public InfoListAdapter(ArrayList<InfoEntry> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
        //just return 0 if your list items do not have an Id variable.
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view passes one and inflates a new row only when it
        // is null.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_row_info, null);
        }

        Button button = (Button) view.findViewById(R.id.info_button);

        Button buttonId = (Button) view.findViewById(R.id.info_buttonID);

        TextView noConnectionMsg = (TextView) view.findViewById(R.id.info_noConnection);


        // Recycled rows keep the visibility from their last use, so it is reset to an ordinary
        // row's before the special rows change it.
        button.setVisibility(View.VISIBLE);
        buttonId.setVisibility(View.GONE);
        noConnectionMsg.setVisibility(View.GONE);
        // Each entry's url must be non-null, since equals is called on it directly.
        if(list.get(position).getUrl().equals("biwappId")) {
            button.setVisibility(View.GONE);
            buttonId.setVisibility(View.VISIBLE);
        }

        // An offline row hides both buttons, including the main button that an ordinary row shows.
        if(list.get(position).getUrl().equals("offline")) {
            button.setVisibility(View.GONE);
            buttonId.setVisibility(View.GONE);
            noConnectionMsg.setVisibility(View.VISIBLE);
        }

        try {
            // Both buttons get the title so that whichever one is visible shows it.
            button.setText(list.get(position).getTitle());
            buttonId.setText(list.get(position).getTitle());
        } catch (NullPointerException e) {
        }

        // ID rows get no listener; their main button is hidden anyway.
        if(!list.get(position).getUrl().equals("biwappId")) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Internetverbindung pruefen
                    //Falls keine Verbindung vorhanden falls einen Hinweis an den Benutzer
                    if (!Util.isNetworkAvailable(context)) {
                        Toast.makeText(context, "Keine Internetverbindung", Toast.LENGTH_SHORT).show();
                    } else {
                        // The final position captured by the listener picks the entry again at
                        // click time.
                        if (list.get(position).getUrl().equals(URLRepo.URL_SHARE)) {
                            String txt = "Kennst Du schon BIWAPP?\nMit dieser App bist Du bei Meldungen deines Landkreises und im Katastrophenfall immer schnell informiert!\n\nhttps://www.warnapp.example/app";
                            // The builder yields an ACTION_SEND intent, and the extras below
                            // supply its title, subject and text.
                            Intent shareIntent = ShareCompat.IntentBuilder.from(context)
                                    .setType("text/plain")
                                    .getIntent();

                            shareIntent.putExtra(Intent.EXTRA_TITLE, "BIWAPP App");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "BIWAPP App");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
                            // resolveActivity returns null when no installed app can handle the
                            // intent; the click then does nothing instead of failing in
                            // startActivity.
                            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(shareIntent);
                            }
                        } else if (list.get(position).getUrl().equals(URLRepo.URL_FEEDBACK)) {

                            //App Version
                            String appVersion = "";
                            try {
                                appVersion += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                            } catch (Exception e) {
                            }

                            //BIWAPP ID
                            SharedPreferences prefs = context.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                            // Is -1 when no id has been stored.
                            int biwappId = prefs.getInt("userId", -1);

                            //Smartphone Modell
                            String manufacturer = Build.MANUFACTURER;
                            String modell = Build.MODEL;

                            //Android Version
                            String androidVersion = Build.VERSION.RELEASE;

                            //API Level
                            int apiLevel = Build.VERSION.SDK_INT;

                            // With versionCode 57 and id 42 the body starts "App Version:
                            // 57\nBIWAPP ID: 42\n", followed by the manufacturer, model, release
                            // and API level lines.
                            StringBuilder sb = new StringBuilder();
                            if (!appVersion.isEmpty()) {
                                sb.append("App Version: " + appVersion + "\n");
                            }
                            sb.append("BIWAPP ID: " + String.valueOf(biwappId) + "\n")
                                    .append("Gerätehersteller: " + manufacturer + "\n")
                                    .append("Gerätemodel: " + modell + "\n")
                                    .append("Android Version: " + androidVersion + "\n")
                                    .append("Android API Level: " + apiLevel + "\n");



                            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                            feedbackIntent.setType("text/plain");
                            // EXTRA_EMAIL takes an array of recipient addresses.
                            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@warnapp.example"});
                    /* Fill it with Data */
                            feedbackIntent.putExtra(Intent.EXTRA_TITLE, "Feedback zur BIWAPP App");
                            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback zur BIWAPP App");
                            feedbackIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                            // Lists the ID before the version and always includes the version
                            // line, even when it is empty.
                            feedbackIntent.putExtra(Intent.EXTRA_HTML_TEXT,
                                    "BIWAPP ID: " + String.valueOf(biwappId) + "\n" +
                                            "App Version: " + appVersion + "\n" +
                                            "Gerätehersteller: " + manufacturer + "\n" +
                                            "Gerätemodel: " + modell + "\n" +
                                            "Android Version: " + androidVersion + "\n" +
                                            "Android API Level: " + apiLevel + "\n");


                            if (feedbackIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(feedbackIntent);
                            }
                        } else {
                            // Any other url opens in WebViewActivity, which gets the "url" and
                            // "title" extras.
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", list.get(position).getUrl());
                            intent.putExtra("title", list.get(position).getTitle());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        return view;
    }

}
