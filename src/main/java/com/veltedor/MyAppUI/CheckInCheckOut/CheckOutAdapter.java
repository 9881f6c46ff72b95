/*
 * Feeds Child objects to the check-out list as CheckOutListItem rows, reusing a recycled row when
 * one is given and inflating the row layout otherwise. Each bound row gets the shared change
 * callback, and updateData replaces the whole contents and redraws.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

import java.util.List;

class CheckOutAdapter extends ArrayAdapter<Child> {

    /**
     * The inflater is static, so each new adapter overwrites it with one from its own context.
     */
    private static LayoutInflater inflater = null;

    private CheckOutListItem.CheckOutListItemChangedCallback callback;

    CheckOutAdapter(Context context, int resource, CheckOutListItem.CheckOutListItemChangedCallback callback) {
        super(context, resource);

        this.callback = callback;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<Child> children) {
        this.clear();
        this.addAll(children);
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused only if it is a CheckOutListItem; the row layout's root must
        // be a CheckOutListItem, or this cast throws.
        CheckOutListItem newConvertView = (convertView instanceof CheckOutListItem) ? (CheckOutListItem)convertView : (CheckOutListItem)inflater.inflate(R.layout.fragment_check_out_list_item, parent, false);

        newConvertView.configCell(getItem(position), this.callback);
        return newConvertView;
    }
}
