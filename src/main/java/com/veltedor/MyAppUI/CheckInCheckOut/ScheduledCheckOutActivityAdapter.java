/*
 * Supplies one ScheduledCheckOutListItem row per scheduled check-out activity, naming each row's
 * child by matching the activity's childId against the child list given with the data. updateData
 * replaces the items and the child list together, and getView reuses a recycled row only when it
 * is already that view type.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

class ScheduledCheckOutActivityAdapter extends ArrayAdapter<CheckOutActivity> {

    /**
     * Static, so one inflater is shared by every instance and replaced by each constructor.
     */
    private static LayoutInflater inflater = null;
    private ScheduledCheckOutListItem.ScheduledCheckOutActivityDeletedCallback callback;
    private List<Child> childList;

    ScheduledCheckOutActivityAdapter(Context context, int textViewResourceId, ScheduledCheckOutListItem.ScheduledCheckOutActivityDeletedCallback callback) {
        super(context, textViewResourceId);

        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CheckOutActivity> result, List<Child> children){
        this.clear();
        this.addAll(result);
        this.notifyDataSetChanged();

        this.childList = children;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;

        // Any other recycled view is ignored and a new row inflated; the layout's root must be a
        // ScheduledCheckOutListItem for the cast below to succeed.
        if (convertView instanceof ScheduledCheckOutListItem) {
            vi = convertView;
        }
        else {
            vi = inflater.inflate(R.layout.fragment_scheduled_check_out_list_item, parent, false);
        }

        CheckOutActivity activity = getItem(position);
        // First child whose id equals the activity's childId.
        Child child = CollectionUtilities.first(this.childList, c -> c.id == activity.childId);
        ((ScheduledCheckOutListItem)vi).configCell(getItem(position), child, this.callback);

        return vi;
    }

}
