package de.solnenex.biwappdev.prefs;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.Switch;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.model.Category;

import java.util.ArrayList;

/**
 * One row per category ("channel") of a subscription dialog: a Switch with the category's name.
 * Toggling it sets the category's activated flag in the given list.
 */
public class ChannelsListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<Category> list = new ArrayList<Category>();
    private Activity context;

    public ChannelsListAdapter(ArrayList<Category> list, Activity context) {
        super();
        // Kept by reference: the switches change the caller's Category objects directly.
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
        // The category id, so a row's id stays the same when positions change.
        return list.get(pos).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // final so the listener below can capture it; each row's listener edits only its own
        // category.
        final Category category = list.get(position);
        // A new row on every call, as in SubscriptionsListDatabaseAdapter, so no listener of a
        // recycled row fires for another category.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        Switch channelSwitch = new Switch(context);
        channelSwitch.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        channelSwitch.setPadding(padding, padding, padding, padding);
        channelSwitch.setText(category.getName());
        channelSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (MainActivity.roboto_light != null) {
            channelSwitch.setTypeface(MainActivity.roboto_light);
        }
        // Set before the listener is attached, so showing the state changes nothing
        channelSwitch.setChecked(category.getActivated());
        channelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                category.setActivated(isChecked);
            }
        });
        return channelSwitch;
    }

    /** The categories with the activated flags as the user left them. */
    public ArrayList<Category> getEditedChannelStates() {
        // The list passed to the constructor, not a copy, whose flags were changed as the user
        // toggled.
        return list;
    }
}
