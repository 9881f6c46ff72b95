package com.veltedor.MyAppUI.Welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * One row per organization, showing its name. Rows keep the order of the list handed in.
 */
class WelcomeSelectAdapter extends ArrayAdapter<Organization> {

    WelcomeSelectAdapter(Context context, List<Organization> organizations) {
        super(context, 0, organizations);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (convertView instanceof TextView) ? (TextView) convertView
                : (TextView) LayoutInflater.from(getContext()).inflate(R.layout.welcome_select_list_item, parent, false);

        view.setText(getItem(position).name);
        // The rows sit on the theme's overlay colour.
        view.setTextColor(ThemeManager.currentTheme.lightTextColor);
        return view;
    }
}
