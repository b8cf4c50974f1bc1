/*
 * Feeds a list view with two News lists: current disasters first, then one separator row, then
 * past ones. The constructor sorts both lists newest first, puts a placeholder News into a list
 * that is empty, and drops placeholders from lists that have real entries. getCount, getItem and
 * getView all map a position through getCorrectDisasterTableEntry, where position
 * relevantItems.size() is always the separator. getView chooses one of three layouts by view type,
 * swaps in a no-entries layout for placeholders, and fills the icon, title, HTML description and
 * timestamp wherever the layout has those views. The caller's lists are sorted and changed in
 * place and kept by reference.
 */
package de.solnenex.biwappdev.BIWAPP_2_0.disaster;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.AppController;
import de.solnenex.biwappdev.model.News;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DisasterListDatabaseAdapter extends BaseAdapter {
    /** normale Nachricht */
    private final int VIEW_TYPE_NORMAL = 1;
    /** erste Nachricht, größeres Layout */
    private final int VIEW_TYPE_FIRST = 0;
    /** Trennstrich, vorherige Nachrichten */
    private final int VIEW_TYPE_SEPERATOR = 2;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Id of the synthetic separator row. Like the placeholder ids it is negative, so getView's id
     * >= 0 check gives it no timestamp.
     */
    private static int SEPERATOR_ITEM_ID = -5;
    /**
     * Same list object the caller passed in, not a copy, after sorting and placeholder handling.
     */
    private List<News> relevantItems;
    private List<News> irrelevantItems;
    /** Leere TabellenNews */
    private News NO_ENTRY_NEWS_RELEVANT, NO_ENTRY_NEWS_IRRELEVANT;
    Resources res;
    /**
     * Set when the adapter is built; getView fetches it again if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /** Restlichen Anteil der Katastrophentabelle erstellen */
    public DisasterListDatabaseAdapter(Activity a, List<News> relevantItems, List<News> irrelevantItems, Resources res) {
        activity = a;

        // Sortieren der Katastrophenmeldungen
        Comparator<News> comparator = new Comparator<News>()
        {
            @Override
            public int compare(News lhs, News rhs) {
                // Sorts newest validFrom first. A null validFrom throws inside compareTo; it is
                // caught and items without one go last (equal among themselves).
                try{
                    return rhs.getValidFrom().compareTo(lhs.getValidFrom()); }
                catch(NullPointerException e){
                    return Boolean.compare(lhs.getValidFrom() == null, rhs.getValidFrom() == null);
                }
            }
        };
        // Collections.sort reorders the caller's lists themselves, not copies.
        Collections.sort(relevantItems, comparator);
        Collections.sort(irrelevantItems, comparator);

        // Default Nachricht, wenn aktuell keine Katastrophen vorhanden sind
        NO_ENTRY_NEWS_RELEVANT = new News();
        NO_ENTRY_NEWS_IRRELEVANT = new News();
        NO_ENTRY_NEWS_RELEVANT.setTitle("");
        NO_ENTRY_NEWS_RELEVANT.setShortdescription("Aktuell <b>keine</b> Katastrophen-\r\n<br /><b/>meldung");
        // NO_ENTRIES_DISASTERS is declared at the end of the class, but field initializers run
        // before the constructor body, so it already holds -1 here, and the past id holds -2.
        NO_ENTRY_NEWS_RELEVANT.setId(NO_ENTRIES_DISASTERS);
        NO_ENTRY_NEWS_IRRELEVANT.setTitle("");
        NO_ENTRY_NEWS_IRRELEVANT.setShortdescription("Keine Meldungen in der Vergangenheit");
        NO_ENTRY_NEWS_IRRELEVANT.setId(NO_ENTRIES_DISASTERS_PAST);

        //add item
        if (relevantItems.size() == 0 || (relevantItems.size() == 1 && relevantItems.get(0).getId() == NO_ENTRIES_DISASTERS)){
            relevantItems.clear();
            relevantItems.add(NO_ENTRY_NEWS_RELEVANT);
        }
        else
            relevantItems.remove(NO_ENTRY_NEWS_RELEVANT);

        Log.d("Items test", ""+irrelevantItems.size());
        if (irrelevantItems.size() == 0 || (irrelevantItems.size() == 1 && irrelevantItems.get(0).getId() == NO_ENTRIES_DISASTERS_PAST)){
            irrelevantItems.clear();
            irrelevantItems.add(NO_ENTRY_NEWS_IRRELEVANT);
        }
        else
            try{
                // Any exception thrown while removing past placeholders is swallowed, so the
                // constructor carries on with the list as it stands.
                for(News item : irrelevantItems){
                    if(item.getId() == NO_ENTRIES_DISASTERS_PAST){
                        irrelevantItems.remove(item);
                    }
                }
            } catch(Exception e){}

        this.relevantItems = relevantItems;
        this.res = res;
        this.irrelevantItems = irrelevantItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares each entry with the entry at position 0 by equals, so position 0 is always
        // VIEW_TYPE_FIRST, even when the relevant list is empty and that entry is the separator.
        if (getItem(position).equals((getItem(0))))
            return VIEW_TYPE_FIRST;
        // With 2 relevant and 3 past items, position 2 is the separator, positions 3 to 5 are past
        // items, and positions 0 and 1 are relevant items.
        if (position == relevantItems.size())
            return VIEW_TYPE_SEPERATOR;
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // For example, 2 relevant and 3 past items give 6 rows.
        return relevantItems.size()+irrelevantItems.size()+1; // +1 für den Trennstrich, der dazwischen ist
    }

    /**
     * Liefert den aktuellen Eintrag, abhängig davon ob er jetzt noch kommt und nicht,
     * oder aber schon in der Vergangenheit liegt. An der relevantItems.size() Position ist immer der
     * Trennstrich für Vergangene vs. Jetzt/Zukünftige Katastrophenmeldungen.
     */
    public static News getCorrectDisasterTableEntry(List<News> relevantItems, List<News> irrelevantItems, int position){
        News result = null;
        // An der size() position ist immer der Trennstrich, der dargestellt werden soll
        if (position == relevantItems.size()){
            result = new News();
            result.setTitle((relevantItems.size()==0 && irrelevantItems.size()==0?"wird geladen...":"Vergangene Katastrophen:"));
            result.setShortdescription("");
            result.setId(SEPERATOR_ITEM_ID);
            result.setRelevant(false);
        }

        if (position > relevantItems.size()){
            // With 2 relevant items, position 4 maps to irrelevantItems index 1, skipping the
            // separator at position 2.
            result = irrelevantItems.get(position-relevantItems.size() - 1); // -1 wegen des Trennstrichs davor
            // Sets the flag on the stored News itself; getView reads it to choose between the
            // current and the past layout.
            result.setRelevant(false);
        }else

            if (position < relevantItems.size()){
                result = relevantItems.get(position);
                // Positions below relevantItems.size() are current entries; the separator case
                // above has already handled the position equal to the size.
                result.setRelevant(true);
            }


        return result;
    }

    @Override
    public Object getItem(int position) {
       return getCorrectDisasterTableEntry(relevantItems, irrelevantItems, position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever the lists change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // The inflater is created lazily on the first getView call and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final News item = getCorrectDisasterTableEntry(relevantItems, irrelevantItems, position);
        String type = "";

        // Each case inflates a new layout, and every view type getItemViewType returns has a case,
        // so convertView is never reused.
        switch(getItemViewType(position)){
            case VIEW_TYPE_FIRST:
                vi = inflater.inflate(R.layout.list_row_disaster_first, null);
                type = "_big";
                break;
            case VIEW_TYPE_NORMAL:
                // Uses the relevance flag that getCorrectDisasterTableEntry has just set for this
                // position.
                if(item.getRelevant()) {
                    vi = inflater.inflate(R.layout.list_row_disaster, null);
                }else{
                    vi = inflater.inflate(R.layout.list_row_disaster_past, null);
                }
                break;
            case VIEW_TYPE_SEPERATOR:
                vi = inflater.inflate(R.layout.list_row_seperator, null);
                break;
        }
        // Ladeanzeige nur, solange noch keine Einträge vorhanden sind
        ProgressBar progress = (ProgressBar) vi.findViewById(R.id.progressIndicator);
        if (progress != null){
            if (relevantItems.size() == 0 && irrelevantItems.size() == 0){
                progress.setVisibility(View.VISIBLE);
            }
            else progress.setVisibility(View.GONE);
        }

        // Placeholder entries replace whatever layout the view type chose with the matching
        // no-entries layout.
        if (item.getId() == NO_ENTRIES_DISASTERS)
            vi = inflater.inflate(R.layout.list_row_disaster_no_entries, null);
        if (item.getId() == NO_ENTRIES_DISASTERS_PAST)
            vi = inflater.inflate(R.layout.list_row_disaster_no_entries_past, null);



        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Typeface tf_bold = MainActivity.roboto_bold;

        /* Ansprechen aller benötigten Textfelder */
        ImageView thumbNail = vi != null ? (ImageView) vi.findViewById(R.id.thumbnail) : null;
        TextView title = vi != null ? (TextView) vi.findViewById(R.id.title) : null;
        TextView shortdescription = vi != null ? (TextView) vi.findViewById(R.id.shortdescription) : null;
        TextView timestamp = vi != null ? (TextView) vi.findViewById(R.id.timestamp) : null;

        /** Normale Nachrichten (hellblauer Ton) bzw. erste Nachricht (dunkelblauer Ton) */
        if (getItemViewType(position) == VIEW_TYPE_FIRST) {
            type = "_big";
            if (title != null)
                title.setTypeface(tf_bold);
        }
        /** Zeige Bild für die jeweilige Katastrophen-Kategorie an */
        String uri = item.getCategoryIcon() + type;
        int imageResource = thumbNail != null ? thumbNail.getContext().getResources().getIdentifier(uri, "drawable", thumbNail.getContext().getPackageName()) : -1;

        if (imageResource != -1)
            thumbNail.setImageResource(imageResource);


        if (title != null)
            title.setText(item.getTitle());

        if (shortdescription != null)
            shortdescription.setText(Html.fromHtml(item.getShortdescription()));

        try {
            // Only real entries (id >= 0) get a timestamp, shown as location, a line break, then
            // the date in dd.MM.yyyy HH:mm form with " Uhr"; a NullPointerException here is caught
            // and the row shows no timestamp.
            SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            if (item.getId() >= 0 && timestamp != null)
                timestamp.setText(item.getLocation() + ",\n" + format1.format(item.getValidFrom()) + " Uhr");
        } catch (NullPointerException e) {
        }

        // The last row is at position relevant + past size (getCount() - 1) and gets 45 pixels of
        // bottom padding under its description.
        if (position==(relevantItems.size() + irrelevantItems.size()))
            if (shortdescription != null)
                shortdescription.setPadding(0,0,0,45);

        return vi;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three view type constants 0, 1 and 2 that getItemViewType returns.
        return 3;
    }

    /** Leere Katastrophentabelle, wenn noch nichts geladen wurde */
    private int NO_ENTRIES_DISASTERS = -1;
    /**
     * Id of the past-list placeholder; it is negative like the other synthetic ids, so rows with
     * it get no timestamp.
     */
    private int NO_ENTRIES_DISASTERS_PAST = -2;
}
