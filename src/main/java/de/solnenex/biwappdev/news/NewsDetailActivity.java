/*
 * Shows one alert message in full: a header with its title, place and time, a category icon, the
 * HTML body in a WebView, and its area on a Google map, plus a share action in the menu. onCreate
 * wires up the views and asks for the map asynchronously. The activity's onMapReady then reads the
 * message id from the intent, starts GetNewsDetailTask and sets maploaded. The task
 * reverse-geocodes the device position and loads the message in the background: id 6 builds a
 * built-in test message, and any other id is read through DatabaseManager. Its onPostExecute draws
 * the area, fills the header, icon and body, and rebuilds the menu. The fields news, map,
 * addresses, id and maploaded are shared between the task, the map callbacks and the share
 * handlers.
 */
package de.solnenex.biwappdev.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.database.DatabaseManager;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.util.GPSTracker;
import de.solnenex.biwappdev.util.HtmlImageParser;
import de.solnenex.biwappdev.util.Util;
import de.solnenex.biwappdev.util.WebserviceConnection;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    WebView detailWebView;
    RelativeLayout headerRelativeLayout;
    RelativeLayout loadingLayout;
    ScrollView newsDetailScrollView;
    ImageView categoryIcon;
    ImageView categoryIconBBK;
    ImageView categoryIconDWD;
    ImageView categoryIconCatastrophy;
    ImageView categoryIconGruppe;
    ImageView categoryIconEntwarnung;
    TextView locationView;
    TextView titleView;
    MainActivity mainActivity;
    String formattedDate;

    /**
     * Read from the intent extra "isCatastrophy" in onCreate. When true, the header turns red in
     * onCreate, and onPostExecute shows the category icon in the catastrophe image view.
     */
    boolean isCatastrophy = false;

    /**
     * Pattern of day, month, four-digit year and 24-hour time in the German locale. Only the test
     * message's header time uses it; the task has its own formatter with the same pattern.
     */
    DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
    private GoogleMap map;
    /**
     * Written by the task, both in the background in getNews and again in onPostExecute, and read
     * by the share handlers and onCreateOptionsMenu. It is null until loading finishes, and stays
     * null when loading failed.
     */
    News news;
    WebserviceConnection webservice = new WebserviceConnection();
    /**
     * Set to true at the end of onMapReady, after the task has been started; onPostExecute waits
     * on it before drawing on the map.
     */
    boolean maploaded = false;
    /**
     * Message id taken from the intent extra "id", or -1 when that extra is absent. The value 6
     * selects the built-in test message instead of a database lookup.
     */
    int id;

    /**
     * Nothing in this class adds points to this list; onPostExecute stores its string form as the
     * test message's area.
     */
    ArrayList<LatLng> testArea = new ArrayList<LatLng>(); // Test-Markierung
    /**
     * Result of the reverse geocoding in doInBackground, asked for at most one entry. It stays
     * null without network or when the lookup throws an IOException.
     */
    List<Address> addresses = null;
    Activity mActivity;
    GetNewsDetailTask task;

    String drawableString;

    String TAG = "NewsDAc";

    /**
     * A new intent that reaches this activity finishes the current instance and starts a fresh one
     * with that intent. onCreate and the whole loading path therefore run again for the new id,
     * instead of the old message staying on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    //GPSTracker für die User Location
    GPSTracker gpsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loading does not begin here: it waits for the map callback, so the task always runs
        // after a map exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ActionBar up button icon
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // >= 18
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button);
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The activity is the callback, so its onMapReady below starts the task once the map has
        // been created.
        mapFragment.getMapAsync(this);

        // Status and navigation bar colors
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.biwapp_darkblue));
            window.setNavigationBarColor(getResources().getColor(R.color.biwapp_darkblue));
        } else {
            ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar);
            bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.biwapp_blue), PorterDuff.Mode.MULTIPLY);
        }

        mainActivity = new MainActivity();
        gpsTracker = new GPSTracker(NewsDetailActivity.this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        newsDetailScrollView = (ScrollView) findViewById(R.id.newsDetailScrollView);
        categoryIconDWD = (ImageView) findViewById(R.id.categoryIconDWD);
        categoryIconBBK = (ImageView) findViewById(R.id.categoryIconBBK);
        categoryIconEntwarnung = (ImageView) findViewById(R.id.categoryIconEntwarnung);
        categoryIcon = (ImageView) findViewById(R.id.categoryIcon);
        categoryIconCatastrophy = (ImageView) findViewById(R.id.categoryIconCatastrophy);
        locationView = (TextView) findViewById(R.id.locationLabel);
        titleView = (TextView) findViewById(R.id.TitleLabel);
        headerRelativeLayout = (RelativeLayout) findViewById(R.id.headerRelativeLayout);

        detailWebView = (WebView) findViewById(R.id.detailWebView);
        // JavaScript stays on for the body view; the HTML loaded into it passes through
        // Jsoup.clean in onPostExecute first.
        detailWebView.getSettings().setJavaScriptEnabled(true);

        categoryIconGruppe = (ImageView) findViewById(R.id.Gruppe);

        share = (MenuItem) findViewById(R.id.menu_item_share);
        Typeface roboto = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        locationView.setTypeface(roboto);
        titleView.setTypeface(robotoBold);

        mActivity = this;
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The title view is inflated without a parent and set as the ActionBar's custom view in
        // place of the normal title. Its text "Meldung" is switched to "Katastrophe" further down
        // for catastrophe messages.
        View v = mInflater.inflate(R.layout.titleview, null);

        final TextView textView = (TextView) v.findViewById(R.id.title);
        textView.setText("Meldung");

        // Assign the component to the ActionBar

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under the same number as the message id. With no "id"
        // extra, -1 is used.
        manager.cancel(getIntent().getIntExtra("id", -1));

        // getExtras() must return a bundle here; a missing "isCatastrophy" key reads as false.
        isCatastrophy = getIntent().getExtras().getBoolean("isCatastrophy");
        if (isCatastrophy) {
            headerRelativeLayout.setBackgroundColor(getResources().getColor(R.color.biwapp_red));
            categoryIconCatastrophy.setVisibility(View.VISIBLE);
            categoryIcon.setVisibility(View.GONE);
            titleView.setTextColor(Color.WHITE);
            textView.setText("Katastrophe");
            locationView.setTextColor(Color.WHITE);
        }

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The up button navigates to the parent with NavUtils and also starts MainActivity
        // explicitly. Every other item returns false, so the click is not consumed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                Intent intent = new Intent(NewsDetailActivity.this, MainActivity.class);
                startActivity(intent);
                Log.i(TAG, "onOptionsItemsSelected, case 'home'");
                return true;

            default:
                return false;
        }
    }

    /**
     * Called by onPostExecute when the message could not be loaded. OK opens MainActivity, and
     * this activity is not finished by the dialog.
     */
    public void showNewsAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.news));
        builder.setMessage(getString(R.string.dialog_news_no_news_found));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Auslesen der Gruppennachricht
        try {

            // Until the task has filled in news, a null news falls through to the standard menu
            // below, as does any other exception; onPostExecute then has the menu built again.

            if (news.getCategoryIcon().equals("gruppen")) {
                this.getMenuInflater().inflate(R.menu.menu_newsdetail_gruppen, menu);

            } else {

                this.getMenuInflater().inflate(R.menu.menu_newsdetail, menu);

                // Builds a plain-text share from the current header and body when the item is
                // tapped.
                menu.findItem(R.id.menu_item_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");

                        // Goes on only if at least one installed app accepts a text/plain
                        // ACTION_SEND.
                        if (!getPackageManager().queryIntentActivities(sendIntent, 0).isEmpty()) {

                            HtmlImageParser iParser = new HtmlImageParser();
                            // The details go through HtmlImageParser with the markers of an image
                            // tag's start and a style's end, before any links are taken out.
                            String s = iParser.parseHtml(news.getDetails().toString(), "<img src=", "px;\">");
                            String sender = news.getSender();

                            // A parsed copy of the text is used to find elements. They are then
                            // cut out of the string s by plain text replacement, which removes an
                            // element only where its Jsoup serialization appears word for word in
                            // s.
                            Document doc = Jsoup.parse(s);
                            Elements links = doc.select("a[href]");
                            StringBuilder sb = new StringBuilder();

                            for (Element link : links){
                                // Turns each link element into its bare target plus a line break,
                                // for example <a href="x">Text</a> becomes x<br/>.
                                String linkString = link.attr("href") + "<br/>";
                                sb.append(linkString);
                                s = s.replace(link.toString(), "");
                            }

                            // Every p element is cut from s together with its text, so only
                            // content outside paragraphs and links is left for the body part of
                            // the share.
                            Elements paragraph = doc.select("p");
                            for (Element p : paragraph) {
                                s = s.replace(p.toString(), "");
                            }


                            sendIntent.putExtra(Intent.EXTRA_TITLE, titleView.getText());
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, titleView.getText());
                            // The share text is assembled as HTML, then flattened with
                            // Html.fromHtml(...).toString(), so each <br/> becomes a line break.
                            // The order is: fixed address, sender, the place and time line, each
                            // link target on its own line, then the remaining text.
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    Html.fromHtml("http://www.alertapp.example"
                                            + "<br/><br/>" + sender.toString() + "<br/>"
                                            + locationView.getText() + "<br/><br/>"
                                            + sb.toString() + "<br/>"
                                            + s.toString() + "<br/><br/>"
                                    ).toString()
                            );


                            locationView.getText();

                            // A second check that some activity resolves the intent before
                            // startActivity, which would otherwise throw if none can handle it.
                            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(sendIntent);
                            }
                        }

                        // Returning false does not consume the click, so it goes on to
                        // onOptionsItemSelected, which returns false for this item.
                        return false;
                    }
                });


            }


        } catch (Exception e) {
            // Fallback path: the same standard menu and share handler as above. It is reached
            // mainly before the message has loaded, when news is still null.
            this.getMenuInflater().inflate(R.menu.menu_newsdetail, menu);

            menu.findItem(R.id.menu_item_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    // Until the message has loaded (or when it could not be loaded) there is
                    // nothing to share.
                    if (news != null && !getPackageManager().queryIntentActivities(sendIntent, 0).isEmpty()) {

                        HtmlImageParser iParser = new HtmlImageParser();
                        String s = iParser.parseHtml(news.getDetails().toString(), "<img src=", "px;\">");
                        String sender = news.getSender();

                        Document doc = Jsoup.parse(s);
                        Elements links = doc.select("a[href]");
                        StringBuilder sb = new StringBuilder();

                        for (Element link : links){
                            String linkString = link.attr("href") + "<br/>";
                            sb.append(linkString);
                            s = s.replace(link.toString(), "");
                        }

                        Elements paragraph = doc.select("p");
                        for (Element p : paragraph) {
                            s = s.replace(p.toString(), "");
                        }


                        sendIntent.putExtra(Intent.EXTRA_TITLE, titleView.getText());
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, titleView.getText());
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                Html.fromHtml("http://www.alertapp.example"
                                                + "<br/><br/>" + sender.toString() + "<br/>"
                                                + locationView.getText() + "<br/><br/>"
                                                + sb.toString() + "<br/>"
                                                + s.toString() + "<br/><br/>"
                                ).toString()
                        );


                        locationView.getText();

                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(sendIntent);
                        }
                    }

                    return false;
                }
            });
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    MenuItem share;

    /**
     * Handle data transmission in background
     */
    private class GetNewsDetailTask extends AsyncTask<News, Integer, News> implements OnMapReadyCallback {

        /**
         * Copied from the constructor; inside the task it hides the activity's own id field of the
         * same name.
         */
        private int id;
        /**
         * Formats the message's validFrom in the header line for every message except the test
         * message.
         */
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
        private Activity activity;

        /**
         * The activity is used as the Geocoder context, for the network check and for
         * SharedPreferences.
         */
        public GetNewsDetailTask(int id, Activity activity) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected News doInBackground(News... news) {

            System.out.println(news.toString());

            if (gpsTracker != null) {
                Log.i(TAG, "Lat: " + gpsTracker.getLatitude() + " Lon: " + gpsTracker.getLongitude());
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

                if (Util.isNetworkAvailable(activity)) {
                    try {
                        // At most one result is requested. An IOException leaves addresses at its
                        // previous value, null on first use.
                        addresses = geocoder.getFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(TAG, "gpsTracker = null!");
            }

            NewsDetailActivity.this.news = getNews();
            return NewsDetailActivity.this.news;
        }

        /**
         * Id 6 builds an in-memory test message: category 12, icon "hochwasser", sender and
         * location fixed, valid from now for two days, relevant and not a catastrophe. Any other
         * id goes to DatabaseManager. Any exception is logged and the result becomes null, which
         * onPostExecute turns into the no-news dialog.
         */
        public News getNews(){
            try {
                // For test news
                if (id == 6){
                    NewsDetailActivity.this.news = new News();
                    NewsDetailActivity.this.news.setTitle("Biwapp Testmeldung");
                    NewsDetailActivity.this.news.setShortdescription("Dies ist eine Testmeldung der BIWAPP.");
                    NewsDetailActivity.this.news.setDetails("Dies ist eine von Ihnen ausgelöste Testmeldung, um Ihnen zu zeigen wie BIWAPP funktioniert: In der Karte ist der Gefahrenbereich der Meldung rot makiert, damit Sie auf den ersten Blick sehen können, ob Sie betroffen sind oder nicht. Sie können die Kartenansicht vergrößern oder verkleinern sowie die Karte ganz ausblenden. Weiterführende Informationen zu einer Meldung erhalten Sie dann hier. Dabei handelt es sich um Details, Verhaltenshinweise oder allgemeine Informationen. Sie können beliebig viele Orte hinzufügen und individuell entscheiden, für welche Art von Meldung Sie eine Benachrichtigung erhalten möchten");
                    NewsDetailActivity.this.news.setId(6);
                    NewsDetailActivity.this.news.setCategory(12);
                    NewsDetailActivity.this.news.setCategoryIcon("hochwasser");
                    NewsDetailActivity.this.news.setLocation("Deutschland");
                    NewsDetailActivity.this.news.setSender("BIWAPP Testmeldung");
                    DateTime time = DateTime.now();
                    NewsDetailActivity.this.news.setValidFrom(time.toDate());
                    NewsDetailActivity.this.news.setRelevant(true);
                    // validUntil is two days after validFrom, because the same DateTime is moved
                    // forward with plusDays(2).
                    time = time.plusDays(2);
                    NewsDetailActivity.this.news.setValidUntil(time.toDate());
                    NewsDetailActivity.this.news.setIsCatastrophy(false);
                } else {
                    NewsDetailActivity.this.news = DatabaseManager.getNewsForId(this.id);
                }
            } catch (Exception e) {
                Log.d("Push Fehler NDA", "Folgender Fehler ist aufgetreten:" + e);
                NewsDetailActivity.this.news = null;
            }

            return NewsDetailActivity.this.news;
        }

        @Override
        protected void onPostExecute(News v) {
            super.onPostExecute(v);

            if (v != null) {
                formattedDate = "";
                System.out.println("Result:" + v);
                NewsDetailActivity.this.news = v;
                ArrayList<PolygonOptions> polygonOptionsList = new ArrayList<PolygonOptions>();

                while(!maploaded);
                NewsDetailActivity.this.news = v;

                // If no map is stored yet, the task asks for it itself, and its own onMapReady
                // does the drawing later. Otherwise the area is drawn right here.
                if (NewsDetailActivity.this.map == null) {
                    MapFragment mapFragment = (MapFragment) NewsDetailActivity.this.getFragmentManager().findFragmentById(R.id.map);

                    mapFragment.getMapAsync(this);
                } else {
                    // Start values for the bounding box. For points (50.1, 8.6) and (50.3, 8.9),
                    // the box ends as south 50.1, north 50.3, west 8.6, east 8.9.
                    Double south = 91.0;
                    Double north = -1.0;
                    Double west = 91.0;
                    Double east = -1.0;

                    ArrayList<ArrayList<LatLng>> multiPolygon = new ArrayList<>();

                    if (id != 6) {
                        // The message's area string is parsed into one list of points per polygon.
                        // For the test message the list stays empty.
                        multiPolygon =  converter.convertMultipolygonStringToMultiListForTwistedLatLng (NewsDetailActivity.this.news.getArea());
                    }

                    if (id != 6) {
                        // Each list of points becomes one PolygonOptions and widens the bounding
                        // box at the same time.
                        for (ArrayList<LatLng> pol : multiPolygon) {
                            PolygonOptions p = new PolygonOptions();

                            for (LatLng co : pol) {
                                p.add(co);

                                if (south > co.latitude) {
                                    south = co.latitude;
                                }

                                if (west > co.longitude) {
                                    west = co.longitude;
                                }

                                if (north < co.latitude) {
                                    north = co.latitude;
                                }

                                if (east < co.longitude) {
                                    east = co.longitude;
                                }
                            }

                            polygonOptionsList.add(p);
                        }
                    }

                    // A first polygon with a single point is treated as a point location. It gets
                    // a marker at the south-west corner, which for a lone point is that point, and
                    // a camera zoom of 10.
                    if (id != 6 && multiPolygon.size() > 0 && multiPolygon.get(0).size() == 1) {
                        NewsDetailActivity.this.map.addMarker(new MarkerOptions()
                                .position(new LatLng(south, west)));
                        try {
                            NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom
                                    (new LatLng(south, west), 10));
                        } catch (Exception e) {

                        }
                    } else {
                        // The test message has no real area, so a red circle with a 5000 m radius
                        // is drawn around the GPSTracker position instead. If reading the position
                        // throws, the circle is centred at 0, 0.
                        if (id == 6) {
                            SharedPreferences prefs = activity.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                            prefs.getString("firstSubLat", "-1");
                            prefs.getString("firstSubLon", "-1");

                            if (gpsTracker != null) {
                                try {
                                    south = gpsTracker.getLatitude();
                                    west = gpsTracker.getLongitude();
                                } catch (Exception e) {
                                    south = 0d;
                                    west = 0d;
                                    e.printStackTrace();
                                }
                            }


                            NewsDetailActivity.this.map.addCircle(new CircleOptions()
                                    .strokeWidth(3.0f)
                                    .center(new
                                            LatLng(south, west))
                                    .radius(5000).strokeColor(Color.RED)
                                    .fillColor((int) Long.parseLong("95FF0000", 16)));

                            try {
                                NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom
                                        (new LatLng(south, west), 10));
                            } catch (Exception e) {

                            }
                        } else {
                            // Every polygon gets the same red stroke and translucent fill before
                            // it is added to the map.
                            for (PolygonOptions poptions : polygonOptionsList) {
                                poptions.fillColor((int) Long.parseLong("95FF0000", 16)).strokeWidth(3f).strokeColor(Color.RED);
                                NewsDetailActivity.this.map.addPolygon(poptions);
                            }

                            // Bounds span from the south west to the north east corner found
                            // above; an area without points leaves south above north, the bounds
                            // throw and the camera stays where it is.
                            try {
                                LatLngBounds bounds = new LatLngBounds
                                        (new LatLng(south, west), new LatLng(north, east));

                                // The camera fits the whole box with 10 pixels of padding around
                                // it.
                                NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                Log.i(TAG, "NEWS_ID: " + id);
                // Icon choice, in order of priority: a Deutscher Wetterdienst location name, then
                // category icon "bbk" or "BBK", then "gruppen". Only after these does the category
                // icon string pick a drawable.
                if (NewsDetailActivity.this.news.getLocation().equals("Deutscher Wetterdienst") || NewsDetailActivity.this.news.getLocation().equals("DWD") || NewsDetailActivity.this.news.getLocation().equals("dwd")) {
                    categoryIcon.setVisibility(View.GONE);
                    categoryIconDWD.setVisibility(View.VISIBLE);
                } else if ("bbk".equals(NewsDetailActivity.this.news.getCategoryIcon()) || "BBK".equals(NewsDetailActivity.this.news.getCategoryIcon())) {
                    categoryIcon.setVisibility(View.GONE);
                    categoryIconBBK.setVisibility(View.VISIBLE);
                } else if ("gruppen".equals(NewsDetailActivity.this.news.getCategoryIcon())) {
                    categoryIcon.setVisibility(View.GONE);
                    categoryIconGruppe.setVisibility(View.VISIBLE);
                } else {
                    // draw categoryIcon
                    drawableString = v.getCategoryIcon();
                    if (drawableString != null) {
                        // Icon
                        Resources res = getResources();
                        // Looks up the drawable whose resource name equals the category icon
                        // string, so "hochwasser" resolves to a drawable of that name. A name with
                        // no match gives 0.
                        final int resourceId = res.getIdentifier(drawableString, "drawable",
                                getPackageName());

                        if (!isCatastrophy) {
                            // Titles containing "Entwarnung: " show the icon in their own image
                            // view instead of the normal one.
                            if (NewsDetailActivity.this.news.getTitle().contains("Entwarnung: ")) {
                                categoryIcon.setVisibility(View.GONE);
                                categoryIconEntwarnung.setVisibility(View.VISIBLE);
                                categoryIconEntwarnung.setImageResource(resourceId);
                            } else {
                                categoryIcon.setImageResource(resourceId);
                            }

                        } else {
                            categoryIconCatastrophy.setVisibility(View.VISIBLE);
                            categoryIconCatastrophy.setImageResource(resourceId);
                        }
                    }
                }
                // Newlines become <br/> first, so they survive cleaning. Jsoup.clean then keeps
                // the relaxed whitelist plus a style attribute on any element. The sender is
                // HTML-escaped and appended, or the text "null" when it is missing.
                String detailsHtml = Jsoup.clean(NewsDetailActivity.this.news.getDetails().replace("\n", "<br/>"),
                        Whitelist.relaxed().addAttributes(":all", "style"));
                String senderText = NewsDetailActivity.this.news.getSender();
                String description = detailsHtml + "<br/> <br/> <small><strong>Absender der Meldung: </strong>" + "<br/></small>" + (senderText == null ? "null" : TextUtils.htmlEncode(senderText));

                // The base URL points into the app's assets, so the relative detail.css link loads
                // from there.
                NewsDetailActivity.this.detailWebView.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"detail.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + description + "</body></html>", "text/html", "utf-8", null);

                // The test message's header shows the geocoded city and the current time. If
                // addresses is null the label keeps its old text, and an empty list throws inside
                // the try and is only printed.
                if (NewsDetailActivity.this.news.getTitle().equals("Biwapp Testmeldung")) {

                    this.activity.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);

                    if (addresses != null) {
                        try {
                            String city = addresses.get(0).getLocality();
                            DateTime time = DateTime.now();

                            formattedDate = format.format(time.toDate());

                            locationView.setText(city + ", \n" + formattedDate + " Uhr");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other messages show their location and validFrom on two lines, each followed
                    // by " Uhr".
                    locationView.setText(NewsDetailActivity.this.news.getLocation() + ",\n" + df.format(NewsDetailActivity.this.news.getValidFrom()) + " Uhr");
                }

                titleView.setText(NewsDetailActivity.this.news.getTitle());
                // Runs onCreateOptionsMenu again now that news is set, so "gruppen" messages
                // switch to their own menu.
                invalidateOptionsMenu();

                // For the test message, the area is replaced by the string form of testArea, and
                // the info icon overrides whatever icon was chosen above.
                if (id == 6) {
                    NewsDetailActivity.this.news.setArea(testArea.toString());
                    SharedPreferences prefs = activity.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                    categoryIcon.setImageResource(R.drawable.info);

                    prefs.getString("firstSubName", "Test");

                    if (!NewsDetailActivity.this.news.getTitle().equals("Biwapp Testmeldung")){
                        locationView.setText(addresses.get(0).getLocality());
                    }
                }

                // The content becomes visible only here, so the loading layout covers the views
                // while they are still empty.
                loadingLayout.setVisibility(View.GONE);
                newsDetailScrollView.setVisibility(View.VISIBLE);
            } else {
                showNewsAlert();
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            NewsDetailActivity.this.map = googleMap;

            ArrayList<PolygonOptions> polygonOptionsList = new ArrayList<PolygonOptions>();
            // Same start values as in onPostExecute, so the first points widen the box from them.
            Double south = 91.0;
            Double north = -1.0;
            Double west = 91.0;
            Double east = -1.0;

            ArrayList<ArrayList<LatLng>> multiPolygon = converter.convertMultipolygonStringToMultiListForTwistedLatLng (NewsDetailActivity.this.news.getArea());
            for (ArrayList<LatLng> pol : multiPolygon) {
                PolygonOptions p = new PolygonOptions();

                for (LatLng co : pol) {
                    p.add(co);
                    if (south > co.latitude) {
                        south = co.latitude;
                    }
                    if (west > co.longitude) {
                        west = co.longitude;
                    }
                    if (north < co.latitude) {
                        north = co.latitude;
                    }
                    if (east < co.longitude) {
                        east = co.longitude;
                    }

                }
                polygonOptionsList.add(p);
            }
            // Unlike onPostExecute, the marker case here depends on the area having exactly one
            // polygon, whatever its number of points. The marker then sits at that polygon's
            // south-west corner.
            if (converter.convertMultipolygonStringToMultiListForTwistedLatLng (NewsDetailActivity.this.news.getArea()).size() > 0 && converter.convertMultipolygonStringToMultiListForTwistedLatLng (NewsDetailActivity.this.news.getArea()).size() == 1) {

                NewsDetailActivity.this.map.addMarker(new MarkerOptions()
                        .position(new LatLng(south, west)));
                try{
                    NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom
                            (new LatLng(south, west), 10));
                } catch (Exception e){

                }
            } else {
                // Test message: the same 5000 m circle around the GPSTracker position, or 0, 0 if
                // reading the position throws.
                if (id == 6) {
                    SharedPreferences prefs = activity.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
                    prefs.getString("firstSubLat", "-1");
                    prefs.getString("firstSubLon", "-1");

                    if (gpsTracker != null) {
                        try {
                            south = gpsTracker.getLatitude();
                            west = gpsTracker.getLongitude();
                        } catch (Exception e) {
                            south = 0d;
                            west = 0d;
                            e.printStackTrace();
                        }
                    }


                    NewsDetailActivity.this.map.addCircle(new CircleOptions()
                            .strokeWidth(3.0f)
                            .center(new LatLng(south, west))
                            .radius(5000).strokeColor(Color.RED)
                            .fillColor((int) Long.parseLong("95FF0000", 16)));

                    try{
                        NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom
                                (new LatLng(south, west), 10));
                    } catch (Exception e){

                    }
                } else {
                    // Any other area is drawn as polygons, and the camera is fitted to their box
                    // with 10 pixels of padding; a box that cannot be built leaves the camera
                    // where it is.
                    for (PolygonOptions poptions : polygonOptionsList) {
                        poptions.fillColor((int) Long.parseLong("95FF0000", 16)).strokeWidth(3f).strokeColor(Color.RED);
                        NewsDetailActivity.this.map.addPolygon(poptions);
                    }

                    try{
                        LatLngBounds bounds = new LatLngBounds
                                (new LatLng(south, west), new LatLng(north, east));

                        NewsDetailActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                10));
                    } catch (Exception e){

                    }
                }
            }

        }

    }

    /**
     *
     * @param googleMap google maps instance
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This is where loading starts. Once the map exists, the id and a provisional title come
        // from the intent, the task is started, and map touch handling over the scroll view is set
        // up.
        map = googleMap;

        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(true);

            Intent intent = getIntent();

            //Benutze diese ID
            id = intent.getIntExtra("id", -1);
            // The title from the intent shows while loading; onPostExecute later replaces it with
            // the loaded title.
            titleView.setText(intent.getStringExtra("title"));

            // A new task is created for every map callback; the activity keeps only the last one
            // in task.
            task = new GetNewsDetailTask(id, NewsDetailActivity.this);
            task.execute();

            final ScrollView scrollView = (ScrollView)findViewById(R.id.newsDetailScrollView);
            ImageView transparentImageView = (ImageView) findViewById(R.id.transparentImage);

            // A transparent image lies over the map inside the ScrollView. Down and move stop the
            // ScrollView from taking the gesture and return false, so the event still reaches the
            // map and it can be dragged. Up gives scrolling back.
            transparentImageView.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            // Disable touch on transparent view
                            return false;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            scrollView.requestDisallowInterceptTouchEvent(false);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            return false;

                        default:
                            return true;
                    }
                }
            });
            // Set after execute() so the wait in onPostExecute ends; see the note there.
            maploaded = true;
        }
    }

}
