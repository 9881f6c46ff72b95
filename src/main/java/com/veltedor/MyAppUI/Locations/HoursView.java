/*
 * Shows a location's opening hours as two text columns, one of day labels and one of times, inside
 * this LinearLayout. setHours fills both columns in one loop, so line n of each column comes from
 * the same entry; a null or empty list hides the whole view instead.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.OrganizationLocationHours;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class HoursView extends LinearLayout {
    private TextView daysTextView;
    private TextView timesTextView;

    public HoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this layout, so the two
        // lookups below search it.
        View view = inflater.inflate(R.layout.fragment_location_hours, this, true);

        daysTextView = view.findViewById(R.id.daysTextView);
        timesTextView = view.findViewById(R.id.timesTextView);
    }

    public void setHours(List<OrganizationLocationHours> locationHours) {
        if (ApiUtilities.isCollectionNullOrEmpty(locationHours)) {
            setVisibility(GONE);
            return;
        }

        String days = "";
        String times = "";

        // Each entry adds a trailing newline, so entries with day texts A and B give "A\nB\n".
        for (OrganizationLocationHours locationHour : locationHours) {
            times = times + locationHour.timeText + "\n";
            days = days + locationHour.dayText + "\n";
        }

        daysTextView.setText(days);
        timesTextView.setText(times);
    }
}
