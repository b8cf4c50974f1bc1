/*
 * List adapter that shows current disasters, a separator row, and then past disasters. The
 * constructor sorts both lists in place, newest first. It puts a placeholder item into any list
 * that is empty, so neither list is empty afterward. getCorrectDisasterTableEntry maps a row
 * position to a current item, the separator, or a past item, and it marks each item's relevance.
 * getView picks a layout from the view type and placeholder id. It then fills in the icon, title,
 * HTML short description and a German-formatted timestamp.
 */
package de.solnenex.biwappdev.disasters;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.AppController;
import de.solnenex.biwappdev.model.News;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class DisasterListAdapter extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType; getViewTypeCount reports these three.
     */
    private final int VIEW_TYPE_NORMAL = 1;
    private final int VIEW_TYPE_FIRST = 0;
    private final int VIEW_TYPE_SEPERATOR = 2;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    private List<News> relevantItems;
    private List<News> irrelevantItems;
    /**
     * Id given to the separator row built on each lookup; being negative, it gets no timestamp.
     */
    private static int SEPERATOR_ITEM_ID = -5;
    Resources res;
    /**
     * Ids of the placeholder items; getView swaps in dedicated layouts for them and skips their
     * timestamps.
     */
    private int NO_ENTRIES_DISASTERS = -1;
    private int NO_ENTRIES_DISASTERS_PAST = -2;

    public DisasterListAdapter(Activity activity, List<News> relevantItems,
                               List<News> irrelevantItems, Resources resources) {
        this.activity = activity;
        // Newest validFrom first; items without a date go last.
        Comparator<News> comp = new Comparator<News>() {
            @Override
            public int compare(News object1, News object2) {
                try {
                    return (object2.getValidFrom()).compareTo(object1.getValidFrom());
                } catch (NullPointerException ex) {
                    return Boolean.compare(object1.getValidFrom() == null, object2.getValidFrom() == null);
                }
            }
        };
        Collections.sort(relevantItems, comp);
        Collections.sort(irrelevantItems, comp);
        News noEntriesDisasters = new News();
        News noEntriesDisastersPast = new News();
        noEntriesDisasters.setTitle("");
        noEntriesDisasters.setShortdescription("Aktuell <b>keine</b> Katastrophen-\r\n<br /><b/>meldung");
        noEntriesDisasters.setId(NO_ENTRIES_DISASTERS);

        noEntriesDisastersPast.setTitle("");
        noEntriesDisastersPast.setShortdescription("Keine Meldungen in der Vergangenheit");
        noEntriesDisastersPast.setId(NO_ENTRIES_DISASTERS_PAST);

        // A list that is empty or holds only the placeholder gets a fresh placeholder. That
        // placeholder is added to the caller's list object itself.
        if (relevantItems.size() == 0 || (relevantItems.size() == 1 && relevantItems.get(0).getId() == NO_ENTRIES_DISASTERS)) {
            relevantItems.clear();
            relevantItems.add(noEntriesDisasters);
        } else {
            relevantItems.remove(noEntriesDisasters);
        }
        Log.d("Items test", irrelevantItems.size() + "");

        if (irrelevantItems.size() == 0 || (irrelevantItems.size() == 1 && irrelevantItems.get(0).getId() == NO_ENTRIES_DISASTERS_PAST)) {
            irrelevantItems.clear();
            irrelevantItems.add(noEntriesDisastersPast);
        } else {
            try {
                for (News entry : irrelevantItems) {
                    if (entry.getId() == NO_ENTRIES_DISASTERS_PAST) {
                        irrelevantItems.remove(entry);
                    }
                }
            } catch (Exception ex) {
            }
        }
        this.relevantItems = relevantItems;
        this.res = resources;
        this.irrelevantItems = irrelevantItems;
    }

    /**
     * For 3 current and 2 past items, positions 0 to 2 are current items and position 3 is the
     * separator. Positions 4 and 5 map to past indexes 0 and 1 through position - 3 - 1. The
     * relevance flag is written onto the returned item.
     */
    public static News getCorrectDisasterTableEntry(List<News> relevant, List<News> irrelevant, int position) {
        News newsItem = null;

        if (position == relevant.size()) {
            newsItem = new News();
            // The loading title appears only when both lists are empty. Lists passed through the
            // constructor always hold at least a placeholder.
            if (relevant.size() == 0 && irrelevant.size() == 0)
                newsItem.setTitle("wird geladen...");
            else
                newsItem.setTitle("Vergangene Katastrophen:");
            newsItem.setShortdescription("");
            newsItem.setId(SEPERATOR_ITEM_ID);
            newsItem.setRelevant(false);
        }

        if (position > relevant.size()) {
            newsItem = irrelevant.get(position - relevant.size() - 1);
            newsItem.setRelevant(false);
        } else if (position < relevant.size()) {
            newsItem = relevant.get(position);
            newsItem.setRelevant(true);
        }
        return newsItem;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is found by comparing the item with the item at position 0; the separator
        // is found by its position.
        if (getItem(position).equals(getItem(0)))
            return VIEW_TYPE_FIRST;
        else if (position == relevantItems.size())
            return VIEW_TYPE_SEPERATOR;
        else
            return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // The extra row is the separator between the two lists.
        return relevantItems.size() + irrelevantItems.size() + 1;
    }

    @Override
    public Object getItem(int location) {
        return getCorrectDisasterTableEntry(relevantItems, irrelevantItems, location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        News object = getCorrectDisasterTableEntry(relevantItems, irrelevantItems, position);
        View vi = convertView;
        String size = "";
        // Each row type inflates a new view, so convertView is never reused.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_FIRST:
                vi = inflater.inflate(R.layout.list_row_disaster_first, null);
                // Suffix appended to the category name to pick the larger icon for the first row.
                size = "_big";
                break;

            case VIEW_TYPE_NORMAL:
                if (!object.getRelevant()) {
                    vi = inflater.inflate(R.layout.list_row_disaster_past, null);
                } else {
                    vi = inflater.inflate(R.layout.list_row_disaster, null);
                }
                break;

            case VIEW_TYPE_SEPERATOR:
                vi = inflater.inflate(R.layout.list_row_seperator, null);
                break;
        }

        ProgressBar bar = (ProgressBar) vi.findViewById(R.id.progressIndicator);
        if (bar != null) {
            // The spinner shows only while both lists are empty.
            if (relevantItems.size() == 0 && irrelevantItems.size() == 0)
                bar.setVisibility(View.VISIBLE);
            else
                bar.setVisibility(View.GONE);
        }

        // Placeholder items replace the layout chosen above, whatever their view type.
        if (object.getId() == NO_ENTRIES_DISASTERS) {
            vi = inflater.inflate(R.layout.list_row_disaster_no_entries, null);
        }
        if (object.getId() == NO_ENTRIES_DISASTERS_PAST) {
            vi = inflater.inflate(R.layout.list_row_disaster_no_entries_past, null);
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Typeface roboto_light = MainActivity.roboto_light;
        Typeface roboto_bold = MainActivity.roboto_bold;

        ImageView thumbNail = null;
        TextView title = null;
        RelativeLayout catLayout = null;
        ImageView rightArrow = null;
        TextView shortdescription = null;
        TextView timestamp = null;
        if (vi != null) {
            // getting News data for the row
            thumbNail = (ImageView) vi.findViewById(R.id.thumbnail);
            title = (TextView) vi.findViewById(R.id.title);
            catLayout = (RelativeLayout) vi.findViewById(R.id.listrowFirstRelativeLayout);
            rightArrow = (ImageView) vi.findViewById(R.id.rightarrow);
            shortdescription = (TextView) vi.findViewById(R.id.shortdescription);
            timestamp = (TextView) vi.findViewById(R.id.timestamp);
        }
        if (getItemViewType(position) == VIEW_TYPE_FIRST) {
            if (title != null) {
                title.setTypeface(roboto_bold);
            }
        } else {
            // Clears the suffix for every row except the first, so only that row uses the larger
            // icon.
            size = "";
        }

        // The icon is looked up by name among the drawables, so a category needs a matching
        // drawable such as name plus "_big" for the first row.
        String iconName = object.getCategory() + size;
        boolean isRelevant = object.getRelevant();


        int iconId = -1;
        if (thumbNail != null)
            iconId = thumbNail.getContext().getResources()
                    .getIdentifier(iconName, "drawable", thumbNail.getContext().getPackageName());
        if (iconId != -1)
            thumbNail.setImageResource(iconId);

        if (title != null) {
            title.setText(object.getTitle());
        }

        if (shortdescription != null) {
            // Parsed as HTML, so tags such as the placeholder's <b> render as bold.
            shortdescription.setText(Html.fromHtml(object.getShortdescription()));
        }

        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            // Only real items (id 0 or above) get a location and time line. A missing date throws
            // inside format, and the catch leaves the timestamp as inflated.
            if (object.getId() >= 0) {
                if (timestamp != null)
                    timestamp.setText(object.getLocation() + ",\n" + format.format(object.getValidFrom()) + " Uhr");
            }
        } catch (NullPointerException ne) {
        }

        // This position is the last row, count minus one. It gets 45 px of bottom padding under
        // its description.
        if (position == relevantItems.size() + irrelevantItems.size()) {
            if (shortdescription != null)
                shortdescription.setPadding(0, 0, 0, 45);
        }

        return vi;
    }
}
