/*
 * Turns two lists of news, current and past, into the rows of a list view. The constructor may add
 * a test message, sorts both lists by start of validity with the newest first, and gives either
 * list a placeholder row when it has no real entries. getCorrectNewsTableEntry maps a row position
 * to an item: current news first, then one separator row at index relevantItems.size(), then past
 * news. getCount adds one for that separator. getView picks a layout from the view type, the
 * item's relevance and any placeholder id, then fills in the icon, the group answer marks, the
 * texts and the location/time line.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.News;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.solnenex.biwappdev.BIWAPP_2_0.database.DBHelper;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.AppController;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.util.Util;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * This Class extends the BaseAdapter-Class, which translates data of the News-Objects into 3 different ListRows
 * News, Seperator and NewsOld List_Rows.
 */

public class NewsListDatabaseAdapter extends BaseAdapter {

    /**
     * After construction this holds the caller's list object itself, already sorted and possibly
     * extended by the constructor, so later changes the caller makes to that list show up in the
     * rows.
     */
    private ArrayList<News> relevantItems;
    private ArrayList<News> irrelevantItems;
    private Activity activity;
    private LayoutInflater inflater;
    private List<News> allNews;

    /**
     * Android requires view type values to run from 0 to getViewTypeCount()-1, so these three must
     * stay within 0..2.
     */
    private final int VIEW_TYPE_NORMAL = 1;
    private final int VIEW_TYPE_FIRST = 0;
    private final int VIEW_TYPE_SEPERATOR = 2;


    /**
     * Placeholder ids are negative so they cannot clash with real news ids, and getView's check
     * for id >= 0 skips the timestamp for them.
     */
    private int NO_ENTRIES_NEWS = -1;
    private int NO_ENTRIES_NEWS_PAST = -2;

    // Constant to match the Seperator
    private static int SEPERATOR_ITEM_ID = -5;


    private DBHelper dbhelper; // SQLite Database Object

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    MainActivity mainActivity = new MainActivity();

    // Information about the Set up of the App
    private static boolean addedTestEntry = false;
    Resources res;


    /** Main Constructor of this class.
     * The Test-Entry creation and the placeholder rows. Entries are sorted by "most recent".
     * @param relevantItem current news items.
     * @param irrelevantItem old news items.
     */
    public NewsListDatabaseAdapter(Activity a, ArrayList<News> relevantItem, ArrayList<News> irrelevantItem, Resources res) {

        this.relevantItems = new ArrayList<>();
        this.irrelevantItems = new ArrayList<>();
        this.activity = a; // current Activity
        // Sorts descending by getValidFrom(), newest first. If either item has no start date, the
        // NullPointerException from compareTo is caught and the pair counts as equal.
        Comparator<News> comp = new Comparator<News>() {
            @Override
            public int compare(News lhs, News rhs) {
                try{
                    return rhs.getValidFrom().compareTo(lhs.getValidFrom());
                } catch(NullPointerException e){
                    return 0;
                }
            }
        };


        a.getSharedPreferences("de.solnenex.biwapp", Context.MODE_PRIVATE);
        // The id 6 is how an earlier copy of the test message is recognised in the incoming list.
        News testMessage = new News();
        testMessage.setTitle("Biwapp Testmeldung");
        testMessage.setShortdescription("Dies ist eine Testmeldung der BIWAPP.");
        testMessage.setId(6);
        testMessage.setCategoryIcon("hochwasser");

        Geocoder geocoder = new Geocoder(a, Locale.getDefault());
        // Class to translate between geographic location and a street address;
        // if the Network is not available sets the LOCATION Deutschland
        List<Address> addresses=null;
        // The locality comes from the geocoder, queried with the GPS position for at most one
        // result. "Deutschland" is used when there is no network or the lookup throws IOException.
        if(Util.isNetworkAvailable(a)) {
            try {
                addresses = geocoder.getFromLocation(
                        MainActivity.gpsTracker.getLatitude(),
                        MainActivity.gpsTracker.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
                testMessage.setLocation("Deutschland");
            }
        } else {
            testMessage.setLocation("Deutschland");
        }
        // A returned list can be empty. Then get(0) throws, the exception is caught and the
        // fallback location is set.
        if(addresses != null) {
            try {
                testMessage.setLocation(addresses.get(0).getLocality());
            }catch(Exception e){
                e.printStackTrace();
                testMessage.setLocation("Deutschland");
            }
        }else {testMessage.setLocation("Deutschland");}


        DateTime now = DateTime.now();
        testMessage.setValidFrom(now.toDate());
        testMessage.setRelevant(true);
        testMessage.setValidUntil(now.plusDays(2).toDate());
        // The message is added only when no entry with id 6 exists yet, so building the adapter
        // again on the same list adds no second copy.
        if(MainActivity.testMessageActivated == true) {
            boolean containsTestMessage = false;
            for (News n : relevantItem) {
                if (n.getId() == 6) {
                    containsTestMessage = true;
                }
            }
            if (containsTestMessage == false) {
                relevantItem.add(testMessage);
            }
        }else{
            relevantItem.remove(testMessage);
        }



        // Sorting happens before the placeholder rows are added, and the placeholders carry no
        // start date.
        Collections.sort(relevantItem,comp);
        Collections.sort(irrelevantItem,comp);

        /** set the List Row text if there is no activeNews;
         * There will be always at least one entry in each list (Explanatory-Text)*/
        News errRowNews = new News();
        News errRowNewsPast = new News();
        errRowNews.setTitle("");
        errRowNews.setShortdescription(a.getResources().getString(R.string.no_areas_added_hint));
        errRowNews.setId(NO_ENTRIES_NEWS);
        errRowNewsPast.setTitle("");
        errRowNewsPast.setShortdescription("Keine Meldungen in der Vergangenheit.");
        errRowNewsPast.setId(NO_ENTRIES_NEWS_PAST);

        // check if there is another entries in Relevant News and remove Errorentry
        if(relevantItem.size() == 0 || (relevantItem.size() == 1 && relevantItem.get(0).getId() == NO_ENTRIES_NEWS)){
            relevantItem.clear();
            relevantItem.add(errRowNews);
        }else{
            // When real entries exist, an old placeholder is taken out so it is not shown next to
            // real news. Any exception thrown during this loop is swallowed.
            try {
                for(News noNews : relevantItem){
                    if(noNews.getId()== NO_ENTRIES_NEWS){
                        relevantItem.remove(noNews);    // if Other Entries Exits, remove the empty Row
                    }
                }
            }catch (Exception e){}
        }

        if(irrelevantItem.size() == 0 || (irrelevantItem.size() == 1 && irrelevantItem.get(0).getId() == NO_ENTRIES_NEWS_PAST)){
            irrelevantItem.clear();
            irrelevantItem.add(errRowNewsPast);
        }else{
            try {
                for (News noNews : irrelevantItem) {
                    if (noNews.getId() == NO_ENTRIES_NEWS_PAST) {
                        irrelevantItem.remove(noNews);    // if Other Entries Exits, remove the empty Row
                    }
                }
            }catch(Exception e){}
        }

        // The caller's lists are stored by reference with the changes above applied to them.
        this.relevantItems = relevantItem;
        this.res = res;
        this.irrelevantItems = irrelevantItem;

    }

    /**
     * Returns the right Adapterentries for ListView; the position right after the current news is the Seperator,
     * positions after it return old news.
     * @param na current news
     * @param ca old news
     * @param position of the Entry
     * @return News Object
     */
    public static News getCorrectNewsTableEntry(ArrayList<News> na, ArrayList<News> ca,int position){
        // For example, with na.size()=3 and ca.size()=2: positions 0–2 return na items, position 3
        // returns a new separator item, and positions 4 and 5 return ca.get(0) and ca.get(1). A
        // position past getCount()-1 makes ca.get throw. The separator is a new object on every
        // call.
        News mNews = null;
        // Insert Seperator Item
        if(position == na.size()) {
            News sepNews = new News();
            sepNews.setTitle("Vergangene Meldungen:");
            sepNews.setShortdescription("");
            sepNews.setId(SEPERATOR_ITEM_ID);
            mNews = sepNews;
        }
        if(position > na.size()){
            mNews = ca.get(position - na.size()-1);
        }else if(position < na.size()){
            mNews =  na.get(position);
        }
        return mNews;

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always matches itself and gets the first-row type. Other positions match only
        // if News.equals treats their item as equal to item 0. The separator index is
        // relevantItems.size(), which is at least 1 after construction, so it never collides with
        // position 0.
        if(getItem(position).equals(getItem(0))) {
            return VIEW_TYPE_FIRST;
        }else if(position ==relevantItems.size()){
            return VIEW_TYPE_SEPERATOR;
        }else return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // The extra one is the separator row. Since the constructor leaves each list with at least
        // one entry, the count is at least 3.
        return relevantItems.size() + irrelevantItems.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return getCorrectNewsTableEntry(relevantItems,irrelevantItems,position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the lists change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three VIEW_TYPE constants, 0, 1 and 2.
        return 3;
    }


    /** Creates return the View according to the Index Caller, News Entry and the RowViewType
     * Sets Layout depending on ItemViewType Parameter */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first call and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        News mNews = getCorrectNewsTableEntry(relevantItems,irrelevantItems,position);

        int type = getItemViewType(position);

        // Inserting the three different ListRows: normal, special and seperator
        switch (type) {
            case VIEW_TYPE_FIRST:
                convertView = inflater.inflate(R.layout.list_row_news, null);
                break;
            case VIEW_TYPE_NORMAL:
                if (mNews.getRelevant() == false) {
                    convertView = inflater.inflate(R.layout.list_row_news_past, null);
                } else {
                    convertView = inflater.inflate(R.layout.list_row_news, null);
                }
                break;
            case VIEW_TYPE_SEPERATOR:
                convertView = inflater.inflate(R.layout.list_row_seperator, null);

        }
        // Inserting the "No News"-List Rows
        if (mNews.getId() == NO_ENTRIES_NEWS_PAST) {
            convertView = inflater.inflate(R.layout.list_row_news_no_entries_past, null);
        }
        if (mNews.getId() == NO_ENTRIES_NEWS) {
            convertView = inflater.inflate(R.layout.list_row_news_no_news, null);
        }

        // Using the ListRow Objects
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Views a layout does not contain come back as null. Title, description, timestamp and
        // thumbnail are used without null checks, so every layout inflated above must contain
        // them.
        LinearLayout antwortLayout = (LinearLayout) convertView.findViewById(R.id.antwortLayout);
        ImageView zusage = (ImageView) convertView.findViewById(R.id.zusage);
        ImageView absage = (ImageView) convertView.findViewById(R.id.absage);
        ImageView freitext = (ImageView) convertView.findViewById(R.id.freitext);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        ImageView thumbnail_dwd = (ImageView) convertView.findViewById(R.id.thumbnailDWD);
        ImageView thumbnail_bbk = (ImageView) convertView.findViewById(R.id.thumbnailBBK);
        ImageView thumbnail_group = (ImageView) convertView.findViewById(R.id.thumbnailGroup);
        ImageView thumbnail_entwarnung = (ImageView) convertView.findViewById(R.id.thumbnailEntwarnung);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView description = (TextView) convertView.findViewById(R.id.shortdescription);
        TextView timeStamp = (TextView) convertView.findViewById(R.id.timestamp);

        title.setTypeface(MainActivity.roboto_regular);
        description.setTypeface(MainActivity.roboto_regular);
        timeStamp.setTypeface(MainActivity.roboto_medium);


        Context context = thumbnail.getContext();

        /**
         * insert the icons of the listrows-news, depending on category, is group or alive
         */
        try {
            // Icon rules in order: a weather-service location, then a "bbk" category or "BBK"
            // location, then the "gruppen" category, and otherwise the category icon name looked
            // up as a drawable. Past items put the icon into the plain thumbnail. Current items
            // hide it and show the dedicated image view instead. Any exception here, for example a
            // null category icon or answer, is caught so the row still gets its texts.
            if (mNews.getLocation() != null) {
                String locRes = mNews.getLocation();
                if (locRes.equals("Deutscher Wetterdienst") || locRes.equals("DWD") || locRes.equals("dwd")) {
                    if (mNews.getRelevant() == false) {
                        thumbnail.setImageResource(context.getResources().getIdentifier("dwd", "drawable", context.getPackageName()));
                    } else {
                        thumbnail.setVisibility(View.GONE);
                        thumbnail_dwd.setVisibility(View.VISIBLE);
                        thumbnail_dwd.setImageResource(context.getResources().getIdentifier("dwd", "drawable", context.getPackageName()));
                    }
                } else if (mNews.getCategoryIcon().equals("bbk") || mNews.getLocation().equals("BBK")) {
                    if (mNews.getRelevant() == false) {
                        thumbnail.setImageResource(context.getResources().getIdentifier("bbk", "drawable", context.getPackageName()));
                    } else {
                        thumbnail.setVisibility(View.GONE);
                        thumbnail_bbk.setVisibility(View.VISIBLE);
                        thumbnail_bbk.setImageResource(context.getResources().getIdentifier("bbk", "drawable", context.getPackageName()));
                    }
                } else if (mNews.getCategoryIcon().equals("gruppen")) {
                    if (mNews.getRelevant() == false) {
                        thumbnail.setImageResource(context.getResources().getIdentifier("gruppen", "drawable", context.getPackageName()));
                    } else {
                        thumbnail.setVisibility(View.GONE);
                        thumbnail_group.setVisibility(View.VISIBLE);
                        thumbnail_group.setImageResource(context.getResources().getIdentifier("gruppen", "drawable", context.getPackageName()));
                        title.setTextColor(ContextCompat.getColor(context, R.color.biwapp_darkgreen));
                    }
                    // Group news shows the answer area. The two fixed answer strings mark accept
                    // or decline, and any other non-empty answer shows the message icon.
                    antwortLayout.setVisibility(View.VISIBLE);

                    if(mNews.getNewsAnswer().equals("grpAnswer_yes")){
                        zusage.setImageResource(R.drawable.gruppe_yes);
                    }else if(mNews.getNewsAnswer().equals("grpAnswer_no")){
                        absage.setImageResource(R.drawable.gruppe_no);
                    }else if(!mNews.getNewsAnswer().isEmpty()){
                        freitext.setImageResource(R.drawable.gruppe_message);
                    }

                } else {
                    String thumbnailUrl = mNews.getCategoryIcon();
                    mNews.getRelevant();
                    if (thumbnailUrl != null) {
                        // getIdentifier returns 0 when no drawable has that name. A title
                        // containing "Entwarnung: " moves the icon into its own image view.
                        int id = context.getResources().getIdentifier(thumbnailUrl,"drawable",context.getPackageName());
                        if(mNews.getTitle().contains("Entwarnung: ")) {
                            thumbnail.setVisibility(View.GONE);
                            thumbnail_entwarnung.setVisibility(View.VISIBLE);
                            thumbnail_entwarnung.setImageResource(id);
                        }
                        else {
                            thumbnail.setImageResource(id);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        title.setText(mNews.getTitle());
        description.setText(String.valueOf(mNews.getShortdescription()));

        try {
            // The line reads location, comma, line break, then the start time as dd.MM.yyyy HH:mm
            // in German format followed by " Uhr". It is set only for real news, whose ids are
            // zero or above. If building it throws a NullPointerException, the layout's own
            // timestamp text stays as it is.
            DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            // Format the Date and join it with the LOCATION for the timestamp row of the ListRow
            String lineTwo = mNews.getLocation() + ", \n" + sdf.format(mNews.getValidFrom()) + " Uhr";
            if (mNews.getId() >= 0) {
                timeStamp.setText(lineTwo);
            }
        }catch(NullPointerException e){}

        // Put space below the last entry of the ListView
        if(position == (relevantItems.size() + irrelevantItems.size()) ) {
            description.setPadding(0, 0, 0, 45);
        }
        return convertView;
    }


}
