/*
 * Feeds a ListView with one TextView per AreaPickerListItem, showing its title. getItem returns
 * the item itself and getItemId its position, so ids shift when the list changes.
 */
package de.solnenex.biwappdev.prefs;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.solnenex.biwappdev.MainActivity;

import java.util.ArrayList;

/**
 * The area picker's search results, one row with the area's name each; a row's position is its
 * index in the list.
 */
public class AreaPickerListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<AreaPickerListItem> list = new ArrayList<AreaPickerListItem>();
    private Activity context;

    public AreaPickerListAdapter(ArrayList<AreaPickerListItem> list, Activity context) {
        super();
        // The caller's list is kept by reference, not copied, so its later changes show after
        // notifyDataSetChanged.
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
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view is a TextView from this method. Only a new row gets
        // padding, size and font; a recycled one only gets new text.
        TextView row = (TextView) convertView;
        if (row == null) {
            // 12 dp in pixels, e.g. 36 px at density 3.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row = new TextView(context);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (MainActivity.roboto_light != null) {
                row.setTypeface(MainActivity.roboto_light);
            }
        }
        row.setText(list.get(position).getTitle());
        return row;
    }
}
